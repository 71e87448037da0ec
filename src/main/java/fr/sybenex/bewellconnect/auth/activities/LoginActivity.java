/*
 * Runs the sign-in screen: attemptLogin checks the e-mail and password fields, stores the
 * credentials and logs in through Dao.auth(). After a successful login it fetches account info,
 * which saves the info and reads the terms and Mixpanel flags, and then the authenticated links. A
 * failure in either fetch is tolerated, and both paths still reach finishLogin. finishLogin then
 * opens the privacy policy for a result when terms are not yet agreed outside the US flavor, or
 * asks the ProfileRxLoader to check profiles, which calls back onProfileChecked or onError. The
 * remember-password checkbox, the stored credentials and the e-mail watcher together decide what
 * the fields show on start and on resume.
 */
package fr.sybenex.bewellconnect.auth.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volleyV2.toolbox.LoginResponse;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dralerio.utils.ConnectionUtils;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BuildFlavor;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.auth.data.holders.Credentials;
import fr.sybenex.bewellconnect.auth.privacypolicy.PrivacyPolicyActivity;
import fr.sybenex.bewellconnect.checkupstandalone.zuora.link.ZuoraLinkManager;
import fr.sybenex.bewellconnect.home.ExceptionWrapper;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileIntroActivity;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.SnackbarUtils;
import fr.sybenex.bewellconnect.share.data.holders.AccountInfoResponse;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.ui.BlurHelper;

import java.io.Serializable;
import java.util.Map;

public class LoginActivity extends BaseActivity implements NavigationListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request code matched in onActivityResult so the flow resumes once the privacy policy screen
     * returns RESULT_OK.
     */
    private static final int TERMS_AND_CONDITIONS_REQ = 10;

    /**
     * Read from the "login_open" intent extra. When true, a successful login also submits the
     * Zuora code, returns RESULT_OK to the caller and finishes this screen.
     */
    private boolean loginOpen = false;
    private ActionProcessButton connectButton;
    /**
     * Kept as a field so restoreSavedCredentials can detach it while filling the e-mail field.
     */
    private TextWatcher emailWatcher;
    private ProfileLoader profileLoader;
    /**
     * Starts false and is only set when the account info fetch succeeds, so a failed fetch sends
     * non-US builds to the privacy policy screen.
     */
    private boolean termsAccepted;

    @Override
    protected int getLayoutId() {
        return R.layout.auth_activity_login;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        connectButton = (ActionProcessButton) findViewById(R.id.btn_connect);
        connectButton.setTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf"));
    }

    @Override
    protected void initData() {
        super.initData();

        setupBlurredBackground();

        Intent intent = getIntent();
        if(intent != null) {
            loginOpen = intent.getBooleanExtra("login_open", false);
        }

        // The fields are filled here and again in onResume, so returning to this screen shows
        // whatever credentials are stored at that moment.
        restoreSavedCredentials();

        connectButton.setMode(ActionProcessButton.Mode.ENDLESS);
        // The activity itself receives the loader's results through NavigationListener.
        profileLoader = new ProfileRxLoader(this);
    }

    private void setupBlurredBackground() {
        // The blurred splash image is applied only for the KOVERS flavor; other flavors keep the
        // layout's own background.
        if(BuildFlavor.checkFlavor("KOVERS")) {
            final Bitmap bitmap = BlurHelper.blur(this, BitmapFactory.decodeResource(this.getResources(), R.drawable.bkg_splashscreen));
            viewHolder.getImageView(R.id.imb_background).setImageBitmap(bitmap);
            viewHolder.getImageView(R.id.imb_background).setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        viewHolder.getButton(R.id.btn_create_user).setOnClickListener(v -> {
            startActivityPlain(CreateAccountActivity.class);
        });

        viewHolder.getButton(R.id.btn_connect).setOnClickListener(v -> {
            // Logs in only when a network connection is present; otherwise a no-connection dialog
            // is shown and nothing is sent.
            if(ConnectionUtils.isOnline(getApplicationContext())) {
                attemptLogin();
            } else {
                AppUtils.showNoInternetConnectionDialog(this);
            }
        });

        viewHolder.getCheckBox(R.id.sw_save_passwd).setOnCheckedChangeListener((buttonView, isChecked) ->  {
            // Persists the choice at once; restoreSavedCredentials reads this flag to decide
            // whether to refill the fields.
            Dao.auth().setRememberPassword(isChecked);
        });

        viewHolder.getTextView(R.id.text_view_forget_password).setOnClickListener(v -> {
            // Passes the current e-mail text, possibly empty, so the reset screen can start
            // prefilled.
            startActivityWithData(ForgotPasswordActivity.class,
                    new Serializable[]{viewHolder.getEditText(R.id.edt_mail).getText().toString()});
        });

        viewHolder.getEditText(R.id.edt_passwd).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs after the login attempt starts.
                return false;
            }
        });


        emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is shown in a bold typeface and typed text in a normal one.
                if(viewHolder.getEditText(R.id.edt_mail).getText().toString().length() == 0) {
                    viewHolder.getEditText(R.id.edt_mail).setTypeface(null, Typeface.BOLD);
                } else viewHolder.getEditText(R.id.edt_mail).setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the e-mail wipes the stored credentials and the password field, so
                // a saved password never stays paired with a different address.
                Dao.auth().clearCredentials();
                viewHolder.getEditText(R.id.edt_passwd).setText("");  // also clear password
            }
        };

        viewHolder.getEditText(R.id.edt_mail).addTextChangedListener(emailWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreSavedCredentials();
    }

    private void attemptLogin() {
        // Invalid input stops here, with the error shown on the field, and the button stays
        // enabled.
        if (!validateInputs()) return;

        connectButton.setProgress(1);  // button loading animation
        connectButton.setEnabled(false);

        // The e-mail is trimmed, matching the trimmed value validateInputs checked, while the
        // password is sent as typed.
        final String email = viewHolder.getEditText(R.id.edt_mail).getText().toString().trim();
        final String password = viewHolder.getEditText(R.id.edt_passwd).getText().toString();
        // Credentials are stored before the response arrives, whatever the remember flag says;
        // that flag only controls whether they are shown again.
        Dao.auth().saveCredentials(email, password);
        Dao.auth().login(email, password, true, new DataOperationListener<LoginResponse, Exception>() {
            @Override
            public void onDataSuccess(LoginResponse result) {
                Dao.account().fetchAccountInfo(new DataOperationListener<AccountInfoResponse, Exception>() {
                    @Override
                    public void onDataSuccess(AccountInfoResponse response) {
                        // Outside the US flavor, the Mixpanel switch follows the account's
                        // agreement flag.
                        if(!BuildFlavor.checkFlavor("US")) {
                            MixpanelTracker.getInstance().setEnable(response.isMixPanelAgreed());
                        }
                        Dao.account().localDao().saveAccountInfo(response);
                        // Read later by handleLoginSuccess to choose between the privacy policy
                        // and the profile check.
                        termsAccepted = response.isTermsAndConditionsAgreed();
                        loadLinksThenContinue(result);
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        super.onDataError(exception);
                        // A failed account info fetch still continues the login and leaves
                        // termsAccepted unchanged.
                        loadLinksThenContinue(result);
                    }
                });
            }

            @Override
            public void onDataError(Exception exception) {
                // A login failure re-enables the button and shows a toast instead of moving on.
                showLoginError(exception);
            }
        });
    }

    private void restoreSavedCredentials() {
        // The checkbox always mirrors the stored flag. The fields are overwritten only when that
        // flag is on; otherwise whatever is typed stays.
        viewHolder.getCheckBox(R.id.sw_save_passwd).setChecked(Dao.auth().getRememberPassword());
        final Credentials credentials = Dao.auth().getCredentials();
        if(Dao.auth().getRememberPassword()) {
            // The watcher is detached around the setText calls, because its afterTextChanged would
            // clear the very credentials being restored and blank the password.
            viewHolder.getEditText(R.id.edt_mail).removeTextChangedListener(emailWatcher);
            viewHolder.getEditText(R.id.edt_mail).setText(credentials.email);
            viewHolder.getEditText(R.id.edt_passwd).setText(credentials.passwd);
            viewHolder.getEditText(R.id.edt_mail).addTextChangedListener(emailWatcher);
        }
    }

    private void loadLinksThenContinue(final LoginResponse result) {
        Logs.d(TAG, "getLinks()");
        // The returned map is not read here. Success and failure both go on to finishLogin, so a
        // links error never blocks sign-in.
        Dao.account().fetchAuthLinks(new DataOperationListener<Map<String, String>, Exception>() {
            @Override
            public void onDataSuccess(Map<String, String> map) {
                Logs.d(TAG, "getAuthLinksFromServer().onDataSuccess()");
                finishLogin(result);
            }

            @Override
            public void onDataError(Exception exception) {
                Logs.d(TAG, "getAuthLinksFromServer().onDataError()");
                finishLogin(result);
            }
        });
    }

    private void showLoginError(Exception exception) {
        connectButton.setProgress(-1);  // restore the connection button
        connectButton.setEnabled(true);

        // A message containing "invalid_grant" shows the not-activated text for a long duration.
        // Any other message, or a null one, shows the generic failure briefly.
        Toast.makeText(this,
                (exception.getMessage() != null)
                        && exception.getMessage().contains("invalid_grant")
                    ? R.string.account_not_activated : R.string.login_fail,
                (exception.getMessage() != null)
                        && exception.getMessage().contains("invalid_grant")
                    ? Toast.LENGTH_LONG
                    : Toast.LENGTH_SHORT).show();
    }

    private void finishLogin(LoginResponse response) {
        handleLoginSuccess(response);
        // Default settings are applied after the navigation step has been started.
        AppConfig.makeDefaultSettings();
    }

    private void handleLoginSuccess(LoginResponse response) {
        if (loginOpen) {
            ZuoraLinkManager.getInstance().submitZuoraCode();
            setResult(RESULT_OK);
            finish();
        }

        // The subscriptions from the login response are stored on every successful login.
        Dao.auth().setMySubscriptions(response.getSubscriptions());
        // Non-US builds whose account has not agreed to the terms must pass the privacy policy
        // first; onActivityResult continues with the profile check only on RESULT_OK.
        if(!termsAccepted && !BuildFlavor.checkFlavor("US")) {
            startActivityForResult(new Intent(this, PrivacyPolicyActivity.class), TERMS_AND_CONDITIONS_REQ);
        } else {
            // A null uid makes the loader only check for active profiles, so onProfileChecked
            // receives navigateToHome false.
            profileLoader.loadProfile(null);
        }
    }

    // Validates the e-mail and password fields and focuses the first invalid one
    public boolean validateInputs() {
        // Example: "abc12" (5 characters) fails the password check while "abc123" passes. The
        // e-mail is validated on its trimmed text, and only the first failing field gets an error
        // and focus.
        final String email = viewHolder.getEditText(R.id.edt_mail).getText().toString();
        final String password = viewHolder.getEditText(R.id.edt_passwd).getText().toString();

        ((TextInputLayout) viewHolder.get(R.id.txt_input_lay_email)).setError(null);
        if (!AppUtils.isValidEmail(email.trim())) {
            ((TextInputLayout) viewHolder.get(R.id.txt_input_lay_email))
                    .setError(getString(R.string.email_invalid));
            viewHolder.getEditText(R.id.edt_mail).requestFocus();
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            ((TextInputLayout) viewHolder.get(R.id.txt_input_lay_passwd))
                    .setError(getString(R.string.password_invalid));
            viewHolder.getEditText(R.id.edt_passwd).requestFocus();
        } else return true;

        return false;
    }

    @Override
    public void onError(Throwable throwable) {
        // Only a no-internet failure gets a snackbar, but every error restores the connect button
        // so the user can retry.
        if (throwable instanceof ExceptionWrapper.NoInternetException)
            showSnackbar(SnackbarUtils.createNoInternetSnackbar(this));
        connectButton.setProgress(-1);  // restore the connection button
        connectButton.setEnabled(true);
    }

    @Override
    public void onProfileChecked(boolean alreadyHaveProfiles, boolean navigateToHome) {
        // Accounts without profiles go to the profile introduction and others to the profile list.
        // navigateToHome is not used here, and this screen closes either way.
        if(!alreadyHaveProfiles) {
            ProfileIntroActivity.launch(LoginActivity.this);
        } else {
            ProfileListActivity.open(LoginActivity.this);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as backing out of the policy screen, leaves the user on the login
        // screen.
        if(requestCode == TERMS_AND_CONDITIONS_REQ && resultCode == Activity.RESULT_OK) {
            profileLoader.loadProfile(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending profile requests so their callbacks do not reach this destroyed
        // activity.
        profileLoader.cancel();
    }
}
