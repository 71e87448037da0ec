/*
 * Runs the sign-up screen: it checks the e-mail, password and confirmation, then calls
 * Dao.auth().createAccount with the profile language's server key, the terms checkbox and the
 * analytics consent. The enter button stays disabled until the terms checkbox is ticked, and its
 * progress shows the request state: 1 while sending, 100 on success, -1 on error. On success a
 * non-cancelable dialog closes the screen when its button is pressed. The terms sentence holds two
 * clickable spans that open HelpWebViewActivity with a URL looked up by language in the cached
 * account links. enterButton is assigned in bindViewHolder and is used by initData and the
 * listeners, so that binding must happen first.
 */
package fr.sybenex.bewellconnect.auth.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.security.ProviderInstaller;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BuildFlavor;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.auth.data.holders.CreateAccountResponse;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.help.activities.HelpWebViewActivity;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.ui.BlurHelper;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateAccountActivity extends BaseActivity {

    /**
     * Extra keys put on the Intent that openWebPage sends to HelpWebViewActivity.
     */
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";
    /**
     * Matches one ASCII capital letter only, so accented capitals such as "É" are not lowercased
     * by the mail watcher.
     */
    private static final Pattern uppercasePattern = Pattern.compile("[A-Z]");

    /**
     * Key prefix into Dao.account().getCachedLinks(). A language suffix is appended, so French gives
     * "CGU_BWC_FR" and every other language gives "CGU_BWC_EN".
     */
    private static final String CGU_BWC_URL = "CGU_BWC_";
    /**
     * Same scheme as CGU_BWC_URL, giving "PRIVACY_POLICY_URL_FR" for French and
     * "PRIVACY_POLICY_URL_EN" otherwise.
     */
    private static final String PRIVACY_POLICY_URL = "PRIVACY_POLICY_URL_";

    private ActionProcessButton enterButton;

    /**
     * Builds a throwaway ImageView that is never added to the layout; only its drawable is kept,
     * as the background of linear_blur_background. The KOVERS flavor uses a blurred copy of the
     * splash bitmap, and other flavors use the drawable unchanged.
     */
    private void loadBackground() {

        if(BuildFlavor.checkFlavor("KOVERS")){
            Bitmap imgDecodableBkg = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_splashscreen);

            Bitmap bkgBlur = BlurHelper.blur(this, imgDecodableBkg);

            ImageView img = new ImageView(getApplicationContext());
            img.setImageBitmap(bkgBlur);
            img.setScaleType(ImageView.ScaleType.FIT_XY);


            viewHolder.getLinearLayout(R.id.linear_blur_background).setBackground(img.getDrawable());
        } else {
            ImageView img = new ImageView(getApplicationContext());
            img.setImageDrawable(getDrawable(R.drawable.bkg_splashscreen));
            img.setScaleType(ImageView.ScaleType.FIT_XY);

            viewHolder.getLinearLayout(R.id.linear_blur_background).setBackground(img.getDrawable());
        }
    }


    /**
     * Returns null when the cached links are missing or lack the key, and openWebPage then passes
     * that null on as the URL extra.
     */
    private String getPrivacyPolicyUrl() {
        final String url = Dao.profile().getLanguage() == Language.FRENCH ? PRIVACY_POLICY_URL + "FR" : PRIVACY_POLICY_URL + "EN";
        return getAccountValue(url);
    }

    private String getTermsUrl() {
        final String url = Dao.profile().getLanguage() == Language.FRENCH ? CGU_BWC_URL + "FR" : CGU_BWC_URL + "EN";
        return getAccountValue(url);
    }

    /**
     * Finds each link label inside the full sentence and, where found, makes it clickable and
     * colours it; a label absent from the sentence (indexOf gives -1) stays plain text. Only the
     * first occurrence of each label is linked.
     */
    private void setupTermsText() {
        String fullText = getString(R.string.accept_terms_conditions_policy);
        String termsText = getString(R.string.auth_terms_conditions);
        String policyText = getString(R.string.auth_policy);
        SpannableString spannableString = new SpannableString(fullText);


        ClickableSpan clickableSpanTc = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The URL is looked up at tap time, so links cached after setup are still used.
                openWebPage(getString(R.string.auth_terms_conditions), getTermsUrl());
            }
        };

        ClickableSpan clickableSpanPolicy = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                openWebPage(getString(R.string.auth_policy), getPrivacyPolicyUrl());
            }
        };

        int termsStart = fullText.indexOf(termsText);
        if (termsStart != -1) {
            spannableString.setSpan(clickableSpanTc, termsStart, termsStart + termsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(this, R.color.login_text_color)),
                    termsStart,
                    termsStart + termsText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        viewHolder.getTextView(R.id.txt_tc).setText(spannableString);
        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
        viewHolder.getTextView(R.id.txt_tc).setMovementMethod(LinkMovementMethod.getInstance());


        int policyStart = fullText.indexOf(policyText);
        if (policyStart != -1) {
            spannableString.setSpan(clickableSpanPolicy, policyStart, policyStart + policyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(this, R.color.login_text_color)),
                    policyStart,
                    policyStart + policyText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        // Sets the same SpannableString again, now also holding the policy spans.
        viewHolder.getTextView(R.id.txt_tc).setText(spannableString);
        viewHolder.getTextView(R.id.txt_tc).setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Updates the security provider on API 19 devices
    private void upgradeSslProvider() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (Exception e) {
                Logs.e("CreateAccountActivity", "ssl", e);
            }
        }
    }

    /**
     * On the "US" flavor analytics consent is always sent as false and the checkbox is ignored.
     */
    private void createAccount(final String usermail, String password) {
        boolean hasAcceptedTC = viewHolder.getCheckBox(R.id.ck_agree_tc).isChecked();
        final boolean mixpanelEnabled = BuildFlavor.checkFlavor("US") ? false : viewHolder.getCheckBox(R.id.ck_enable_mixpanel).isChecked();

        Dao.auth().createAccount(usermail, password, Dao.profile().getLanguage().getServerKey(), hasAcceptedTC, mixpanelEnabled,
                new DataOperationListener<CreateAccountResponse, Exception>() {

                    @Override
                    public void onDataSuccess(CreateAccountResponse createAccountResponse) {
                        // Tracker consent is updated only after the server accepts the account,
                        // and never on "US".
                        if (!BuildFlavor.checkFlavor("US")) {
                            MixpanelTracker.setEnable(mixpanelEnabled);

                        }

                        //Log custom analytic
                        Dao.realytics().sendMetric("CreateAccount");

                        //log custom event
                        MixpanelTracker.getInstance().trackEvent("ACCOUNT_CREATE");

                        showMessageDialog(getResources().getString(R.string.success), getResources().getString(R.string.create_account_success_msg),
                                (fragment, action) -> {
                                    // The dialog has a single OK button, and this listener closes
                                    // the screen only for action 0.
                                    if (action == 0) {
                                        finish();
                                    }
                                });
                        enterButton.setProgress(100);

                    }

                    @Override
                    public void onDataError(Exception e) {
                        // A null or empty error message shows no dialog, but the button is still
                        // set to -1 so it leaves its progress state.
                        if (e != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
                            showMessageDialog(getResources().getString(R.string.mygluco_informations), e.getMessage(), null);
                        }
                        enterButton.setProgress(-1);
                    }
                });
    }

    /**
     * Shows a one-button dialog that cannot be dismissed by back or outside taps, so the user must
     * press OK. listener may be null, as on the error path.
     */
    private void showMessageDialog(String title, String content, BaseRoundDialog.OnCompositeClickListener listener) {
        int margin = DisplayUtils2.fromDpToPx(4);

        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.PROFILE);

        builder.setTitle(title);
        builder.setMessage(content);
        builder.addButtonText(getString(android.R.string.ok));
        builder.setExtraMargin(margin);
        builder.setClickListener(listener);
        BaseRoundDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show(this);
    }

    /**
     * Scans the keys for an exact match and returns its value. This gives the same result as a
     * direct get: null when the map is null or empty or has no such key.
     */
    private String getAccountValue(String key) {
        Map<String, String> value = Dao.account().getCachedLinks();
        if (value != null && value.size() > 0) {
            for (String k : value.keySet()) {
                if (key.equals(k)) {
                    return value.get(key);
                }
            }
        }
        return null;
    }

    private void openWebPage(String title, String url) {
        Intent intent = new Intent(this, HelpWebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        startActivity(intent);
    }


    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Errors are cleared on every press, so only the first failing check from validateInputs
        // is shown.
        viewHolder.getButton(R.id.btn_enter).setOnClickListener(view -> {

            String mail = viewHolder.getEditText(R.id.edt_mail).getText().toString();
            String passwd = viewHolder.getEditText(R.id.edt_passwd).getText().toString();
            String confirmPass = viewHolder.getEditText(R.id.edt_confirm_passwd).getText().toString();

            // Reset errors.
            TextInputLayout passwordInputLayout = viewHolder.get(R.id.txt_input_lay_passwd);
            passwordInputLayout.setError(null);
            TextInputLayout confirmPasswordInputLayout = viewHolder.get(R.id.txt_input_lay_confirm_passwd);
            confirmPasswordInputLayout.setError(null);
            ((TextInputLayout) viewHolder.get(R.id.txt_input_lay_mail)).setError(null);

            if (!validateInputs(mail, passwd, confirmPass)) return;

            // Credentials are saved as soon as the request is sent, before its result arrives.
            createAccount(mail, passwd);

            enterButton.setProgress(1);
            Dao.auth().saveCredentials(mail, passwd);

        });

        viewHolder.getCheckBox(R.id.sw_save_passwd).setOnCheckedChangeListener((compoundButton, checked) -> {
            Dao.auth().setRememberPassword(checked);
        });

        viewHolder.getButton(R.id.btn_cancel).setOnClickListener(view -> finish());

        // Ticking the box scrolls to the bottom so the enter button is in view, and unticking
        // disables it again. Together with the disable in initData, the form can only be sent
        // while the terms are accepted.
        viewHolder.getCheckBox(R.id.ck_agree_tc).setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                viewHolder.getScrollView(R.id.sv_auth).fullScroll(View.FOCUS_DOWN);
                if (!enterButton.isEnabled()) {
                    enterButton.setEnabled(true);
                }
            } else {
                enterButton.setEnabled(false);
            }
        });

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
                // Forces the e-mail address to lower case
                Matcher matcher = uppercasePattern.matcher(editable);
                while (matcher.find()) {
                    CharSequence lowerCase = editable.subSequence(matcher.start(), matcher.end()).toString().toLowerCase();
                    editable.replace(matcher.start(), matcher.end(), lowerCase);
                }
            }
        });

    }

    /**
     * Checks in order e-mail, password length and confirmation, and stops at the first failure
     * after setting its error and focusing its field. For example "abc12" has 5 characters and
     * fails the check for at least 6. This only sets errors; clearing them is done by the enter
     * button's click handler.
     */
    public boolean validateInputs(String mail, String passwd, String confirmPass) {

        if(!AppUtils.isValidEmail(mail)) {
            TextInputLayout mailTextInputLayout = viewHolder.get(R.id.txt_input_lay_mail);
            mailTextInputLayout.setError(getString(R.string.email_invalid));
            viewHolder.getEditText(R.id.edt_mail).requestFocus();
            return false;
        }

        // Check if valid password
        if (TextUtils.isEmpty(passwd) || passwd.length() < 6) {
            TextInputLayout passwordInputLayout = viewHolder.get(R.id.txt_input_lay_passwd);
            passwordInputLayout.setError(getString(R.string.password_invalid));
            viewHolder.getEditText(R.id.edt_passwd).requestFocus();
            return false;
        }

        if(!passwd.equals(confirmPass)){

            TextInputLayout confirmPasswordInputLayout = viewHolder.get(R.id.txt_input_lay_confirm_passwd);
            confirmPasswordInputLayout.setError(getString(R.string.password_not_match));
            viewHolder.getEditText(R.id.edt_confirm_passwd).requestFocus();
            return false;
        }

        return true;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.auth_activity_create_account;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        enterButton = (ActionProcessButton) findViewById(R.id.btn_enter);
        // The font is read from assets each time the views are bound.
        Typeface fontbold = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");
        enterButton.setTypeface(fontbold);
    }

    @Override
    protected void initData() {
        super.initData();
        loadBackground();

        // Starts disabled until the terms checkbox is ticked. ENDLESS mode shows an indeterminate
        // animation while progress is between 1 and 99.
        enterButton.setEnabled(false);
        enterButton.setMode(ActionProcessButton.Mode.ENDLESS);

        viewHolder.getCheckBox(R.id.sw_save_passwd).setChecked(Dao.auth().getRememberPassword());
        setupTermsText();
        upgradeSslProvider();
        // The row is hidden on the "US" flavor, where createAccount ignores its checkbox.
        if (BuildFlavor.checkFlavor("US"))
            viewHolder.get(R.id.rl_mixpanel).setVisibility(View.GONE);
    }
}
