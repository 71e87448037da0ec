/*
 * Compares a pedometer's stored user profile with the phone's current profile. When they differ, a
 * dialog lets the user push the phone profile to the tracker, edit the phone profile or cancel the
 * sync. requestProfile asks the tracker for its profile, arms the shared timeout and schedules one
 * retry. onGetProfile cancels both timers, compares gender, age, step length and height, and then
 * either reports onMatch or shows the dialog and reports onMismatch. Choosing the update button
 * writes the profile and arms the timeout again, and onSetProfile then reports onMatch or ends the
 * sync with a failure event.
 */
package fr.sybenex.bewellconnect.mycoach.ble.matcher;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.pedometer.holders.EndWithFailSyncEvent;
import fr.sybenex.bewellconnect.connection.SyncManager;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.data.MismatchKey;
import fr.sybenex.bewellconnect.mycoach.data.holders.MissmatchItem;
import fr.sybenex.bewellconnect.mycoach.data.logic.ProfileMatcher;
import fr.sybenex.bewellconnect.mycoach.dialogs.CoachMissmatchDialog;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerProfileData;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometer.PedometerGATTCallback;

public class ProfileMatcherControllerV1 extends ProfileMatcherBase implements ProfileRequester {

    private final static String TAG = "ProfileMatcherControllerV1";

    /**
     * Delay in milliseconds before the single retry of getProfile. It equals the base class's
     * 10-second timeout.
     */
    private final static long TIME_RECHECK_PROFILE = 10000L;
    /**
     * Request code passed when the dialog launches the profile editor.
     */
    private final static int EDIT_PROFILE = 34;

    /**
     * Replaced on each requestProfile run and removed by cancelRecheck. It is null until the first
     * request.
     */
    private Runnable recheckTask;

    private Pedometer pedometer;
    /**
     * The activity BWCApp reports as on top when the controller is built. The dialog, the toasts
     * and the profile editor all use it, and the dialog and editor cast it to Activity.
     */
    private Context topActivity;

    private ProfileMatcher.ProfileMatchCallback callback;

    /**
     * Kept apart from mainHandler because cancelRecheck clears every message posted through this
     * handler. That leaves the callback posts on mainHandler untouched.
     */
    private Handler recheckHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the timeout task before any request can arm it, then hooks this controller into the
     * pedometer's GATT replies.
     */
    public ProfileMatcherControllerV1(Pedometer pedometer, ProfileMatcher.ProfileMatchCallback callback) {
        this.callback = callback;
        this.pedometer = pedometer;
        initTimeoutTask();
        registerCallback();
        this.topActivity = BWCApp.getTopActivity();
    }

    /**
     * Turns the mismatch map into dialog rows and shows the three-button dialog. Each key except
     * weight becomes a row only when its phone value (index 0) and tracker value (index 1) differ
     * by equals. For example, age {34, 35} gives a row, while a gender pair of equal strings is
     * skipped, even though the map holds every field.
     */
    private void showMismatchDialog(final Map<String, Object[]> mismatches) {

        List<MissmatchItem> missmatchItems = new ArrayList<>();

        String text = "";
        for (String s : mismatches.keySet()) {

            // Weight is never compared, so it gets no row, but its entry stays in the map for the
            // update button.
            if (s.equals(MismatchKey.WEIGHT.key)) {
                continue;
            }

            MissmatchItem missmatchItem = new MissmatchItem();

            if (!mismatches.get(s)[0].equals(mismatches.get(s)[1])) {
                missmatchItem.setText(topActivity.getString(MismatchKey.getResource(s)));
                text += "<b>" + topActivity.getString(MismatchKey.getResource(s)) + "</b>" + "<br>";
                text += topActivity.getString(R.string.mycoach_mismatch, mismatches.get(s)[0].toString(), mismatches.get(s)[1].toString());
                missmatchItem.setProfileValue(mismatches.get(s)[0].toString());
                missmatchItem.setPedometerValue(mismatches.get(s)[1].toString());
                text += "<br>";

                missmatchItems.add(missmatchItem);
            }
        }

        BaseRoundDialog.OnCompositeClickListener listener = new BaseRoundDialog.OnCompositeClickListener() {
            @Override
            public void onCompositeClick(DialogFragment fragment, int which) {
                switch (which) {
                    // update the tracker with the phone profile
                    case 0: {
                        // Height, step length and gender are reread from the current phone
                        // profile, while age and weight come from the phone side of the map.
                        ProfileListResponse profileFriend = Dao.profile().getCurrentProfile();

                        int height = profileFriend.getIntHeight();
                        int stepLength = profileFriend.getIntStepLength();
                        int gender = Gender.fromStr(profileFriend.getGender()).toInt();
                        // The cast unboxes the Integer at index 0. It relies on the AGE and WEIGHT
                        // entries, which the mismatch branch of onGetProfile always puts.
                        int age = (int) mismatches.get(MismatchKey.AGE.key)[0];

                        // The weight was truncated to an int when the map was built, so 72.6
                        // arrives here as 72.
                        int weight = (int) mismatches.get(MismatchKey.WEIGHT.key)[0];

                        PedometerProfileData pedometerProfileData = new PedometerProfileData();
                        pedometerProfileData.setWeight(weight);
                        pedometerProfileData.setGender(gender);
                        pedometerProfileData.setAge(age);
                        pedometerProfileData.setHeight(height);
                        pedometerProfileData.setStepLength(stepLength);

                        // Arms the timeout before writing, so if onSetProfile never arrives the
                        // sync is destroyed after 10 seconds.
                        startTimeout();
                        Logs.d(TAG, "setProfile(data)=" + pedometerProfileData.toString());
                        pedometer.setProfile(pedometerProfileData);
                        return;
                    }
                    // edit the phone profile
                    case 1: {
                        // Leaves the sync open. onGetProfile has already cancelled the timeout and
                        // the recheck, so no timer from this class is running after this branch.
                        ProfileEditActivity.launch((Activity) topActivity, Dao.profile().getCurrentProfile(), EDIT_PROFILE);
                        return;
                    }
                    // cancel
                    case 2: {
                        // Cancelling ends the sync and posts the sync-failure event on the bus.
                        SyncManager.destroyManager();
                        BusProvider.getBus().post(new EndWithFailSyncEvent());
                        return;
                    }
                }
            }
        };

        CoachMissmatchDialog.Builder builder = new CoachMissmatchDialog.Builder(topActivity, Module.COACH);
        // The switch indices follow the order buttons are added here: 0 and 1 come from
        // addButtonResList, and 2 is the stroked cancel button.
        builder.addButtonResList(topActivity, new int[]{R.string.mycoach_mismatch_update_tracker, R.string.mycoach_mismatch_edit_profile});
        builder.addStrokedButton(topActivity.getResources().getString(R.string.general_cancel));
        builder.setTitleRes(R.string.mycoach_mismatch_profile_title);
        builder.setClickListener(listener);
        builder.setCollection(missmatchItems);
        builder.create().show((Activity) topActivity);
    }

    private void registerCallback() {
        pedometer.setPedometerGATTCallback(new PedometerGATTCallback() {

            @Override
            public void onGetProfile(boolean success, PedometerProfileData profileMatcherData) {

                // Any profile reply stops both the pending retry and the timeout before the
                // comparison starts.
                cancelRecheck();
                cancelTimeout();

                ProfileListResponse profile = Dao.profile().getCurrentProfile();

                int trackerHeight = profileMatcherData.getHeight();
                int profileHeight = profile.getIntHeight();

                int trackerStepLength = profileMatcherData.getStepLength();
                int profileStepLength = profile.getIntStepLength();


                // Weight is left out of the comparison. Gender is compared as ints through
                // Gender.toInt, and age through the profile age's intValue.
                if (Gender.fromStr(profile.getGender()).toInt() == profileMatcherData.getGender()
                        && profile.getAge().intValue() == profileMatcherData.getAge()
                        && profileStepLength == trackerStepLength
                        && profileHeight == trackerHeight) {
                    // Both onMatch and onMismatch reach the caller through mainHandler, on the
                    // main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMatch();
                        }
                    });
                    // profile is corresponding to the profile saved on smart phone
                } else {

                    // All five entries are stored even when only one field differs, and
                    // showMismatchDialog later drops the equal pairs and the weight row. Height
                    // and step length go through formatHeight, so 175 stays "175" under the metric
                    // length setting.
                    Map<String, Object[]> mismatches = new HashMap<>();
                    mismatches.put(MismatchKey.GENDER.key, new String[]{profile.getGender(), Gender.getGender(profileMatcherData.getGender())});
                    mismatches.put(MismatchKey.AGE.key, new Integer[]{profile.getAge(), profileMatcherData.getAge()});
                    mismatches.put(MismatchKey.HEIGHT.key, new String[]{ProfileMatcherControllerV2.formatHeight(profileHeight), ProfileMatcherControllerV2.formatHeight(trackerHeight)});
                    mismatches.put(MismatchKey.STEP_LENGTH.key, new String[]{ProfileMatcherControllerV2.formatHeight(profileStepLength), ProfileMatcherControllerV2.formatHeight(trackerStepLength)});
                    mismatches.put(MismatchKey.WEIGHT.key, new Integer[]{(int) profile.getFloatWeight(), profileMatcherData.getWeight()});

                    // The dialog is shown directly from this callback, not through mainHandler,
                    // and before onMismatch is posted.
                    showMismatchDialog(mismatches);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMismatch();
                        }
                    });

                }
            }

            @Override
            public void onSetProfile(final boolean success) {
                super.onSetProfile(success);

                Logs.d(TAG, "profileMatcherV1 - onSetProfile - success=" + success);

                // Stops the timeout armed by the update button before the result is handled.
                cancelTimeout();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Toast.makeText(topActivity, R.string.mycoach_tracker_profile_updated, Toast.LENGTH_SHORT).show();
                            callback.onMatch();
                        } else {
                            // Failure ends the sync the same way as the cancel button and adds an
                            // error toast.
                            SyncManager.destroyManager();
                            BusProvider.getBus().post(new EndWithFailSyncEvent());
                            Toast.makeText(topActivity, R.string.mycoach_tracker_profile_update_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        });
    }

    /**
     * removeCallbacks drops the stored recheck task. removeCallbacksAndMessages(null) then clears
     * anything else posted through recheckHandler.
     */
    private void cancelRecheck() {
        recheckHandler.removeCallbacks(recheckTask);
        recheckHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void requestProfile() {
        // The whole request, including scheduling the retry and arming the timeout, runs on the
        // main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                Logs.d(TAG, "profileMatcherV1 - getProfile");
                pedometer.getProfile();

                // asks the tracker again if no profile arrived in time
                recheckTask = new Runnable() {
                    @Override
                    public void run() {
                        Logs.d(TAG, "profileMatcherV1 - recheck getProfile again");
                        // Clearing the first timeout before restarting it gives the retry a fresh
                        // 10-second window before the sync manager is destroyed.
                        cancelTimeout();
                        startTimeout();
                        pedometer.getProfile();
                    }
                };

                // A single retry. It is due after 10 000 ms, the same delay as the timeout; it is
                // posted first so it runs first and restarts the timeout.
                recheckHandler.postDelayed(recheckTask, TIME_RECHECK_PROFILE);
                // Arms the first 10-second timeout for the initial getProfile call.
                startTimeout();
            }
        });
    }

}
