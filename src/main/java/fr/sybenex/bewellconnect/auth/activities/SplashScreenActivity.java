/*
 * Holds the splash screen for at least three seconds while startup work runs, then routes the
 * user. pendingTasks counts outstanding async jobs: the Mixpanel flag in the US flavor,
 * auto-login, the link fetch, the profile list and the nutrition database fill. timerFinished
 * marks the end of the wait, and navigateWhenReady runs after each completion but acts only once
 * both allow it. With profileMissing set it opens the login screen. Otherwise it fetches account
 * info and either shows the privacy policy for a result or starts the profile loader, whose
 * callbacks open the profile intro, home or profile list screen, or the login screen on error.
 */
package fr.sybenex.bewellconnect.auth.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.security.ProviderInstaller;

import com.android.volleyV2.toolbox.LoginResponse;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BuildFlavor;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.auth.data.holders.Credentials;
import fr.sybenex.bewellconnect.auth.privacypolicy.PrivacyPolicyActivity;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.nutrition.importer.FillCompleteListener;
import fr.sybenex.bewellconnect.nutrition.importer.NutriscaleFiller;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileIntroActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.share.data.holders.AccountInfoResponse;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import java.util.Map;

import javax.net.ssl.SSLContext;

public class SplashScreenActivity extends BaseActivity implements FillCompleteListener, NavigationListener {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * Minimum display time in milliseconds; the timer ticks every second, but only its finish
     * matters.
     */
    private static final int TIME_VIEW_SPLASH = 3000; //3s
    private static final int TERMS_AND_CONDITIONS_REQ = 11;

    private NutriscaleFiller mNutriscaleFiller;

    /**
     * Incremented before each async call and decremented in its callbacks. Example, US flavor with
     * a stored session: Mixpanel, login and the nutrition fill make 3; a successful login swaps
     * its 1 for links and profiles, giving 4 until each returns.
     */
    private int pendingTasks = 0;
    private boolean timerFinished = false;
    /**
     * Set when login or the profile list fails, or when links were fetched without a session;
     * navigateWhenReady then opens the login screen.
     */
    private boolean profileMissing = false;
    private ProfileLoader profileLoader;
    private ProfileListResponse[] profiles;
    /**
     * Kept so onDestroy can stop the wait if the screen goes away early.
     */
    private CountDownTimer mCountDownTimer;

    private void fetchMixpanelFlag() {
        pendingTasks++;
        // Both outcomes release the task; on failure the Mixpanel setting is left as it was.
        Dao.account().checkMixpanelEnabled(new DataOperationListener<Boolean, Exception>() {
            @Override
            public void onDataSuccess(Boolean result) {
                pendingTasks--;
                Logs.d(TAG, "isMixpanelEnable" + result);
                MixpanelTracker.getInstance().setEnable(result);
                navigateWhenReady();
            }

            @Override
            public void onDataError(Exception exception) {
                pendingTasks--;
                navigateWhenReady();
            }
        });
    }

    private void proceedWithSession() {
        // Called after a successful auto-login. Passing false here lets navigation proceed once
        // the links return, instead of forcing the login screen.
        fetchLinks(false);
        fetchProfileList();
    }

    private void tryAutoLogin() {
        Credentials credentials = Dao.auth().getCredentials();
        // Auto-login needs both a stored login token and a stored password. Without them, only the
        // links are fetched with isAutoLogin true, which ends on the login screen.
        if(Dao.auth().getLoginToken() != null && credentials.passwd != null) {
            pendingTasks++;
            Dao.auth().login(credentials.email, credentials.passwd, true, new DataOperationListener<LoginResponse, Exception>() {
                @Override
                public void onDataSuccess(LoginResponse loginData) {
                    pendingTasks--;
                    profileMissing = false;
                    // The login task is released before the next two tasks are added, and
                    // navigateWhenReady is not called in between.
                    proceedWithSession();
                }

                public void onDataError(Exception e) {
                    pendingTasks--;
                    profileMissing = true;
                    // A failed auto-login still fetches links, then routes to login once they
                    // return.
                    fetchLinks(true);
                }
            });
        } else {
            fetchLinks(true);
        }
    }

    private void fillNutriscaleDb() {
        Logs.d(TAG, "fillNutriscaleDBFromXML()");
        // Ended by onSuccess, which onError also calls.
        pendingTasks++;
        mNutriscaleFiller = new NutriscaleFiller();
        mNutriscaleFiller.setListener(this);
        mNutriscaleFiller.load();
    }

    private void fetchProfileList() {
        pendingTasks++;
        Logs.d(TAG, "getProfileList()");
        Dao.profile().fetchSimplifiedProfiles(new DataOperationListener<ProfileListResponse[], Exception>() {
            @Override
            public void onDataSuccess(ProfileListResponse[] result) {
                Logs.d(TAG, "getProfileList().onDataSuccess()");
                pendingTasks--;
                profiles = result;
                profileMissing = false;
                navigateWhenReady();
            }

            public void onDataError(Exception e) {
                Logs.d(TAG, "getProfileList().onDataError()");
                pendingTasks--;
                // A profile list failure routes to the login screen once every task and the timer
                // are done.
                onProfileMissing();
            }
        }, new Object[0]);
    }

    private void goToLogin() {
        startActivityPlain(LoginActivity.class);
        finish();
    }

    private void startWaitTimer() {
        Logs.d(TAG, "startWaitTimer()");
        mCountDownTimer = new CountDownTimer(TIME_VIEW_SPLASH, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logs.d(TAG, "startWaitTimer().onFinish()");
                // Whichever finishes last, the timer or the final task, triggers the navigation.
                timerFinished = true;
                navigateWhenReady();
            }
        };
        mCountDownTimer.start();
    }

    private void navigateWhenReady() {
        // Called after every task completion and when the timer ends, so it does nothing until the
        // counter reaches zero and the wait is over.
        if(pendingTasks == 0 && timerFinished) {
            if(profileMissing) {
                goToLogin();
            } else {
                Dao.account().fetchAccountInfo(new DataOperationListener<AccountInfoResponse, Exception>() {
                    @Override
                    public void onDataSuccess(AccountInfoResponse response) {
                        if(!BuildFlavor.checkFlavor("US")) {
                            MixpanelTracker.getInstance().setEnable(response.isMixPanelAgreed());
                        }
                        Dao.account().localDao().saveAccountInfo(response);
                        if(!response.isTermsAndConditionsAgreed() && !BuildFlavor.checkFlavor("US")) {
                            Intent intent = new Intent(SplashScreenActivity.this, PrivacyPolicyActivity.class);
                            startActivityForResult(intent, TERMS_AND_CONDITIONS_REQ);
                        } else {
                            ProfileListResponse profile = Dao.profile().getCurrentProfile();
                            // A stored current profile id leads to verification and possibly home;
                            // with none, the loader reports navigateToHome false and the profile
                            // list opens.
                            profileLoader.loadProfile(profile != null? profile.getId() : null);
                        }
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        ProfileListResponse profile = Dao.profile().getCurrentProfile();
                        profileLoader.loadProfile(profile != null? profile.getId() : null);
                    }
                });
            }
        }
    }

    private void onProfileMissing() {
        profileMissing = true;
        navigateWhenReady();
    }

    private void fetchLinks(boolean isAutoLogin) {
        pendingTasks++;
        // Without a login token the unauthenticated links are fetched, otherwise the authenticated
        // ones; both paths end in the same two handlers.
        if(Dao.auth().getLoginToken() == null) {
            Logs.d(TAG, "getLinks()");
            Dao.account().fetchLinks(new DataOperationListener<Map<String, String>, Exception>() {
                @Override
                public void onDataSuccess(Map<String, String> result) {
                    onLinksSuccess(isAutoLogin);
                }

                @Override
                public void onDataError(Exception exception) {
                    onLinksError(isAutoLogin);
                }
            });
        } else {
            Logs.d(TAG, "getAuthLinks()");
            Dao.account().fetchAuthLinks(new DataOperationListener<Map<String, String>, Exception>() {
                @Override
                public void onDataSuccess(Map<String, String> result) {
                    onLinksSuccess(isAutoLogin);
                }

                @Override
                public void onDataError(Exception exception) {
                    onLinksError(isAutoLogin);
                }
            });
        }
    }

    /**
     * Mirrors onLinksSuccess, so the links result does not change the route. With isAutoLogin
     * false, navigation may proceed. With true, meaning no session or a failed login, the profile
     * is marked missing and the login screen opens.
     */
    private void onLinksError(boolean isAutoLogin) {
        Logs.d(TAG, "getAuthLinksFromServer().onDataError()");
        pendingTasks--;
        if(!isAutoLogin) {
            navigateWhenReady();
        } else {
            onProfileMissing();
        }
    }

    private void onLinksSuccess(boolean isAutoLogin) {
        Logs.d(TAG, "getAuthLinksFromServer().onDataSuccess()");
        pendingTasks--;
        if(!isAutoLogin) {
            navigateWhenReady();
        } else {
            onProfileMissing();
        }
    }

    // Installs an updated security provider on old Android versions
    void upgradeSslProvider() {
        // Limited to API level 19 and below. When ProviderInstaller throws, a TLSv1.2 SSLContext
        // is requested and the original error is logged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (Exception e) {
                try {
                    SSLContext.getInstance("TLSv1.2");
                } catch (Exception e1) {
                    Logs.e(TAG, "ssl TLSv1.2", e);
                }
                Logs.e(TAG, "ssl", e);
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Any profile check failure falls back to the login screen.
        startActivityPlain(LoginActivity.class);
        finish();
    }

    @Override
    public void onProfileChecked(boolean alreadyHaveProfiles, boolean navigateToHome) {
        // No profiles leads to the intro, a verified uid leads home, and anything else opens the
        // profile list. The splash closes in every case.
        if(!alreadyHaveProfiles) {
            ProfileIntroActivity.launch(SplashScreenActivity.this);
        } else if(navigateToHome) {
            HomeActivity.open(SplashScreenActivity.this);
        } else {
            ProfileListActivity.open(SplashScreenActivity.this);
        }
        finish();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK continues; any other result leaves the splash open with nothing further
        // scheduled.
        if(requestCode == TERMS_AND_CONDITIONS_REQ && resultCode == Activity.RESULT_OK) {
            ProfileListResponse profile = Dao.profile().getCurrentProfile();
            profileLoader.loadProfile(profile != null? profile.getId() : null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mNutriscaleFiller.cancel();
        profileLoader.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onError() {
        onSuccess();
    }

    @Override
    public void onSuccess() {
        Logs.d(TAG, "onFillDBComplete()");
        // Releases the task counted in fillNutriscaleDb.
        pendingTasks--;
        navigateWhenReady();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.auth_activity_start;
    }

    @Override
    protected void initData() {
        super.initData();
        // Exactly API level 26 gets no fixed orientation; every other level is locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppConfig.makeDefaultSettings();

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        profileLoader = new ProfileRxLoader(this);

        // The SSL provider upgrade runs before any network task is started.
        upgradeSslProvider();
        startWaitTimer();
        // Only the US flavor fetches the Mixpanel flag here; other flavors set it later from
        // account info.
        if(BuildFlavor.checkFlavor("US")) {
            fetchMixpanelFlag();
        }
        tryAutoLogin();
        fillNutriscaleDb();

        // The splash title is replaced only when the configured text is non-empty.
        if(!AppConfig.getTextForSplash().isEmpty())
            viewHolder.getTextView(R.id.txt_title).setText(AppConfig.getTextForSplash());

        if(getResources().getString(R.string.splash_app_name).isEmpty()) {
            viewHolder.get(R.id.txt_app_name).setVisibility(View.GONE);
        } else {
            viewHolder.get(R.id.txt_app_name).setVisibility(View.VISIBLE);
        }

        // CESAREPOZZO shows the brand block, KOVERS keeps the layout's own visibility, and every
        // other flavor hides it.
        if(BuildFlavor.checkFlavor("CESAREPOZZO")) {
            viewHolder.getLinearLayout(R.id.lay_brand).setVisibility(View.VISIBLE);
        } else if(!BuildFlavor.checkFlavor("KOVERS")) {
            viewHolder.getLinearLayout(R.id.lay_brand).setVisibility(View.GONE);
        }
    }
}
