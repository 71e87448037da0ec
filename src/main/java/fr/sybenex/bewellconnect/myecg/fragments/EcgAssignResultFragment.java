/*
 * Lets the user add notes to a finished ECG recording, pick a profile and upload it.
 * onCreateFinished loads the pending measurement from the local ECG store and shows its pulse and
 * today's date. The assign button opens the profile chooser, and onActivityResult stores the
 * chosen profile and calls sendMeasurement, which flattens the sample packets to bytes and hands
 * everything to EcgUploader. The uploader reports back through onSuccess or onError, which hide
 * the progress views and re-enable the button. The measurement field is the shared state, so
 * onCreateFinished must run before any chooser result arrives.
 */
package fr.sybenex.bewellconnect.myecg.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ecg.upload.EcgUploader;
import fr.sybenex.bewellconnect.ecg.upload.UploadCallback;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;
import fr.sybenex.bewellconnect.myecg.data.assign.EcgMeasurementData;
import fr.sybenex.bewellconnect.myecg.holders.GoToCurrentDayAndRefreshHistoryEvent;
import fr.sybenex.bewellconnect.myoxy.info.PulseInfoActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.util.Date;
import java.util.List;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public class EcgAssignResultFragment extends BaseFragment implements UploadCallback {

    public static final String TAG = "EcgAssignResultFragment";

    /**
     * The LengthFilter in setupNotesInput enforces this cap, and the text watcher shows its
     * warning when the notes reach exactly this length.
     */
    private static final int MAX_NOTES_LENGTH = 140;

    /**
     * Pulse sent when none was measured. The screen still shows "--" because the label is set
     * before this value replaces NO_PULSE.
     */
    private static final int DEFAULT_PULSE = 0;

    private EcgMeasurementData measurement;

    /**
     * Created in onCreateFinished with this fragment as its UploadCallback, so upload results come
     * back to onSuccess and onError.
     */
    private EcgUploader assignPresenter;

    private void openPulseInfo() {
        Intent i = new Intent(getActivity(), PulseInfoActivity.class);
        // Passes the ECG module value under MODULE_COLOR_KEY for the info screen to read.
        i.putExtra("MODULE_COLOR_KEY", fr.sybenex.bewellconnect.dashboard.controllers.modules.Module.ECG);
        startActivity(i);
    }

    private void showProgress() {
        views.getTextView(R.id.txt_progress).setVisibility(View.VISIBLE);
        views.get(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        views.getTextView(R.id.txt_progress).setVisibility(View.GONE);
        views.get(R.id.progressBar).setVisibility(View.GONE);
    }

    private void setProgressText(int resId) {
        views.getTextView(R.id.txt_progress).setText(resId);
    }

    /**
     * Joins the wave bytes of every packet, in list order, into one array sized for 51 bytes per
     * packet. For example, 3 packets give a 153-byte array. Packets shorter than 51 bytes leave
     * zero bytes at the end of the array rather than gaps between packets.
     */
    private byte[] toSampleBytes(List<ECGRealTimeData> samples) {
        byte[] rcvData = new byte[samples.size() * 51]; // room for 51 wave bytes per packet

        int rcvDataIndex = 0;
        for (ECGRealTimeData sample : samples) {
            for (int i = 0; i < sample.getWaveData().length; i++) {
                rcvData[rcvDataIndex] = sample.getWaveData()[i];
                rcvDataIndex++;
            }
        }

        return rcvData;
    }

    public static EcgAssignResultFragment newInstance() {
        return new EcgAssignResultFragment();
    }

    @Override
    public void onError() {
        Toast.makeText(getActivity(), R.string.myecg_measurement_sent_failed, Toast.LENGTH_SHORT).show();
        hideProgress();
        enableAssignButton();
    }

    private void disableAssignButton() {
        views.getButton(R.id.btn_assign_to).setEnabled(false);
        ViewCompat.animate(views.getButton(R.id.btn_assign_to)).alpha(0.5f).start();
    }

    private void enableAssignButton() {
        views.getButton(R.id.btn_assign_to).setEnabled(true);
        ViewCompat.animate(views.getButton(R.id.btn_assign_to)).alpha(1).start();
    }

    /**
     * Runs only after a profile has been chosen. The color category comes from the chosen
     * profile's heart-rate goals and the pulse, which is 0 when none was measured, and is sent as
     * its lowercase enum name.
     */
    private void sendMeasurement() {
        showProgress();

        setProgressText(R.string.myecg_info_send_data_to_server);

        HeartRateGoals cardio = new HeartRateGoals(measurement.getProfile());
        MeasurementColor measurementColor = cardio.getColor(measurement.getPulse());

        String extraComment = views.getEditText(R.id.edt_notes).getText().toString();
        List<ECGRealTimeData> samples = measurement.getSamples();

        // With no samples nothing is uploaded. The screen goes straight back to the realtime page,
        // and the history is asked to jump to today, as after a successful upload.
        if (ListUtils.isEmpty(samples)) {
            hideProgress();
            ((EcgMainActivity) getActivity()).showRealtimePage();
            BusProvider.getBus().post(new GoToCurrentDayAndRefreshHistoryEvent());
            enableAssignButton();
            return;
        }

        byte[] rcvData = toSampleBytes(samples);

        // Argument order: profile id and monitoring key, mode, capture time, color, pulse, then
        // the notes field text followed by the stored comment and stored extra comment, then the
        // sample bytes.
        assignPresenter.upload(measurement.getProfile().getId(), measurement.getProfile().getMonitoringKey(),
                measurement.getMode(), measurement.getMeasureTime(), measurementColor.name().toLowerCase(),
                measurement.getPulse(), extraComment, measurement.getComment(), measurement.getExtraComment(),
                rcvData);
    }

    private void showDate() {
        views.getTextView(R.id.tv_date).setText(DateUtils2.getOficialDateFormat(new Date(System.currentTimeMillis())));
    }

    private void setupNotesInput() {
        Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Semibold.ttf");
        views.getEditText(R.id.edt_notes).setTypeface(roboto);

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(MAX_NOTES_LENGTH);
        views.getEditText(R.id.edt_notes).setFilters(FilterArray);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        assignPresenter = new EcgUploader(this);

        // Pan mode moves the window so the focused notes field stays in view when the keyboard
        // opens, instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The measurement comes from the local ECG store, not from fragment arguments, so it is
        // whatever state that store holds when the screen is created.
        measurement = Dao.ecg().localDao().getState();

        // The pulse label is filled before the default pulse is applied, so a missing pulse shows
        // "--" rather than 0.
        views.getTextView(R.id.tv_bpm_lable).setText(getString(R.string.unit_bpm).toLowerCase());
        views.getTextView(R.id.tv_bpm).setText(measurement.hasPulse() ? (measurement.getPulse() + "") : "--");

        if (!measurement.hasPulse()) {
            measurement.setPulse(DEFAULT_PULSE);
        }

        showDate();
        setupNotesInput();
        views.getEditText(R.id.edt_notes).setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public void onSuccess() {
        // Tracks the upload under the profile the measurement was assigned to.
        MixpanelTracker.getInstance().trackProfileEvent("MEASURE_DEVICE_MYECG", measurement.getProfile().getId());
        hideProgress();

        // The screen returns to the realtime page only when hosted by EcgMainActivity. The toast
        // needs only a live activity.
        if (getActivity() instanceof EcgMainActivity) {
            ((EcgMainActivity) getActivity()).showRealtimePage();
            BusProvider.getBus().post(new GoToCurrentDayAndRefreshHistoryEvent());
            enableAssignButton();
        }

        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.myecg_measurement_sent_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        views.getImageView(R.id.btn_info).setOnClickListener(view -> openPulseInfo());

        views.get(R.id.btn_assign_to).setOnClickListener(view -> {
            ProfileChooserActivity.showActivity(getActivity(), this, Module.ECG);
            // Re-enabled in onSuccess, onError, on a cancelled chooser and in the empty-samples branch of sendMeasurement.
            disableAssignButton();
        });

        views.getEditText(R.id.edt_notes).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checking for equality is enough because the length filter stops input at
                // MAX_NOTES_LENGTH. The warning appears at the limit and clears once any character
                // is removed.
                if (s.length() == MAX_NOTES_LENGTH) {
                    views.getEditText(R.id.edt_notes).setError(getResources().getString(R.string.myecg_characters_lenght, String.valueOf(MAX_NOTES_LENGTH)));
                } else {
                    views.getEditText(R.id.edt_notes).setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This button lives in the host activity's layout, not the fragment's, so it is looked up
        // through the activity. It opens the home screen.
        getActivity().findViewById(R.id.img_btn_left).setOnClickListener(view
                -> HomeActivity.open(getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12 with RESULT_OK carries a selected profile here. A cancelled chooser
        // re-enables the assign button.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // The profile arrives as a Serializable extra under "selected_profile". If that extra
            // is missing, nothing is sent.
            ProfileListResponse profile = (ProfileListResponse) data.getSerializableExtra("selected_profile");
            if (profile != null) {
                measurement.setProfile(profile);
                sendMeasurement();
            }
        } else if (requestCode == 12) {
            enableAssignButton();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myecg_assign_result_fragment;
    }
}
