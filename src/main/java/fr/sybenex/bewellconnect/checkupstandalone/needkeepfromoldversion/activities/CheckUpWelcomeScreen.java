/*
 * Shows three bullet images pulsing in turn while it processes an activation deep link. initData
 * binds the bullets and starts the pulse. It then passes the intent's URI to handleDeepLink, or
 * opens HomeActivity when there is none. The link's first path segment is the code. With a
 * password and login token stored, the code is sent at once; otherwise LoginActivity opens for a
 * result and onActivityResult sends the last saved code after login. Both server callbacks stop
 * the pulse and show the reply in a dialog.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volleyV2.toolbox.LoginResponse;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.auth.activities.LoginActivity;
import fr.sybenex.bewellconnect.auth.data.holders.Credentials;
import fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.CheckupZuoraLinkResponse;
import fr.sybenex.bewellconnect.checkupstandalone.zuora.link.ZuoraLinkManager;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.List;

public class CheckUpWelcomeScreen extends BaseActivity {
    /**
     * Intent extra key for the activation code that handleDeepLink passes to HomeActivity.
     */
    public static final String CODE_SUBSCRIPTION = "code_subscription";
    /**
     * Matched as a substring of the whole URI string, not only of its host.
     */
    private static final String HOST_ACTIVATION = "activation";
    private static final String BWC = "bwc";
    private static final String PATH_PREFIX = "data";
    private static final String HOST_BWC = "/" + BWC;
    private static final String TAG = CheckUpWelcomeScreen.class.getSimpleName();

    /**
     * Set in initData before startBulletAnimation, because the cycler indexes it without a null
     * check.
     */
    private ImageView[] bulletViews;
    private int currentBullet = 0;
    private Handler handler;
    private String code;
    private TaskStackBuilder taskStackBuilder;
    /**
     * Boolean extra key, set to true in the login bundle when login is opened from an activation
     * link.
     */
    public static final String OPEN_FROM_DEEP_LINK = "login_open";
    public static final String OPEN_FROM_DEEP_LINK_CREATE_ACOUNT = "deep_link_open";

    /**
     * Dims every other bullet to half alpha, lights the current one fully, advances the index and
     * reposts itself after 300 ms, so it keeps running until removeCallbacks. With three bullets
     * the lit one goes 0, 1, 2, 0, one full cycle every 900 ms.
     */
    Runnable bulletCycler = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < bulletViews.length; i++) {
                if (i != currentBullet) {
                    bulletViews[i].setAlpha(0.5f);
                }
            }
            bulletViews[currentBullet].setAlpha(1.0f);
            currentBullet++;
            if (currentBullet == bulletViews.length) {
                currentBullet = 0;
            }

            handler.postDelayed(bulletCycler, 300);
        }
    };

    /**
     * Returns the stored email in lower case, used as the account identifier in sendZuoraCode2; a
     * null email throws NullPointerException.
     */
    private String clearSnackbar(){
        return Dao.auth().getCredentials().email.toLowerCase();
    }

    /**
     * Only the stored password and the login token are checked; a missing email is not detected
     * here.
     */
    private boolean isLoggedIn(){
        Credentials credentials = Dao.auth().getCredentials();
        LoginResponse loginResponse = Dao.auth().getLoginToken();
        boolean isSignedIn = (credentials.passwd != null && loginResponse != null);
        return isSignedIn;
    }

    private void startBulletAnimation() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(bulletCycler);
    }

    private void showGeneralError() {
        buildMessageDialog(getString(R.string.error), getString(R.string.my_doc_err_general),
                android.R.string.ok).create().show(this);
    }

    private void stopBulletAnimation() {
        handler.removeCallbacks(bulletCycler);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            stopBulletAnimation();
        }
        super.onDestroy();
    }

    /**
     * The click listener is empty, so no action is tied to the single button.
     */
    private BaseRoundDialog.Builder buildMessageDialog(String title, String message, int positiveBtn) {
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, R.color.checkup_blue);
        builder.setMessage(message);
        builder.setTitle(title);

        builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
            @Override
            public void onCompositeClick(DialogFragment dialog, int id) {
            }
        });
        builder.addButtonFromContext(this, positiveBtn);

        return builder;
    }

    private void handleDeepLink(Uri data) {
        taskStackBuilder = TaskStackBuilder.create(this);
        String path = data.getPath();

        int last = path.lastIndexOf('/');
        String rest = path.substring(last + 1, path.length());
        // The first segment is taken as the code: a URI with host activation and path /ABC123
        // gives segments [ABC123] and code ABC123.
        List<String> deepLink = data.getPathSegments();

        if (deepLink != null && !deepLink.isEmpty()) {
            if (data.toString().contains(HOST_ACTIVATION)) {
                Dao.checkup().saveCodeFromDeepLink(deepLink.get(0));
                Dao.realytics().sendMetric("ActivateDeepLink");
                // When not logged in, this asks to start LoginActivity and finishes this screen
                // before the intent below is queued.
                handleActivationCode(deepLink.get(0));

                Intent activationIntent = new Intent(getApplicationContext(), HomeActivity.class).putExtra(CODE_SUBSCRIPTION, deepLink.get(0));
                if (activationIntent != null) {
                    taskStackBuilder.addNextIntent(activationIntent);
                }
            }
        }
        // Activities start here only when nothing was queued, that is when the link had no
        // segments or did not match activation; then HomeActivity opens and this screen closes.
        if (taskStackBuilder.getIntents() != null) {
            if (taskStackBuilder.getIntents().length == 0) {
                taskStackBuilder.addNextIntent(new Intent(this, HomeActivity.class));
                taskStackBuilder.startActivities();
                finish();
            }
        }
    }

    private void showMessage(String title, String message) {
        buildMessageDialog(title, message,
                android.R.string.ok).create().show(this);
    }


    public static final int REQ_LOGIN = 900;

    /**
     * Remembers the code, then either sends it now or stores it with ZuoraLinkManager and opens
     * login under REQ_LOGIN with the deep-link flag set.
     */
    private void handleActivationCode(String code) {
        this.code = code;
        if (isLoggedIn()) {
            sendZuoraCode2(code);
        } else {
            ZuoraLinkManager.init(code);
            Bundle params = new Bundle();
            params.putBoolean(OPEN_FROM_DEEP_LINK, true);
            startActivityForResultWithBundle(LoginActivity.class, params, REQ_LOGIN);
            finish();
        }
    }

    /**
     * Sends the lowercased email and the code; both callbacks stop the pulse before any dialog is
     * shown, and an empty reply message shows none.
     */
    private void sendZuoraCode2(String code) {
        Dao.checkup().sendZuoraCode(clearSnackbar(), code,
                new DataOperationListener<CheckupZuoraLinkResponse, Exception>() {
                    @Override
                    public void onDataSuccess(CheckupZuoraLinkResponse response) {
                        super.onDataSuccess(response);
                        stopBulletAnimation();
                        if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                            showMessage(getString(R.string.mygluco_informations), response.getMessage());
                        }
                    }

                    @Override
                    public void onDataError(Exception error) {
                        stopBulletAnimation();
                        // Falls back to the general error text when the exception has no message.
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            showMessage(getString(R.string.error), error.getMessage());
                        } else {
                            showGeneralError();
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQ_LOGIN == requestCode && resultCode == Activity.RESULT_OK) {
            // Expects a non-empty list and uses its last entry; an empty list throws
            // IndexOutOfBoundsException. With saved codes [A, B], B is sent and then removed.
            final List<String> tempList = Dao.checkup().loadCodesFromDeepLink();
            code = tempList.get(tempList.size() - 1);
            sendZuoraCode2(code);
            // Runs right after the asynchronous send starts, not after it finishes.
            Dao.checkup().removeZuoraCode(code);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.check_up_welcome_screen;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        LinearLayout layBullets = (LinearLayout) viewHolder.get(R.id.lay_bullets);
    }

    @Override
    protected void initData() {
        super.initData();

        //Bullets
        ImageView bullet1 = viewHolder.getImageView(R.id.iv_bullet_1);
        ImageView bullet2 = viewHolder.getImageView(R.id.iv_bullet_2);
        ImageView bullet3 = viewHolder.getImageView(R.id.iv_bullet_3);
        bulletViews = new ImageView[3];
        bulletViews[0] = bullet1;
        bulletViews[1] = bullet2;
        bulletViews[2] = bullet3;

        startBulletAnimation();

        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            handleDeepLink(intent.getData());
        } else {
            // Without URI data, HomeActivity opens and this screen is not finished here.
            Logs.d(TAG, "no data");
            startActivityPlain(HomeActivity.class);
        }
    }
}
