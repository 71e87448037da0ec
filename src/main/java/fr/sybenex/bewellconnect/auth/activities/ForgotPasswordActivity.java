/*
 * Runs the password-reset screen: the mail field is prefilled from the launching Intent, and Send
 * checks the address before calling Dao.auth().forgotPassword with it and the profile language's
 * server key. The response status decides the result: "OK" shows a success toast and closes the
 * screen, "BAD_REQUEST" reports an incorrect address, and any other status or a failed call shows
 * a generic error. sendButton, bound in bindViewHolder, shows progress 1 while waiting, 100 on
 * "OK" and -1 otherwise.
 */
package fr.sybenex.bewellconnect.auth.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dralerio.utils.IntentUtil;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BuildFlavor;
import fr.sybenex.bewellconnect.auth.data.holders.ForgotResponse;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.ui.BlurHelper;

public class ForgotPasswordActivity extends BaseActivity {

    private ActionProcessButton sendButton;

    private void sendResetRequest() {
        // The mail field is read when the request is sent, after validateEmail has accepted it.
        Dao.auth().forgotPassword(viewHolder.getEditText(R.id.edt_mail).getText().toString(), Dao.profile().getLanguage().getServerKey(),
                new DataOperationListener<ForgotResponse, Exception>() {

                    @Override
                    public void onDataSuccess(ForgotResponse forgotResponse) {
                        String status = forgotResponse.getStatus();
                        if (TextUtils.isEmpty(status) || !status.equals("OK")) {
                            if (!TextUtils.isEmpty(status) && status.equals("BAD_REQUEST")) {
                                // "BAD_REQUEST" is told apart from other non-"OK" statuses to give
                                // a mail-specific message; a null or empty status falls through to
                                // the generic error.
                                Toast.makeText(ForgotPasswordActivity.this, R.string.recover_mail_incorrect_mail, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ForgotPasswordActivity.this, R.string.recover_mail_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ForgotPasswordActivity.this, R.string.recover_mail_success, Toast.LENGTH_LONG).show();
                            finish();
                        }
                        // This is reached for every status, including statuses other than "OK".
                        // Statuses other than "OK" set -1, as onDataError does.
                        sendButton.setProgress("OK".equals(status) ? 100 : -1);
                    }

                    @Override
                    public void onDataError(Exception e) {
                        Toast.makeText(ForgotPasswordActivity.this, R.string.recover_mail_error, Toast.LENGTH_LONG).show();
                        sendButton.setProgress(-1);
                    }
                });
    }

    /**
     * Only the KOVERS flavor changes iv_background, to a blurred splash bitmap; other flavors keep
     * the image set by the layout.
     */
    private void loadBackground() {

        if(BuildFlavor.checkFlavor("KOVERS")){

            Bitmap imgDecodableBkg = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_splashscreen);

            Bitmap bkgBlur = BlurHelper.blur(this, imgDecodableBkg);
            viewHolder.getImageView(R.id.iv_background).setImageBitmap(bkgBlur);
            viewHolder.getImageView(R.id.iv_background).setScaleType(ImageView.ScaleType.FIT_XY);


        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        viewHolder.getButton(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed check leaves the button in its idle state and sends nothing.
                if (!ForgotPasswordActivity.this.validateEmail()){
                    return;
                }
                sendButton.setProgress(1);
                sendResetRequest();
            }
        });

        viewHolder.getButton(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Unlike the sign-up screen, this method clears the field's error itself when the address
     * passes.
     */
    public boolean validateEmail(){
        String username = viewHolder.getEditText(R.id.edt_mail).getText().toString();
        if(!AppUtils.isValidEmail(username)) {
            TextInputLayout mailTextInputLayout = viewHolder.get(R.id.txt_input_lay_mail);
            mailTextInputLayout.setError(getString(R.string.email_invalid));
            viewHolder.getEditText(R.id.edt_mail).requestFocus();
            return false;
        }

        TextInputLayout mailTextInputLayout = viewHolder.get(R.id.txt_input_lay_mail);
        mailTextInputLayout.setError(null);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.auth_activity_forgot_passwd;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        sendButton = (ActionProcessButton) findViewById(R.id.btn_send);
        Typeface fontbold = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");
        sendButton.setTypeface(fontbold);
        // ENDLESS mode is set at bind time here, so it applies before any progress change.
        sendButton.setMode(ActionProcessButton.Mode.ENDLESS);
    }

    @Override
    protected void initData() {
        super.initData();
        loadBackground();
        String username = IntentUtil.getData(getIntent(), String.class);
        viewHolder.getEditText(R.id.edt_mail).setText(username);
        // The watcher is added after the prefill, so setting the prefilled text does not run it
        // and the initial typeface is the layout's. This watcher does not lowercase the address.
        viewHolder.getEditText(R.id.edt_mail).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Bold while the field is empty
                if (viewHolder.getEditText(R.id.edt_mail).getText().toString().length() == 0) {
                    viewHolder.getEditText(R.id.edt_mail).
                            setTypeface(null, Typeface.BOLD);
                } else {
                    viewHolder.getEditText(R.id.edt_mail).setTypeface(null, Typeface.NORMAL);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

}
