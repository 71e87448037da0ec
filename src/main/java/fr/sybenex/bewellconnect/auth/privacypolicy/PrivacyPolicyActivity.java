/*
 * Screen that makes the user accept the terms before going on. A checkbox gates the continue
 * button, and the button hands both checkbox states to the presenter. Declining wipes the stored
 * profiles, login tokens and subscriptions, then restarts at login. The presenter reports back
 * through onAccepted, which returns RESULT_OK to the caller and closes, or through onError, which
 * only logs. A span inside the agreement text opens the privacy policy URL in a help web view; the
 * URL is picked by profile language from the cached account links. Back presses are swallowed, so
 * the screen can only be left by accepting or declining.
 */
package fr.sybenex.bewellconnect.auth.privacypolicy;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.auth.activities.LoginActivity;
import fr.sybenex.bewellconnect.help.activities.HelpWebViewActivity;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Map;

public class PrivacyPolicyActivity extends BaseActivity implements PrivacyPolicyView {

    /**
     * Intent extra keys that carry the title and URL to the help web view.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";

    private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();
    /**
     * Prefix that gets "FR" or "EN" appended to form the cached-link key.
     */
    private static final String PRIVACY_POLICY_URL = "PRIVACY_POLICY_URL_";
    private static final String CGU_BWC_URL = "CGU_BWC_";


    private PrivacyPolicyPresenter presenter;

    private Button continueButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        continueButton = viewHolder.getButton(R.id.btn_continue);
    }

    @Override
    protected void initData() {
        super.initData();

        presenter = new PrivacyPolicyPresenterImpl(this);

        // Terms of Use and Privacy Policy combined text
        setupTermsText();
        // Continue starts disabled; only checking the agreement box enables it.
        continueButton.setEnabled(false);
    }

    private String getPrivacyPolicyUrl() {
        // Any language other than French falls back to the EN key, and the result is null when the
        // key is not cached.
        final String key = (Dao.profile().getLanguage() == Language.FRENCH) ? (PRIVACY_POLICY_URL + "FR") : (PRIVACY_POLICY_URL + "EN");
        return getAccountValue(key);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        viewHolder.getCheckBox(R.id.ck_agree_tc).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (continueButton.isEnabled()) {
                    return;
                }
                continueButton.setEnabled(true);
            } else {
                continueButton.setEnabled(false);
            }
        });

        continueButton.setOnClickListener(view -> {
            // Both boxes are read when the button is clicked rather than tracked as they change.
            final boolean policyAccepted = viewHolder.getCheckBox(R.id.ck_agree_tc).isChecked();
            final boolean isMixpanelTrackingAgreed = viewHolder.getCheckBox(R.id.ck_enable_mixpanel).isChecked();
            presenter.acceptPolicy(policyAccepted, isMixpanelTrackingAgreed);
        });

        viewHolder.getButton(R.id.btn_decline).setOnClickListener(view -> declineAndLogout());
    }

    private void declineAndLogout() {
        // Local session state is cleared before leaving. NEW_TASK with CLEAR_TASK removes this
        // screen and its back stack, so back cannot return here.
        Dao.profile().clearProfiles();
        Dao.auth().saveLoginTokens(null);
        Dao.auth().clearSubscriptions();

        final Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void setupTermsText() {
        final String fullText = getString(R.string.auth_accept_privacy_policy);
        final String coloredText = getString(R.string.auth_tc_policy);
        SpannableString ss = new SpannableString(fullText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openHelpWebView(getString(R.string.auth_policy), getPrivacyPolicyUrl());
            }
        };
        // If the highlighted phrase is not found inside the full string (for example, a
        // translation that words it differently), the text is shown with no link and no colour.
        int startIndexOfLink = fullText.indexOf(coloredText);
        if (startIndexOfLink != -1) {
            //make clickable part
            ss.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + coloredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //make colored part
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(PrivacyPolicyActivity.this, R.color.login_text_color)),
                    startIndexOfLink, startIndexOfLink + coloredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.getTextView(R.id.txt_tc).setText(ss);
        // Without LinkMovementMethod, the ClickableSpan would never receive taps.
        viewHolder.getTextView(R.id.txt_tc).setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void openHelpWebView(final String title, final String url) {
        final Intent intent = new Intent(this, HelpWebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        startActivity(intent);
    }

    private String getAccountValue(String key) {
        final Map<String, String> accountDetailsData = Dao.account().getCachedLinks();
        // A null or empty map gives null. Otherwise the loop looks for an exact key match, which
        // returns the same result as a direct get on the key.
        if (accountDetailsData == null || accountDetailsData.size() <= 0) return null;
        for (final String accountKey : accountDetailsData.keySet()) {
            if (key.equals(accountKey)) {
                return accountDetailsData.get(key);
            }
        }
        return null;
    }

    @Override
    public void onError(Throwable t) {
        // Failures are only logged; the screen stays open and continue stays enabled, so the user
        // can tap again to retry.
        Logs.e(TAG, t.getMessage());
    }

    @Override
    public void onAccepted() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // no-op
    }
}
