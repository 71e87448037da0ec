/*
 * Shows one blood-pressure result: the systolic, diastolic and pulse values, the date, a
 * background tinted by the worse of the two pressure colours, a heart icon tinted by the pulse
 * colour, and an irregular-beat marker. initData takes its data from one of three sources in the
 * launching Intent: a stored TensioMeasurement (history mode), a single-measurement list, or a
 * measurement list plus a ready-made Bpm average. Outside history mode, the assign button sends
 * the individual measurements to ProfileChooserActivity. When that returns OK, onActivityResult
 * hands the returned list and profile to TensioManualDataSaver, which is built with this activity.
 * onSuccess and onFailure, the TensioAddManualDataCallback methods, both lead back to
 * TensioMainActivity.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dralerio.ui.PageHeader;
import com.dralerio.utils.IntentUtil;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.bloodpressure.BloodPressureGoal;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.mytensio.addmanualdata.TensioAddManualDataCallback;
import fr.sybenex.bewellconnect.mytensio.addmanualdata.TensioManualDataSaver;
import fr.sybenex.bewellconnect.mytensio.ble.Bpm;
import fr.sybenex.bewellconnect.mytensio.data.IndividualMeasurements;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurement;
import fr.sybenex.bewellconnect.mytensio.dialogs.MessageDialogHelper;
import fr.sybenex.bewellconnect.mytensio.info.MyTensioInfoActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class BloodPressureResultActivity extends BaseMenuActivity implements TensioAddManualDataCallback {

    /**
     * Intent extra keys read by initData; callers must use these exact constants to have their
     * data picked up.
     */
    public static final String DEVICE_MODEL_KEY = "DEVICE_MODEL_KEY";
    public static final String SINGLE_MEASUREMENTS_KEY = "SINGLE_MEASUREMENTS_KEY";
    public static final String INDIVIDUAL_MEASUREMENTS_KEY = "INDIVIDUAL_MEASUREMENTS_KEY";
    public static final String BPM_AVERAGE_KEY = "BPM_AVERAGE_KEY";
    public static final String DEVICE_MAC_KEY = "DEVICE_MAC_KEY";
    /**
     * Request code matched in onActivityResult to recognise the profile chooser's answer.
     */
    private static final int REQ_CODE_SAVE_MEASUREMENT = 127;
    /**
     * True only when the launching Intent carried a TensioMeasurement; it switches the screen to
     * read-only history mode.
     */
    private boolean fromHistory = false;
    @Nullable
    private TensioMeasurement tensioMeasurement;
    /**
     * Computed at the end of initData; stays null when initData returns early because no Bpm was
     * found.
     */
    private MeasurementColor heartColor;
    private MeasurementColor worstColor;
    @Nullable
    private ProfileListResponse selectedProfile;
    private TensioManualDataSaver dataSaver;
    private String deviceMac;
    private String deviceModel;
    /**
     * Only becomes true when SINGLE_MEASUREMENTS_KEY is present and true; it selects the "SINGLE"
     * or "MAM" tag used when saving.
     */
    private boolean singleMeasurement;

    @Nullable
    private Bpm bpm;

    @Nullable
    private IndividualMeasurements[] individualMeasurements;

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_blood_presure_result_activity;
    }

    @Override
    protected void setupListeners() {
        // The help button opens a dialog whose message resource is rendered as HTML.
        viewHolder.get(R.id.img_btn_mam_question).setOnClickListener(view -> {
            MessageDialogHelper.DialogBuilder dialog = new MessageDialogHelper.DialogBuilder(this);
            dialog.setMessageRes(R.string.tensio_mam_average);
            dialog.setTitleRes(R.string.tensio_mam_average_dialog_message);
            dialog.setHtmlMessage(true);
            dialog.show();
        });
        viewHolder.get(R.id.img_btn_heart_ratee).setOnClickListener(view -> {
            startActivity(new Intent(BloodPressureResultActivity.this,
                    MyTensioInfoActivity.class));
        });
        // Packs the current profile colour, the module, the measurements as an ArrayList and the
        // device MAC and model into the chooser Intent; the answer comes back under
        // REQ_CODE_SAVE_MEASUREMENT.
        viewHolder.get(R.id.btn_assign_to).setOnClickListener(view -> {
            int colorId = ProfileChooserActivity.getColorId(BloodPressureResultActivity.this);
            ArrayList<IndividualMeasurements> arrayList = new ArrayList<>(Arrays.asList(individualMeasurements));
            Intent intent = new Intent(BloodPressureResultActivity.this, ProfileChooserActivity.class);
            intent.putExtra("color", colorId);
            intent.putExtra("MODULE", fr.sybenex.bewellconnect.dashboard.controllers.modules.Module.TENSIO);
            intent.putExtra("data", arrayList);
            intent.putExtra("DEVICE_MAC", deviceMac);
            intent.putExtra("DEVICE_MODEL", deviceModel);
            startActivityForResult(intent, REQ_CODE_SAVE_MEASUREMENT);
        });
    }

    @Override
    protected void initData() {
        PageHeader.PageHeaderBuilder pageHeader = PageHeaders.newPageHeaderWithCurrentProfile(Module.TENSIO, this);

        viewHolder.getTextView(R.id.txt_mam_average).setText(Html.fromHtml(getString(R.string.tensio_result_mam_average)));

        // Whether this read finds a measurement decides history mode for the rest of initData.
        tensioMeasurement = IntentUtil.getData(getIntent(), TensioMeasurement.class);
        fromHistory = tensioMeasurement != null;
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // getBoolean returns false for a missing key, so singleMeasurement keeps its default
            // false unless the caller explicitly passed true.
            if (extras.getBoolean(SINGLE_MEASUREMENTS_KEY)) {
                singleMeasurement = extras.getBoolean(SINGLE_MEASUREMENTS_KEY);
            }
        }
        dataSaver = new TensioManualDataSaver(this);

        // The menu button is hidden on the builder, so this has to happen before
        // pageHeader.build() below.
        if (fromHistory) {
            pageHeader.hideMenuButton();
            lockDrawer();
            viewHolder.getLinearLayout(R.id.lay_mam).setVisibility(View.INVISIBLE);
        }

        pageHeader.build();

        // Source order: a stored measurement wins, then a single-measurement list, then a list
        // with a precomputed average; with no extras at all bpm stays null.
        if (tensioMeasurement != null) {
            bpm = Bpm.convert(tensioMeasurement);
            deviceMac = tensioMeasurement.getDeviceMac();
            deviceModel = tensioMeasurement.getDeviceModel();
        } else if (singleMeasurement) {
            if (extras != null) {
                viewHolder.getLinearLayout(R.id.lay_mam).setVisibility(View.INVISIBLE);
                deviceMac = extras.getString(DEVICE_MAC_KEY);
                deviceModel = extras.getString(DEVICE_MODEL_KEY);
                ArrayList array = (ArrayList) extras.getSerializable(INDIVIDUAL_MEASUREMENTS_KEY);
                // Passing a presized typed array makes toArray fill and return an
                // IndividualMeasurements[]; a list of 3 items gives an array of length 3.
                individualMeasurements = new IndividualMeasurements[array.size()];
                individualMeasurements = (IndividualMeasurements[]) array.toArray(individualMeasurements);
                // Only the first entry is shown. Its inner entries are read by position: 0
                // systolic, 1 diastolic, 2 pulse, and the pulse entry's regularHeartBeat flag is
                // inverted into irregular. Casting to int drops any fraction, so 128.7 displays as
                // 128.
                if (individualMeasurements.length > 0) {
                    int systolic = (int) individualMeasurements[0].tensioMeasurements[0].value;
                    int diastolic = (int) individualMeasurements[0].tensioMeasurements[1].value;
                    int pulse = (int) individualMeasurements[0].tensioMeasurements[2].value;
                    boolean irregular = !individualMeasurements[0].tensioMeasurements[2].regularHeartBeat;
                    bpm = new Bpm(systolic, diastolic, pulse, irregular);
                }
            }
        } else if (extras != null) {
            ArrayList array = (ArrayList) extras.getSerializable(INDIVIDUAL_MEASUREMENTS_KEY);
            individualMeasurements = new IndividualMeasurements[array.size()];
            individualMeasurements = (IndividualMeasurements[]) array.toArray(individualMeasurements);
            bpm = (Bpm) extras.getSerializable(BPM_AVERAGE_KEY);
            deviceMac = extras.getString(DEVICE_MAC_KEY);
            deviceModel = extras.getString(DEVICE_MODEL_KEY);
        }

        // Without a Bpm the screen keeps its layout defaults, and heartColor and worstColor stay
        // null.
        if (bpm == null) return;

        // History mode shows the stored measurement time; a fresh result shows the current time.
        String date = DateUtils2.getOficialDateFormat(fromHistory ? tensioMeasurement.getTime() : Calendar.getInstance().getTime());
        viewHolder.getTextView(R.id.txt_date).setText(date);

        viewHolder.getTextView(R.id.txt_systolic).setText(String.valueOf(bpm.systolic));
        viewHolder.getTextView(R.id.txt_diastolic).setText(String.valueOf(bpm.diastolic));
        viewHolder.getTextView(R.id.txt_pulse).setText(String.valueOf(bpm.pulse));
        viewHolder.getTextView(R.id.txt_pulse_unit).setText(getString(R.string.unit_bpm).toLowerCase());
        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
        // between regular and irregular results.
        viewHolder.getImageView(R.id.lay_lower_left).setVisibility(bpm.irregular ? View.VISIBLE : View.INVISIBLE);

        MeasurementColor systolicColor;
        MeasurementColor diastolicColor;
        // History mode uses the grading carried on the stored measurement; a new result is graded
        // against the current profile's blood-pressure goal.
        if (fromHistory) {
            systolicColor = MeasurementColor.from(tensioMeasurement.getSBP().getBwGrading());
            diastolicColor = MeasurementColor.from(tensioMeasurement.getDBP().getBwGrading());
        } else {
            systolicColor = new BloodPressureGoal(Dao.profile().getCurrentProfile()).systolicColor(bpm.systolic);
            diastolicColor = new BloodPressureGoal(Dao.profile().getCurrentProfile()).diastolicColor(bpm.diastolic);
        }

        worstColor = MeasurementColor.getWorst(
                systolicColor,
                diastolicColor
        );
        // There is no default case, so a colour other than these three leaves the layout's
        // background unchanged.
        switch (worstColor) {
            case GREEN:
                viewHolder.get(R.id.lay_blood_pressure_values).setBackgroundResource(R.drawable.bkg_blood_presure_values_green);
                break;
            case ORANGE:
                viewHolder.get(R.id.lay_blood_pressure_values).setBackgroundResource(R.drawable.bkg_blood_presure_values_orange);
                break;
            case RED:
                viewHolder.get(R.id.lay_blood_pressure_values).setBackgroundResource(R.drawable.bkg_blood_presure_values_red);
                break;
        }

        // Same split as the pressure colours: the stored grading in history mode, otherwise the
        // pulse graded by HeartRateGoals for the current profile.
        heartColor = fromHistory ? MeasurementColor.from(tensioMeasurement.getHB().getBwGrading()) : new HeartRateGoals(Dao.profile().getCurrentProfile()).getColor(bpm.pulse);
        viewHolder.getImageView(R.id.img_heart).setColorFilter(ContextCompat.getColor(this, heartColor.color));

        // Assigning and the Bluetooth icon apply only to new measurements, so both are removed
        // from the layout in history mode.
        viewHolder.get(R.id.btn_assign_to).setVisibility(fromHistory ? View.GONE : View.VISIBLE);
        viewHolder.get(R.id.iv_bluetooth).setVisibility(fromHistory ? View.GONE : View.VISIBLE);
        viewHolder.getTextView(R.id.txt_pulse_text).setText(getString(R.string.general_pulse).toUpperCase());
    }

    @Override
    protected Module getCurrentModule() {
        return Module.TENSIO;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the save request is handled. The profile and measurement list come
        // from the returned Intent, not from this activity's fields, and the local deviceMac and
        // deviceModel shadow the fields of the same name.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_SAVE_MEASUREMENT) {
            selectedProfile = (ProfileListResponse) data.getSerializableExtra("selected_profile");
            ArrayList arrayList = (ArrayList) data.getSerializableExtra("data");
            IndividualMeasurements[] tensioMeasurements = new IndividualMeasurements[arrayList.size()];
            tensioMeasurements = (IndividualMeasurements[]) arrayList.toArray(tensioMeasurements);
            String deviceMac = data.getStringExtra("DEVICE_MAC");
            String deviceModel = data.getStringExtra("DEVICE_MODEL");

            // Measurements and profile id are set on the saver before saveConnectedDevice runs;
            // the tag is "SINGLE" for a single measurement and "MAM" otherwise.
            dataSaver.setMeasurements(tensioMeasurements);
            dataSaver.setProfileId(selectedProfile.getId());
            dataSaver.saveConnectedDevice(singleMeasurement? "SINGLE" : "MAM", deviceMac, deviceModel);
        }
    }

    @Override
    public void onSuccess() {
        // Relies on selectedProfile having been set by onActivityResult before the save reported
        // success.
        MixpanelTracker.getInstance().trackProfileEvent("MEASURE_DEVICE_MYTENSIO", selectedProfile.getId());
        Intent intent = new Intent(BloodPressureResultActivity.this, TensioMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing TensioMainActivity instance, removing
        // the screens above it; change_date carries the current time and redirect is set to true.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("change_date", new Date());
        intent.putExtra("redirect", true);
        startActivity(intent);
    }

    @Override
    public void onFailure() {

        // After a failed save the user sees a short toast and is sent to TensioMainActivity
        // through startActivityClearTask.
        Toast.makeText(BloodPressureResultActivity.this, R.string.general_measurement_sent_failed, Toast.LENGTH_SHORT).show();
        startActivityClearTask(TensioMainActivity.class);
    }
}
