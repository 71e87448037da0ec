/*
 * A details screen for one ECG measurement synced from a device, passed in the intent. initData
 * copies the sync data, builds an upload record from it, shows its date, starts waveform playback
 * and limits the notes field. Assigning stops playback and opens the profile chooser. The chosen
 * profile comes back in onActivityResult and triggers the upload. The notes, heart-rate goal color
 * and waveform go through the uploader, whose onSuccess and onError callbacks close the progress
 * dialog. Success and confirmed deletion both mark the stored sync entry as synced and finish with
 * RESULT_OK.
 */
package fr.sybenex.bewellconnect.myecg.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.otto.Bus;

import com.dralerio.utils.IntentUtil;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ecg.upload.UploadCallback;
import fr.sybenex.bewellconnect.ecg.upload.EcgUploader;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.myecg.data.assign.EcgMeasurementData;
import fr.sybenex.bewellconnect.myecg.holders.ECGSyncData;
import fr.sybenex.bewellconnect.myecg.views.EcgChartView;
import fr.sybenex.bewellconnect.myoxy.info.PulseInfoActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.dao.EcgDao;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.ecg.playback.EcgPlaybackController;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

import static fr.sybenex.bewellconnect.dashboard.controllers.modules.Module.ECG;

public class EcgMeasurementDetailsActivity extends BaseMenuActivity implements fr.sybenex.bewellconnect.mytensio.fragments.BusProvider, UploadCallback {

    private static final String TAG = "EcgMeasurementDetails";
    /**
     * The notes limit, enforced by the input filter and flagged by the text watcher when reached.
     */
    private static final int MAX_NOTES_LENGHT = 140;
    private EcgUploader sender;
    private ECGSyncData syncData;

    private Bus busHolder;

    protected LoadingDialog loadingDialog;

    private Typeface typeface;

    private EcgMeasurementData recordBuilder;

    private EcgPlaybackController playbackController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg_measurement_details;
    }

    /**
     * Builds the record that sendMeasurement uploads: one sample carrying the heart rate and wave
     * data, the sync timestamp as measure time, the heart rate as pulse, and the device MAC and
     * model in the two comment fields.
     */
    private void sendMeasurementData() {

        recordBuilder = new EcgMeasurementData();
        recordBuilder.setMode("Connected Device");
        List<ECGRealTimeData> samples = new ArrayList<>();
        ECGRealTimeData dataSample = new ECGRealTimeData();
        dataSample.setHeartRate(syncData.getHeartRate());
        dataSample.setWaveData(syncData.getWaveData());
        samples.add(dataSample);
        recordBuilder.setSamples(samples);
        recordBuilder.setMeasureTime(syncData.getTimestamp());
        recordBuilder.setPulse(syncData.getHeartRate());
        recordBuilder.setComment(syncData.getDeviceMac());
        recordBuilder.setExtraComment(syncData.getDeviceModel());
    }

    @Override
    protected void initData() {
        super.initData();
        sender = new EcgUploader(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        busHolder = BusProvider.getBus();
        busHolder.register(this);

        PageHeaders.newPageHeader(ECG, this, R.string.myecg_measurement_details)
                .hideMenuButton()
                .build();

        // The local syncData shadows the field. The field receives a copy, and the MAC and model
        // are set on it explicitly from the intent's object.
        ECGSyncData syncData = IntentUtil.getData(getIntent(), ECGSyncData.class);
        this.syncData = new ECGSyncData(syncData);
        this.syncData.setDeviceMac(syncData.getDeviceMac());
        this.syncData.setDeviceModel(syncData.getDeviceModel());

        // The record must exist before the assign button is used, because that handler reads its
        // first sample.
        sendMeasurementData();

        viewHolder.getTextView(R.id.tv_date).setText(DateUtils2.getOficialDateFormat(new Date(this.syncData.getTimestamp())));
        startPlayback();
        setupNotesField();
    }

    private void saveSyncedData() {
        // Every stored entry whose timestamp equals this measurement's is marked synced, and then
        // the whole list is saved back.
        ArrayList<ECGSyncData> syncDataHolderList = ((EcgDao)Dao.ecg().localDao()).getSyncData();
        for (ECGSyncData dataHolder : syncDataHolderList) {
            if (dataHolder.getTimestamp() == syncData.getTimestamp()) {
                dataHolder.setSynced(true);
            }
        }
        ((EcgDao)Dao.ecg().localDao()).saveSyncData(syncDataHolderList);

        setResult(RESULT_OK);
        finish();
    }

    private void setupNotesField() {
        typeface = Typeface.createFromAsset(this.getAssets(), "OpenSans-Semibold.ttf");
        viewHolder.getEditText(R.id.edt_notes).setTypeface(typeface);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(MAX_NOTES_LENGHT);
        viewHolder.getEditText(R.id.edt_notes).setFilters(fArray);
    }

    private void startPlayback() {
        // Binds a new playback controller to the chart, chronometer and play button.
        playbackController = new EcgPlaybackController((EcgChartView) viewHolder.get(R.id.chartView),
                                                      (Chronometer) viewHolder.get(R.id.chronometer),
                                                      (ImageView) viewHolder.get(R.id.btn_play));
        // Each stop rebuilds a fresh controller, so playback starts over on the same views.
        playbackController.setStopListener(() -> startPlayback());
        playbackController.setSyncData(syncData);
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        viewHolder.get(R.id.btn_info).setOnClickListener(view -> openPulseInfo());

        viewHolder.getEditText(R.id.edt_notes).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The length filter stops input at 140, so reaching exactly 140 is the only case
                // that shows the limit error.
                if (charSequence.length() == MAX_NOTES_LENGHT) {
                    viewHolder.getEditText(R.id.edt_notes).setError(getResources().getString(R.string.myecg_characters_lenght, MAX_NOTES_LENGHT));
                } else {
                    viewHolder.getEditText(R.id.edt_notes).setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        viewHolder.get(R.id.btn_assign_to).setOnClickListener(view -> {
            if (playbackController != null) {
                playbackController.stop();
            }
            // A record without wave data is not assignable and only gets a toast.
            if (((ECGRealTimeData) recordBuilder.getSamples().get(0)).getWaveData() == null) {
                Toast.makeText(EcgMeasurementDetailsActivity.this, getResources().getString(R.string.myecg_measurement_empty), Toast.LENGTH_SHORT).show();
            } else {
                ProfileChooserActivity.showActivity(EcgMeasurementDetailsActivity.this, ECG);
            }
        });

        viewHolder.get(R.id.btn_delete).setOnClickListener(view -> {
            if (playbackController != null) {
                playbackController.stop();
            }

            String title = getString(R.string.myecg_delete_measurement);
            BaseRoundDialog.Builder dialog = new BaseRoundDialog.Builder(EcgMeasurementDetailsActivity.this, ECG.color);
            dialog.setTitle(title);
            dialog.setMessage(getString(R.string.myecg_delete_measurement_confirmation));
            dialog.addButton(getString(R.string.myecg_yes));
            dialog.addButton(getString(R.string.myecg_no));
            dialog.setClickListener((dialogFragment, i) -> {
                // Button 0 is "yes". Confirming deletion marks the measurement as synced locally
                // and closes the screen.
                if (i == 0) {
                    saveSyncedData();
                }
            });
            dialog.create().show(EcgMeasurementDetailsActivity.this);
        });

        // let the notes field scroll instead of its scrolling parent
        viewHolder.getTextView(R.id.edt_notes).setOnTouchListener((view, motionEvent) -> {
                if (view.getId() == R.id.edt_notes) {
                    // Blocks the parent from taking the gesture until the finger lifts, so the
                    // notes field can scroll itself.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent()
                                    .requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false lets the field still handle the touch.
                return false;
            }
        );
    }

    /**
     * Stores the typed notes on the sync data and uploads the record for the assigned profile. It
     * needs onActivityResult to have set the profile, since the goal color and IDs come from it.
     */
    public void sendMeasurement() {
        String notes = viewHolder.getEditText(R.id.edt_notes).getText().toString();
        syncData.setNotes(notes);
        HeartRateGoals goals = new HeartRateGoals(recordBuilder.getProfile());
        // The pulse is classified against the assigned profile's goals. The color name goes up in
        // lower case.
        MeasurementColor color = goals.getColor(recordBuilder.getPulse());
        sender.upload(
                recordBuilder.getProfile().getId(),
                recordBuilder.getProfile().getMonitoringKey(),
                recordBuilder.getMode(),
                recordBuilder.getMeasureTime(),
                color.name().toLowerCase(),
                recordBuilder.getPulse(),
                notes,
                recordBuilder.getComment(),
                recordBuilder.getExtraComment(),
                ((ECGRealTimeData) recordBuilder.getSamples().get(0)).getWaveData()
        );
    }

    @Override
    public void onError() {
        Toast.makeText(EcgMeasurementDetailsActivity.this, R.string.myecg_measurement_sent_failed, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12 with RESULT_OK and a non-null selected_profile extra starts an
        // upload.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                ProfileListResponse profile = (ProfileListResponse) data.getSerializableExtra("selected_profile");
                if (profile != null) {
                    recordBuilder.setProfile(profile);
                    sendMeasurement();
                    showProgressDialog();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The bus is unregistered only if initData registered it.
        super.onDestroy();
        if (busHolder != null)
            busHolder.unregister(this);
    }

    @Override
    public void onSuccess() {
        // Tracks the assignment for the profile, then marks the entry synced and finishes before
        // the success toast.
        MixpanelTracker.getInstance().trackProfileEvent("MYECG_ASSIGN", recordBuilder.getProfile().getId());
        dismissProgressDialog();
        saveSyncedData();
        Toast.makeText(EcgMeasurementDetailsActivity.this, R.string.myecg_measurement_sent_successfully, Toast.LENGTH_SHORT).show();
    }

    private void openPulseInfo() {
        Intent intent = new Intent(this, PulseInfoActivity.class);
        intent.putExtra("MODULE_COLOR_KEY", Module.ECG);
        startActivity(intent);
    }

    private void showProgressDialog() {
        loadingDialog = LoadingDialog.show(this, null, false);
    }

    private void dismissProgressDialog() {
        // Safe to call when no dialog was shown or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public Bus getBus() {
        // Returns the bus registered in initData, or null before that.
        return busHolder;
    }
}
