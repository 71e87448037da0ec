/*
 * Compares a PedometerVF tracker with the phone profile in two steps and, on any difference,
 * offers to push the phone values, edit the phone profile or cancel the sync. requestProfile arms
 * the timeout and asks for the user profile. onGetUserProfile records gender, height and age
 * differences in the shared mismatches map and then requests the metric. onGetMetric adds any
 * stride difference and either reports onMatch or shows the dialog. The update button writes the
 * user profile, and on success onSetProfile writes the stored metric, whose stride already holds
 * the phone value; onSetMetric then reports onMatch. Each command in this chain is preceded by
 * startTimeout, and each reply cancels the timeout.
 */
package fr.sybenex.bewellconnect.mycoach.ble.matcher;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.widget.Toast;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.pedometer.holders.EndWithFailSyncEvent;
import fr.sybenex.bewellconnect.connection.SyncManager;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.connectionv2.FindPhoneGattCallback;
import fr.sybenex.bewellconnect.mycoach.data.MismatchKey;
import fr.sybenex.bewellconnect.mycoach.data.holders.MissmatchItem;
import fr.sybenex.bewellconnect.mycoach.data.logic.ProfileMatcher;
import fr.sybenex.bewellconnect.mycoach.dialogs.CoachMissmatchDialog;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.converters.ConverterFactory;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFMetric;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFUserProfile;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class ProfileMatcherControllerV2 extends ProfileMatcherBase implements ProfileRequester {

    private final static String TAG = "ProfileMatcherControllerV2";

    private final static int EDIT_PROFILE = 34;

    /**
     * Holds the last metric from onGetMetric, possibly with its stride replaced by the phone step
     * length. onSetProfile sends this same object back through setMetric.
     */
    private PedometerVFMetric metric;

    private PedometerVF pedometer;
    private Context topActivity;

    /**
     * Snapshot of the current phone profile, taken once in the constructor. The comparisons use
     * it, while the update button rereads the current profile.
     */
    private ProfileListResponse profile;
    /**
     * Shared between the two reply callbacks. Differences found in the user profile are still
     * present when the metric arrives and the dialog is built.
     */
    private Map<String, Object[]> mismatches = new HashMap<>();

    private ProfileMatcher.ProfileMatchCallback callback;

    /**
     * Builds the timeout task and registers the GATT callback, as V1 does. Because the profile
     * snapshot is taken here, later profile edits don't reach this controller's comparisons.
     */
    public ProfileMatcherControllerV2(PedometerVF pedometer, ProfileMatcher.ProfileMatchCallback callback) {
        this.callback = callback;
        this.pedometer = pedometer;
        this.profile = Dao.profile().getCurrentProfile();
        initTimeoutTask();
        registerCallback();
        topActivity = BWCApp.getTopActivity();
    }

    // formats a length for display in the user's unit setting
    static String formatHeight(int height) {
        // The "length" setting counts as metric when it is 7 or unset (default 7), and then the
        // value is returned unchanged, so 175 gives "175". Otherwise the "height" converter maps
        // it from code 7 to code 17, and AppUtils.formatDouble renders the result. V1 also calls
        // this method, so a change here affects rows in both dialogs.
        boolean isMetric = Dao.settings().localDao().getInt("length", 7) == 7;

        if (isMetric) {
            return Integer.toString(height);
        } else {
            double heightResult = ConverterFactory.getInstance().getConverter("height").convert(
                    height,
                    7,
                    17
            );
            return AppUtils.formatDouble(heightResult);
        }
    }

    private void registerCallback() {
        pedometer.setPedometerVFGATTCallback(new FindPhoneGattCallback() {
            @Override
            public void onGetMetric(PedometerVFMetric metric) {
                Logs.d(TAG, "onGetMetric()");
                // This reply ends the timeout armed just before the metric request in
                // onGetUserProfile.
                cancelTimeout();
                ProfileMatcherControllerV2.this.metric = metric;
                if (metric != null) {
                    // stride comes from the tracker metric, while trackerStride is read from the
                    // phone profile.
                    int stride = metric.getStride();
                    int trackerStride = profile.getIntStepLength();
                    // The entry stores the phone value first and the tracker value second, like
                    // the other entries. The metric's stride is overwritten with the phone value
                    // so that a later setMetric writes it to the tracker.
                    if (stride != trackerStride) {
                        mismatches.put(MismatchKey.STEP_LENGTH.key, new String[]{formatHeight(trackerStride), formatHeight(stride)});
                        ProfileMatcherControllerV2.this.metric.setStride(trackerStride);
                    } else {
                        // An equal stride with no earlier differences ends matching here. If
                        // earlier differences exist, control falls through to the dialog.
                        if (mismatches.size() == 0) {
                            callback.onMatch();
                            return;
                        }
                    }
                }

                // With a null metric, the dialog is shown only if the user profile already
                // produced entries; otherwise the profiles count as matched.
                if (mismatches.size() > 0) {
                    showMismatchDialog();
                } else {
                    callback.onMatch();
                }
            }

            @Override
            public void onGetUserProfile(PedometerVFUserProfile profileMatcherData) {

                Logs.d(TAG, "onGetUserProfile()");

                cancelTimeout();

                int trackerHeight = profileMatcherData.getHeight();
                int profileHeight = profile.getIntHeight();

                // Both sides are reduced to "is zero" flags, so only a zero versus non-zero
                // difference counts as a gender mismatch.
                boolean profileGender = Gender.fromStr(profile.getGender()).toIntForV2Coach() == 0;
                boolean tackerGender = profileMatcherData.getGender() == 0;

                // The tracker holds a birth date rather than an age, so its age is derived with
                // DateUtils2.getAge before being compared with the profile age.
                int age = DateUtils2.getAge(profileMatcherData.getBirthYear(), profileMatcherData.getBirthMonth(), profileMatcherData.getBirthDay());

                // Any single difference stores all three entries, and the dialog later keeps only
                // the pairs whose values differ. Step length is checked separately, in
                // onGetMetric.
                if (profileGender != tackerGender
                        || profileHeight != trackerHeight
                        || profile.getAge().intValue() != age) {

                    mismatches.put(MismatchKey.GENDER.key, new String[]{profile.getGender(), Gender.getGenderForV2Coach(profileMatcherData.getGender())});
                    mismatches.put(MismatchKey.HEIGHT.key, new String[]{formatHeight(profileHeight), formatHeight(trackerHeight)});
                    mismatches.put(MismatchKey.AGE.key, new Integer[]{profile.getAge(), age});
                }

                // the metric is checked next, the dialog is shown after it
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout is armed inside the post, just before the metric request,
                        // and covers the wait for onGetMetric.
                        startTimeout();
                        pedometer.getCommandProvider().getMetric();
                    }
                });
            }

            @Override
            public void onSetMetric(final boolean success) {
                Logs.d(TAG, "onSetMetric()");
                // Cancels the timeout armed in onSetProfile. This is the last reply on the update
                // path.
                cancelTimeout();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Toast.makeText(topActivity, R.string.mycoach_tracker_profile_updated, Toast.LENGTH_SHORT).show();
                            callback.onMatch();
                        } else {
                            SyncManager.destroyManager();
                            BusProvider.getBus().post(new EndWithFailSyncEvent());
                            Toast.makeText(topActivity, R.string.mycoach_tracker_profile_update_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onSetProfile(final boolean success) {
                Logs.d(TAG, "onSetProfile()");
                // On success, the second write follows: the timeout is armed again and the stored
                // metric, carrying the phone stride, is sent. On failure the sync ends, as it does
                // with the cancel button.
                cancelTimeout();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            startTimeout();
                            pedometer.getCommandProvider().setMetric(metric);
                        } else {
                            SyncManager.destroyManager();
                            BusProvider.getBus().post(new EndWithFailSyncEvent());
                            Toast.makeText(topActivity, R.string.mycoach_tracker_profile_update_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onSetSystemClock(boolean b) {
                // Only logged; this reply plays no part in matching.
                Logs.d(TAG, "onSetSystemClock()");
            }

        });
    }

    /**
     * Uses the same row rules as V1: each key except weight becomes a row only when its two values
     * differ by equals. For example, height {"175", "170"} gives a row. Both branches below fill
     * the row the same way.
     */
    private void showMismatchDialog() {

        List<MissmatchItem> missmatchItems = new ArrayList<>();

        String text = "";
        for (String s : mismatches.keySet()) {

            if (s.equals(MismatchKey.WEIGHT.key)) {
                continue;
            }

            MissmatchItem missmatchItem = new MissmatchItem();

            if (!mismatches.get(s)[0].equals(mismatches.get(s)[1])) {
                missmatchItem.setText(topActivity.getString(MismatchKey.getResource(s)));
                text += "<b>" + topActivity.getString(MismatchKey.getResource(s)) + "</b>" + "<br>";
                if (s.equals(MismatchKey.GENDER.key)) {
                    text += topActivity.getString(R.string.mycoach_mismatch, mismatches.get(s)[0].toString(), mismatches.get(s)[1].toString());
                    missmatchItem.setProfileValue(mismatches.get(s)[0].toString());
                    missmatchItem.setPedometerValue(mismatches.get(s)[1].toString());
                } else {
                    text += topActivity.getString(R.string.mycoach_mismatch, mismatches.get(s)[0].toString(), mismatches.get(s)[1].toString());
                    missmatchItem.setProfileValue(mismatches.get(s)[0].toString());
                    missmatchItem.setPedometerValue(mismatches.get(s)[1].toString());
                }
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

                        // Rereads the current profile, so edits made after the constructor's
                        // snapshot are sent to the tracker.
                        ProfileListResponse profileFriend = Dao.profile().getCurrentProfile();

                        int height = profileFriend.getIntHeight();
                        int gender = Gender.fromStr(profileFriend.getGender()).toIntForV2Coach();

                        // The weight is scaled before rounding, e.g. 72.6 becomes 7260.
                        int weightInt = Math.round(profileFriend.getFloatWeight() * 100);

                        PedometerVFUserProfile profile = new PedometerVFUserProfile();
                        profile.setWeight(weightInt);
                        // Collapses the coach gender code to 0 or 1, in line with the zero test in
                        // onGetUserProfile.
                        profile.setGender(gender == 0 ? 0 : 1);
                        profile.setHeight(height);

                        // getBirthdayDate yields year, month and day at indices 0, 1 and 2, which
                        // the tracker stores instead of an age.
                        int[] dob = DateUtils2.getBirthdayDate(profileFriend.getBirthDay());
                        profile.setBirthYear(dob[0]);
                        profile.setBirthMonth(dob[1]);
                        profile.setBirthDay(dob[2]);


                        // Arms the timeout for onSetProfile. The metric write follows only after
                        // that reply reports success.
                        startTimeout();
                        pedometer.getCommandProvider().setUserProfile(profile);

                        return;
                    }
                    // edit the phone profile
                    case 1: {
                        // Leaves the sync open. onGetMetric has already cancelled the timeout, so
                        // no timer from this class is running after this branch.
                        ProfileEditActivity.launch((Activity) topActivity, Dao.profile().getCurrentProfile(), EDIT_PROFILE);
                        return;
                    }
                    // cancel
                    case 2: {
                        // Cancel ends the sync and posts the failure event on the bus.
                        SyncManager.destroyManager();
                        BusProvider.getBus().post(new EndWithFailSyncEvent());
                        return;
                    }
                }
            }
        };

        CoachMissmatchDialog.Builder builder = new CoachMissmatchDialog.Builder(topActivity, Module.COACH);
        // Button indices in the listener follow this order: 0 and 1 from this list, then 2 for the
        // stroked cancel button.
        builder.addButtonResList(topActivity, new int[]{R.string.mycoach_mismatch_update_tracker, R.string.mycoach_mismatch_edit_profile});
        builder.addStrokedButton(topActivity.getResources().getString(R.string.general_cancel));
        builder.setTitleRes(R.string.mycoach_mismatch_profile_title);
        builder.setClickListener(listener);
        builder.setCollection(missmatchItems);
        builder.create().show((Activity) topActivity);
    }

    @Override
    public void requestProfile() {
        Logs.d("V2 matcher", "getUserProfile");
        // The timeout is armed at once, before the posted getUserProfile call runs on the main
        // thread.
        startTimeout();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pedometer.getCommandProvider().getUserProfile();
            }
        });

    }

}
