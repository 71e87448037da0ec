/*
 * Lets the user pick a profile from a list and hands the choice back to the screen that started it
 * via an activity result. The static showActivity overloads open it for result with REQ_CODE,
 * passing the caller's header colour, an optional Module and optional measurement extras. On
 * create, profiles come from the cache or a fetch, sorted with the current profile first. A tap
 * first requests the profile's monitoring uid, then either returns the bare profile or, when a
 * Module was passed, builds a module-specific result intent carrying the incoming measurement
 * extras, and finishes.
 */
package fr.sybenex.bewellconnect.profile.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.adapters.ProfileChooserAdapter;
import fr.sybenex.bewellconnect.mybabyscale.activities.BabyScaleMainActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.myoxy.activities.MyOxyMainActivity;
import fr.sybenex.bewellconnect.myoxy.data.holders.OxyHolder;
import fr.sybenex.bewellconnect.myscale.activities.MyScaleAddManualDataActivity;
import fr.sybenex.bewellconnect.mythermo.activities.TermoMainActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.UidResponse;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.ClickThrottle;
import fr.sybenex.bewellconnect.util2.StringUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;

/**
 * Class used for displaying the activity for choosing profiles
 *
 */
public class ProfileChooserActivity extends BaseActivity{

    private static final String TAG = ProfileChooserActivity.class.getSimpleName();

    /**
     * Request code shared by every showActivity overload, so callers match on it in
     * onActivityResult.
     */
    public static final int REQ_CODE = 12;
    public static final String REDIRECT_GRAPH_SCREEN = "redirect";
    public static final String SELECTED_PROFILE = "selected_profile";
    public static final String SHOW_HISTORY_FRAGMENT = "ch_f_index";
    public static final String COLOR = "color";
    public static final String MODULE = "MODULE";
    public static final String OXY = "OXY";
    public static final String DATE = "date";
    public static final String TEMP = "TEMP";
    public static final String GLUCO = "GLUCO";
    public static final String DEVICE_MAC = "DEVICE_MAC";
    public static final String DEVICE_MODEL = "DEVICE_MODEL";
    public static final String EXTRA_DATA = "data";
    public static final String CHANGE_DATE = "change_date";

    /**
     * Id of the current profile when the screen opened; sortProfiles pins the profile with this id
     * to the top of the list.
     */
    private String selectedProfileId;

    /**
     * Reads the colour of the caller's lay_header view so the chooser's header can match it. The
     * caller's layout must contain that view with a ColorDrawable background, or the lookup or
     * cast fails.
     */
    public static int getColorId(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.lay_header).getBackground()).getColor();
    }

    public static void showActivity(Activity activity) {
        int colorId = getColorId(activity);
        Intent i = new Intent(activity, ProfileChooserActivity.class);
        i.putExtra(COLOR, colorId);
        activity.startActivityForResult(i, REQ_CODE);
    }

    /**
     * Passing a Module makes onProfileSelected route through dispatchToModule instead of returning
     * the bare profile.
     */
    public static void showActivity(Activity activity, Module module) {
        int colorId = getColorId(activity);
        Intent i = new Intent(activity, ProfileChooserActivity.class);
        i.putExtra(COLOR, colorId);
        i.putExtra(MODULE, module);
        activity.startActivityForResult(i, REQ_CODE);
    }

    /**
     * The result goes to the fragment's onActivityResult, but the colour is still read from the
     * hosting activity's header.
     */
    public static void showActivity(Activity activity, Fragment f, Module module) {
        int colorId = getColorId(activity);
        Intent i = new Intent(activity, ProfileChooserActivity.class);
        i.putExtra(COLOR, colorId);
        i.putExtra(MODULE, module);
        f.startActivityForResult(i, REQ_CODE);
    }

    public static void showActivity(Activity activity, Fragment f, Module module, GlucometerMeasurementData
            glucometerMeasurementData) {
        int colorId = getColorId(activity);
        Intent i = new Intent(activity, ProfileChooserActivity.class);
        i.putExtra(COLOR, colorId);
        i.putExtra(MODULE, module);
        i.putExtra(GLUCO, glucometerMeasurementData);
        f.startActivityForResult(i, REQ_CODE);
    }

    public static void showActivity(Activity activity, Module module, OxyHolder data) {
        int colorId = getColorId(activity);
        Intent i = new Intent(activity, ProfileChooserActivity.class);
        i.putExtra(COLOR, colorId);
        i.putExtra(MODULE, module);
        i.putExtra(OXY, data);
        activity.startActivityForResult(i, REQ_CODE);
    }

    /**
     * Like the other overloads, this one uses startActivityForResult with REQ_CODE.
     */
    public static void showActivity(Activity activity, Module module, Serializable data) {
        int colorId = getColorId(activity);
        Intent i = new Intent(activity, ProfileChooserActivity.class);
        i.putExtra(COLOR, colorId);
        i.putExtra(MODULE, module);
        i.putExtra(EXTRA_DATA, data);
        activity.startActivityForResult(i, REQ_CODE);
    }

    /**
     * Temperature and date are read back in the TERMO branch of dispatchToModule.
     */
    public static void showActivity(Activity activity, Module module, Date date, float temp) {
        int colorId = getColorId(activity);
        Intent i = new Intent(activity, ProfileChooserActivity.class);
        i.putExtra(COLOR, colorId);
        i.putExtra(MODULE, module);
        i.putExtra(TEMP, temp);
        i.putExtra(DATE, date);
        activity.startActivityForResult(i, REQ_CODE);
    }

    /**
     * The activity for the colour and the Intent context both come from the fragment's host
     * activity.
     */
    public static void showActivity(Fragment f, Module module) {
        int colorId = getColorId(f.getActivity());
        Intent i = new Intent(f.getActivity(), ProfileChooserActivity.class);
        i.putExtra(COLOR, colorId);
        i.putExtra(MODULE, module);
        f.startActivityForResult(i, REQ_CODE);
    }

    @Override
    protected void setupListeners() {
        viewHolder.getListView(R.id.lv_profiles).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Throttle state belongs to this one listener instance and is shared by all rows of
            // the list.
            ClickThrottle throttle = new ClickThrottle();
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores rapid repeat taps, so a single selection does not start several uid
                // requests that would each try to set a result and finish.
                if (!throttle.tryAcquire()) return;
                ProfileListResponse currentProfile = (ProfileListResponse) parent.getAdapter().getItem(position);
                requestUid(currentProfile);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile_chooser;
    }

    @Override
    protected void initData() {
        // Colour passed by showActivity, applied to this screen's header.
        int mColorId = IntentUtil.getData(COLOR, this);
        ProfileListResponse currentProfile = Dao.profile().getCurrentProfile();
        // When there is no current profile, an empty id is used so the comparator always has a
        // value to compare against.
        selectedProfileId = currentProfile != null ? currentProfile.getId() : "";

        PageHeaders.newPageHeaderWithCurrentProfile(Module.ECG, this)
                .setTitle(R.string.profile_title_profile_chooser)
                .setBackgroundColor(mColorId)
                .build();

        // Fetches fresh profiles when the refresh flag is set or the cache holds none; otherwise
        // shows the cached array directly.
        if (Dao.profile().isRefreshFlagSet() || Dao.profile().getCachedProfiles().length == 0) {
            loadProfiles();
        } else {
            showProfiles(Dao.profile().getCachedProfiles());
        }
    }

    /**
     * Only the success path shows anything; on a fetch error the list stays without an adapter.
     */
    private void loadProfiles() {
        Dao.profile().fetchSimplifiedProfiles(new DataOperationListener<ProfileListResponse[], Exception>() {

            @Override
            public void onDataSuccess(ProfileListResponse[] profiles) {
                super.onDataSuccess(profiles);
                showProfiles(profiles);
            }
        }, new Object[0]);
    }

    /**
     * Each handled module builds a result intent, sets RESULT_OK and finishes; the target class is
     * stored in the intent for the caller to use, not started here. Modules without a case fall
     * through with no action, so the chooser stays open.
     */
    private void dispatchToModule(Module module, ProfileListResponse selectedProfile) {
        Intent i;
        switch (module) {
            case TENSIO:
                Logs.d(TAG, "##### measurement with device for normal, and for ignore option from abnormal " +
                    "measurement pop-up");
                // Forwards the date list, device MAC and model exactly as received; any that were
                // not passed are forwarded as null.
                ArrayList<String> dateList = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_DATA);
                String mac = getIntent().getStringExtra(DEVICE_MAC);
                String modelName = getIntent().getStringExtra(DEVICE_MODEL);
                i = new Intent(this, TermoMainActivity.class);
                i.putExtra(SELECTED_PROFILE, selectedProfile);
                i.putExtra(EXTRA_DATA, dateList);
                i.putExtra(DEVICE_MAC, mac);
                i.putExtra(DEVICE_MODEL, modelName);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            case TERMO:
                // Temperature defaults to 0 if absent, and a missing date is replaced by the
                // current time.
                float temp = getIntent().getFloatExtra(TEMP, 0);
                Date date = (Date) getIntent().getSerializableExtra(DATE);
                if (date == null) {
                    date = new Date();
                }
                i = new Intent(this, TermoMainActivity.class);
                i.putExtra(SELECTED_PROFILE, selectedProfile);
                i.putExtra(TEMP, temp);
                i.putExtra(DATE, date);
                i.putExtra(SHOW_HISTORY_FRAGMENT, true);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            case OXY:
                OxyHolder oxyHolder = (OxyHolder) getIntent().getSerializableExtra(OXY);
                i = new Intent(this, MyOxyMainActivity.class);
                i.putExtra(SELECTED_PROFILE, selectedProfile);
                i.putExtra(OXY, oxyHolder);
                // The holder's own date is copied into the separate DATE extra as well.
                i.putExtra(DATE, oxyHolder.date);
                i.putExtra(SHOW_HISTORY_FRAGMENT, true);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            case GLUCO:
                GlucometerMeasurementData glucometerMeasurementData = (GlucometerMeasurementData)
                        getIntent().getSerializableExtra(GLUCO);
                i = new Intent(this, GlucoMainActivity.class);
                i.putExtra(SELECTED_PROFILE, selectedProfile);
                i.putExtra(GLUCO, glucometerMeasurementData);
                // These flags take effect only if the caller starts an activity with this result
                // intent.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            case ECG:
                i = new Intent(this, EcgMainActivity.class);
                i.putExtra(SELECTED_PROFILE, selectedProfile);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            case BABYSCALE:
                openBabyScale(selectedProfile);
                break;
            case SCALE:
                i = new Intent(this, MyScaleAddManualDataActivity.class);
                i.putExtra(SELECTED_PROFILE, selectedProfile);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
        }
    }

    private void openBabyScale(ProfileListResponse selectedProfile){
        Intent i;
        i = new Intent(this, BabyScaleMainActivity.class);
        i.putExtra(SELECTED_PROFILE, selectedProfile);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setResult(Activity.RESULT_OK, i);
        finish();
    }


    /**
     * Mutates the profile object itself, so the uid and deadline travel with it into whatever
     * result intent is built next.
     */
    private void applyMonitoringUid(ProfileListResponse profileListResponse, UidResponse uidResponse) {
        profileListResponse.setMonitoringKey(uidResponse.getUid());
        profileListResponse.setMonitoringValidUntil(uidResponse.getDeadline());
    }

    /**
     * Sorts in place: the selected profile comes first, and the rest are ordered by
     * StringUtils.compareString on their full names. Example: with selectedId "7" and ids "3",
     * "7", "5", profile "7" is placed first and "3" and "5" follow in name order.
     */
    private void sortProfiles(final String selectedId, ProfileListResponse[] profiles) {
        Arrays.sort(profiles, new Comparator<ProfileListResponse>() {
            @Override
            public int compare(ProfileListResponse lhs, ProfileListResponse rhs) {
                if (lhs.getId().equals(selectedId)) return -1;
                if (rhs.getId().equals(selectedId)) return 1;
                return StringUtils.compareString(lhs.getFirstAndLastName(), rhs.getFirstAndLastName());
            }
        });
    }

    /**
     * Sorts the given profiles (selected one first) and shows them in the list
     */
    private void showProfiles(ProfileListResponse[] profiles) {
        // An empty or null array leaves the list untouched.
        if (!ListUtils.isEmpty(profiles)) {
            sortProfiles(selectedProfileId, profiles);
            ProfileChooserAdapter adapter = new ProfileChooserAdapter(this, profiles);
            viewHolder.getListView(R.id.lv_profiles).setAdapter(adapter);
            viewHolder.getListView(R.id.lv_profiles).setDividerHeight(0);
        }
    }

    /**
     * Selection continues whether the uid lookup succeeds or fails, so a failed lookup never
     * blocks choosing a profile.
     */
    private void requestUid(final ProfileListResponse profileListResponse) {
        Dao.profile().fetchProfileUid(profileListResponse.getId(), new DataOperationListener<UidResponse, Exception>() {
            @Override
            public void onDataSuccess(UidResponse data) {
                super.onDataSuccess(data);
                // A null response leaves the profile's monitoring fields as they were.
                if (data != null) {
                    applyMonitoringUid(profileListResponse, data);
                }
                onProfileSelected(profileListResponse);
            }

            @Override
            public void onDataError(Exception error) {
                Log.e(TAG, "getUid error= " + error.toString());
                onProfileSelected(profileListResponse);
            }
        });
    }

    private void onProfileSelected(ProfileListResponse selectedProfile) {
        // The MODULE extra decides between module routing and returning only the selected profile.
        Module module = (Module) getIntent().getExtras().get(MODULE);
        if (module != null) {
            dispatchToModule(module, selectedProfile);
        } else {
            returnProfile(selectedProfile);
        }
    }

    private void returnProfile(ProfileListResponse selectedProfile) {
        Intent i = new Intent();
        i.putExtra(ProfileChooserActivity.SELECTED_PROFILE, selectedProfile);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
