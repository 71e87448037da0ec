/*
 * Drives the account screens end to end through AppDriver against the local server. Each test
 * starts from a fresh app, reaches the login screen from the launch, types into its fields and
 * clicks its buttons, then follows the activity each step starts with next. Outcomes are read from
 * several places: the activity that opens, the text on screen, the latest toast or dialog, the
 * mails the server records, and the token or account info the Dao holds afterwards. Results that
 * depend on a server reply arrive later, so they are checked through waitFor rather than asserted
 * at once.
 */
package fr.sybenex.bewellconnect.auth;

import android.app.Activity;
import android.content.Intent;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.auth.activities.CreateAccountActivity;
import fr.sybenex.bewellconnect.auth.activities.ForgotPasswordActivity;
import fr.sybenex.bewellconnect.auth.activities.LoginActivity;
import fr.sybenex.bewellconnect.auth.privacypolicy.PrivacyPolicyActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileIntroActivity;
import fr.sybenex.bewellconnect.share.data.holders.AccountInfoResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static fr.sybenex.bewellconnect.AppDriver.PASSWORD;
import static fr.sybenex.bewellconnect.AppDriver.click;
import static fr.sybenex.bewellconnect.AppDriver.next;
import static fr.sybenex.bewellconnect.AppDriver.screenText;
import static fr.sybenex.bewellconnect.AppDriver.type;
import static fr.sybenex.bewellconnect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A2 to A5: log in, sign up, reset a forgotten password, accept or decline the terms, from the login screen; A6 the
 * silent token refresh; A8 the links catalogue behind the terms link.
 */
public class AccountTest extends AppTest {

    /**
     * Runs before every test, so each one begins from AppDriver.fresh() and not from whatever the
     * previous test left behind.
     */
    @Before
    public void freshApp() {
        AppDriver.fresh();
    }

    /**
     * The splash is launched and the screen it moves on to is returned; callers treat it as the
     * login screen, which SplashTest shows is where the splash goes when no user is remembered.
     */
    private static Activity loginScreen() {
        return next(AppDriver.launch());
    }

    /**
     * Returns the login activity itself rather than what follows, so a caller can either read its
     * error text or pass it to next for the screen the login opens.
     */
    private static Activity logIn(String email, String password) {
        Activity login = loginScreen();
        type(login, R.id.edt_mail, email);
        type(login, R.id.edt_passwd, password);
        click(login, R.id.btn_connect);
        return login;
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        // The account is set up so that, as the assertion below expects, a successful login goes
        // on to the profile intro and not to the terms screen or home.
        AppDriver.account("al@example.org", true, false);
        Activity login = logIn("al@example.org", PASSWORD);
        assertTrue(next(login) instanceof ProfileIntroActivity);
        // The credentials the Dao holds afterwards carry the typed address, so the login stored
        // them.
        assertEquals("al@example.org", Dao.auth().getCredentials().email);
    }

    @Test
    public void logInRefusesBadInput() throws Exception {
        // The screen text is passed as the assertion message, so a failure shows what was actually
        // displayed.
        Activity login = logIn("", PASSWORD);
        assertTrue(screenText(login), screenText(login).contains(login.getString(R.string.email_invalid)));
        // The five-character password must be refused with the password_invalid message.
        login = logIn("al@example.org", "abc12");
        assertTrue(screenText(login).contains(login.getString(R.string.password_invalid)));
        AppDriver.account("bo@example.org", true, false);
        login = logIn("bo@example.org", "wrong-password");
        // `shown` is a copy that is never reassigned, because the lambda given to waitFor may only
        // capture effectively final locals and `login` is reassigned further down.
        Activity shown = login;
        // A wrong password for an account that does exist must end with the login_fail toast and
        // no activity started.
        assertTrue(waitFor(() -> shown.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(shown).getNextStartedActivity());

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) login.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see no connection, so even correct
        // credentials must show the no-internet message and open nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        login = logIn("bo@example.org", PASSWORD);
        assertTrue(screenText(login).contains(login.getString(R.string.general_no_internet_connection)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUp() {
        Activity login = loginScreen();
        click(login, R.id.btn_create_user);
        Activity create = next(login);
        // The address is typed in mixed case while the login below uses its lower-case form, so
        // the new account must be found regardless of case.
        type(create, R.id.edt_mail, "Cy@Example.org");
        type(create, R.id.edt_passwd, PASSWORD);
        type(create, R.id.edt_confirm_passwd, PASSWORD);
        // Ticking the terms box here is what lets the later login go straight to the profile
        // intro.
        click(create, R.id.ck_agree_tc);
        click(create, R.id.btn_enter);
        assertTrue(screenText(create), waitFor(() -> AppDriver.dialogText().contains(create.getString(R.string.create_account_success_msg))));
        // Confirming the success dialog must finish the sign-up screen.
        AppDriver.clickDialog(create.getString(android.R.string.ok));
        assertTrue(create.isFinishing());
        // The new account logs in, its terms accepted: on to the first profile.
        assertTrue(next(logIn("cy@example.org", PASSWORD)) instanceof ProfileIntroActivity);
    }

    @Test
    public void signUpRefusals() throws Exception {
        AppDriver.account("ben@example.org", true, false);
        Activity login = loginScreen();
        click(login, R.id.btn_create_user);
        Activity create = next(login);
        type(create, R.id.edt_mail, "ben@example.org");
        type(create, R.id.edt_passwd, PASSWORD);
        // The confirmation differs by one trailing character; the mismatch message must appear
        // first, and only after the confirmation is corrected does the duplicate address bring the
        // refusal dialog.
        type(create, R.id.edt_confirm_passwd, PASSWORD + "x");
        click(create, R.id.ck_agree_tc);
        click(create, R.id.btn_enter);
        assertTrue(screenText(create).contains(create.getString(R.string.password_not_match)));
        type(create, R.id.edt_confirm_passwd, PASSWORD);
        click(create, R.id.btn_enter);
        // This message is checked as a literal string, not a resource like the app's own messages
        // above.
        assertTrue(waitFor(() -> AppDriver.dialogText().contains("An account already exists for this e-mail address")));
        AppDriver.clickDialog(create.getString(android.R.string.ok));
        // After the refusal the sign-up screen stays open, so the user can change the address.
        assertTrue(!create.isFinishing());
    }

    @Test
    public void forgottenPassword() throws Exception {
        AppDriver.account("di@example.org", true, false);
        Activity login = loginScreen();
        // The address typed on login must be carried over to the forgot-password screen, since
        // btn_send is pressed there without typing it again.
        type(login, R.id.edt_mail, "di@example.org");
        click(login, R.id.text_view_forget_password);
        Activity forgot = next(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        click(forgot, R.id.btn_send);
        assertTrue(waitFor(() -> login.getString(R.string.recover_mail_success).equals(ShadowToast.getTextOfLatestToast())));
        // The most recent mail the local server recorded must be addressed to the account that
        // asked.
        assertEquals("di@example.org", LocalServer.sentMails().get(LocalServer.sentMails().size() - 1).get("to").getAsString());

        click(login, R.id.text_view_forget_password);
        Activity again = next(login);
        type(again, R.id.edt_mail, "nobody");
        click(again, R.id.btn_send);
        assertTrue(screenText(again).contains(login.getString(R.string.email_invalid)));
        type(again, R.id.edt_mail, "nobody@example.org");
        click(again, R.id.btn_send);
        assertTrue(waitFor(() -> login.getString(R.string.recover_mail_incorrect_mail).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!again.isFinishing());
        // the refused address: its field no longer says invalid, and the button shows the failure, not success
        assertTrue(!screenText(again).contains(login.getString(R.string.email_invalid)));
        // A progress of -1 is the process button's error state, where 100 would show success.
        assertEquals(-1, ((com.dd.processbutton.iml.ActionProcessButton) again.findViewById(R.id.btn_send)).getProgress());
    }

    @Test
    public void acceptTermsWithAnalytics() throws Exception {
        // With the terms not yet accepted on this account, the login must lead to the
        // privacy-policy screen.
        AppDriver.account("ed@example.org", false, false);
        Activity login = logIn("ed@example.org", PASSWORD);
        Activity terms = next(login);
        assertTrue(terms instanceof PrivacyPolicyActivity);
        click(terms, R.id.ck_agree_tc);
        // The analytics box, read back below as isMixPanelAgreed.
        click(terms, R.id.ck_enable_mixpanel);
        click(terms, R.id.btn_continue);
        assertTrue(waitFor(terms::isFinishing));
        // The terms screen was started for a result, and the test hands the result it set back to
        // login itself before login moves on.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(terms).getResultIntent());
        assertTrue(next(login) instanceof ProfileIntroActivity);
        // The one-element array lets the anonymous listener, which can only capture effectively
        // final locals, hand its result out; waitFor then waits until the callback has run.
        AccountInfoResponse[] info = new AccountInfoResponse[1];
        Dao.account().fetchAccountInfo(new DataOperationListener<AccountInfoResponse, Exception>() {
            @Override
            public void onDataSuccess(AccountInfoResponse result) {
                info[0] = result;
            }
        });
        assertTrue(waitFor(() -> info[0] != null));
        // Both choices made on the terms screen must now be stored in the account info.
        assertTrue(info[0].isTermsAndConditionsAgreed() && info[0].isMixPanelAgreed());
    }

    @Test
    public void declineTermsLogsOut() throws Exception {
        AppDriver.account("fay@example.org", false, false);
        Activity terms = next(logIn("fay@example.org", PASSWORD));
        // Declining must start LoginActivity and leave no login token, so the user is logged out.
        click(terms, R.id.btn_decline);
        Intent started = shadowOf(terms).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertNull(Dao.auth().getLoginToken());
    }

    @Test
    public void signUpTermsLinkOpensTheCataloguesPage() {
        Activity login = loginScreen();
        click(login, R.id.btn_create_user);
        Activity create = next(login);
        android.widget.TextView terms = create.findViewById(R.id.txt_tc);
        android.text.Spanned text = (android.text.Spanned) terms.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        // The terms text carries exactly two clickable spans; the first one is the terms link
        // clicked next.
        assertEquals(2, links.length);
        links[0].onClick(terms);
        Activity page = next(create);
        // The page opened receives, under KEY_URL, the English terms page from the local server's
        // pages catalogue.
        assertEquals(System.getProperty("server.url") + "api.services/pages/cgu_bwc_en",
                page.getIntent().getStringExtra(CreateAccountActivity.KEY_URL));
    }

    @Test
    public void expiredTokenIsRenewedSilently() throws Exception {
        fr.sybenex.bewellconnect.home.HomeActivity home = AppDriver.signedIn("gus@example.org");
        String before = Dao.auth().getLoginToken().access_token;
        // Every access token the server issued is now expired, while the app still holds the old
        // one.
        LocalServer.expireAccessTokens();
        ((fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator) home.findViewById(R.id.vp_custom))
                .getChildView(fr.sybenex.bewellconnect.home.HomeActivity.DASHBOARD_BOTTOM_BUTTON_INDEX).performClick();
        Activity dashboard = next(home);
        // The dashboard must still load (no data for the period, not an error), and the token held
        // afterwards must differ, so it was renewed without the user logging in again.
        assertTrue(waitFor(() -> screenText(dashboard).contains(dashboard.getString(R.string.no_data_for_period))));
        assertTrue(!before.equals(Dao.auth().getLoginToken().access_token));
    }
}
