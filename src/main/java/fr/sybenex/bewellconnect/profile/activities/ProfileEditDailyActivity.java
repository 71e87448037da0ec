/*
 * Edits how many minutes of a day go to six activity levels, held in a map under fixed string keys
 * with Float minute values. The caller may pass an initial map and a VIEW_MODE flag. In view mode
 * the screen is read-only. Otherwise each row opens a time picker, the running total is shown, and
 * saving is allowed only when the six values add up to exactly 24 hours. The map is then returned
 * as the activity result, and a back press with changes asks for confirmation first.
 */
package fr.sybenex.bewellconnect.profile.activities;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerio.view.util.FontManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.dialogs.TimePickerForDailyActivityDialog;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used for displaying Daily Activity
 *
 */
public class ProfileEditDailyActivity extends BaseMenuActivity implements View.OnClickListener{

    public static final String KEY_DAILY_ACTIVITY = "dailyActivity";
    public static final String VIEW_MODE = "VIEW_MODE";

    /**
     * Read-only mode: taps are ignored, and the save, info and total views are hidden.
     */
    private boolean viewMode;

    private TextView withoutActivityView;
    private TextView sittingPositionView;
    private TextView standingPositionView;
    private TextView lowActivityView;
    private TextView mediumActivityView;
    private TextView highActivityView;

    /**
     * Current minutes per key; starts as a copy of the passed map or as six zeros and is updated
     * by the picker callback.
     */
    private HashMap<String, Float> dailyActivityMap = new HashMap<>();

    @Override
    public void onBackPressed() {
        if (!viewMode) {
            finishOrConfirmUnsavedChanges();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Compares the map passed in against the current edits. When no map was passed, the initial
     * map is empty while the current one holds six zero entries, so the two never match and the
     * dialog is shown.
     */
    private void finishOrConfirmUnsavedChanges() {
        Map<String, Float> initialMap = new HashMap<>();
        if(getIntent().hasExtra(KEY_DAILY_ACTIVITY))
            initialMap.putAll((HashMap<String, Float>) getIntent().getSerializableExtra(KEY_DAILY_ACTIVITY));
        if (!initialMap.equals(dailyActivityMap)) {
            showUnsavedChangesDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void setupListeners() {
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });

        withoutActivityView.setOnClickListener(this);
        sittingPositionView.setOnClickListener(this);
        standingPositionView.setOnClickListener(this);
        lowActivityView.setOnClickListener(this);
        mediumActivityView.setOnClickListener(this);
        highActivityView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_edit_daily_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        withoutActivityView = (TextView) viewHolder.get(R.id.sp_without_activity);
        sittingPositionView = (TextView) viewHolder.get(R.id.sp_sitting_position);
        standingPositionView = (TextView) viewHolder.get(R.id.sp_standing_position);
        lowActivityView = (TextView) viewHolder.get(R.id.sp_low_activity);
        mediumActivityView = (TextView) viewHolder.get(R.id.sp_medium_activity);
        highActivityView = (TextView) viewHolder.get(R.id.sp_high_activity);
    }

    @Override
    protected void initData() {
        super.initData();

        PageHeaders.newPageHeader(this, getString(R.string.profile_daily_activity), R.color.profile_color)
                .removeElevation()
                .hideMenuButton()
                .build();

        lockDrawer();

        // Must be read before populateValues, since showValue uses it to decide whether to strip
        // drawables.
        viewMode = getIntent().getBooleanExtra(ProfileEditDailyActivity.VIEW_MODE, false);
        if (viewMode) {
            findViewById(R.id.tv_save).setVisibility(View.GONE);
            findViewById(R.id.txt_info).setVisibility(View.GONE);
            findViewById(R.id.lay_total_time).setVisibility(View.GONE);
        }

        populateValues();
        if (!viewMode) {
            updateTotalTime();
        }
    }

    /**
     * Keys that are missing count as 0, and Float values are truncated by intValue. Example: 480 +
     * 600 + 360 with the rest 0 gives 1440, the only total that validateAndSave accepts.
     */
    private int computeTotalMinutes() {
        int total = 0;
        String[] keys = new String[]{"withoutActivity", "sittingPosition", "standingPosition",
                "lowActivity", "mediumActivity", "highActivity"};
        for (String key : keys) {
            total = total + (dailyActivityMap.containsKey(key) ? dailyActivityMap.get(key).intValue() : 0);
        }
        return total;
    }

    private void saveAndFinish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_DAILY_ACTIVITY, dailyActivityMap);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    private void populateValues() {
        // A passed map must contain all six keys, because each value is unboxed directly below.
        if(getIntent().hasExtra(KEY_DAILY_ACTIVITY)) {
            dailyActivityMap.putAll((HashMap<String, Float>) getIntent().getSerializableExtra(KEY_DAILY_ACTIVITY));
        } else  {
            dailyActivityMap.put("withoutActivity", 0f);
            dailyActivityMap.put("sittingPosition", 0f);
            dailyActivityMap.put("standingPosition", 0f);
            dailyActivityMap.put("lowActivity", 0f);
            dailyActivityMap.put("mediumActivity", 0f);
            dailyActivityMap.put("highActivity", 0f);
        }
        showValue(withoutActivityView, dailyActivityMap.get("withoutActivity").intValue());
        showValue(sittingPositionView, dailyActivityMap.get("sittingPosition").intValue());
        showValue(standingPositionView, dailyActivityMap.get("standingPosition").intValue());
        showValue(lowActivityView, dailyActivityMap.get("lowActivity").intValue());
        showValue(mediumActivityView, dailyActivityMap.get("mediumActivity").intValue());
        showValue(highActivityView, dailyActivityMap.get("highActivity").intValue());
    }

    private void showUnsavedChangesDialog() {
        int radius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.PROFILE);
        builder.setTitleRes(R.string.profile_daily_activity);
        builder.setTextAllCaps(false);
        builder.setMessageRes(R.string.profile_unsaved_changes);
        builder.addStrokeButton(getString(R.string.profile_yes));
        builder.addButton(getString(R.string.profile_no));
        builder.setButtonAllCaps(false);
        builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
        builder.setCornerRadius(radius);
        builder.setButtonCornerRadius(radius);
        // Only which == 0 finishes, discarding edits; any other choice leaves the screen open with
        // edits kept.
        builder.setClickListener((fragment, which) -> {
            if (which == 0) {
                finish();
            }
        });
        builder.create().show(this);
    }

    private void updateTotalTime() {
        int total = computeTotalMinutes();
        viewHolder.getTextView(R.id.txt_total_time).setText(TimePickerForDailyActivityDialog.getFormattedValue(total));
    }

    /**
     * Needs exactly 24 * 60 = 1440 minutes. Example: 1400 shows the "less than" message, 1500
     * shows the "more than" message, and only 1440 saves.
     */
    private void validateAndSave() {
        int totalMinutes = computeTotalMinutes();
        if (totalMinutes != 24 * 60) {
            showTotalTimeError(totalMinutes < 24 * 60);
        } else {
            saveAndFinish();
        }
    }

    private void showValue(TextView tv, int value) {
        // Font index 5 from FontManager at 17sp, applied on every display so all rows look the
        // same.
        tv.setTypeface(FontManager.getFontManager(this).getTypeface(5));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setText(TimePickerForDailyActivityDialog.getFormattedValue(value));
        // Compound drawables are cleared in view mode, where onClick ignores taps.
        if (viewMode) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void editActivityTime(TextView tv, int minutes, String key) {
        TimePickerForDailyActivityDialog dialog = new TimePickerForDailyActivityDialog();
        dialog.setInitialTime(minutes);
        // The callback updates the visible text, stores the value as a Float to match the map's
        // type, and refreshes the total.
        dialog.setTimeListener((time, timeString) -> {
            tv.setText(timeString);
            dailyActivityMap.put(key, (float) time);
            updateTotalTime();
        });
        dialog.show(this);
    }

    private void showTotalTimeError(boolean lessThan) {
        int radius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.PROFILE);
        builder.setTitleRes(R.string.profile_daily_activity);
        builder.setTextAllCaps(false);
        builder.setMessageRes(lessThan ? R.string.profile_total_time_less_than : R.string.profile_total_time_more_than);
        builder.addButton(getString(R.string.profile_ok));
        builder.setButtonAllCaps(false);
        builder.setCornerRadius(radius);
        builder.setButtonCornerRadius(radius);
        builder.create().show(this);
    }


    @Override
    public void onClick(View v) {
        if (viewMode) return;
        String key = null;
        switch (v.getId()) {
            case R.id.sp_without_activity:
                key = "withoutActivity";
                break;
            case R.id.sp_sitting_position:
                key = "sittingPosition";
                break;
            case R.id.sp_standing_position:
                key = "standingPosition";
                break;
            case R.id.sp_low_activity:
                key = "lowActivity";
                break;
            case R.id.sp_medium_activity:
                key = "mediumActivity";
                break;
            case R.id.sp_high_activity:
                key = "highActivity";
                break;
        }
        // Starts the picker at the key's current value, or 0 if the key is not in the map.
        int minutes = dailyActivityMap.containsKey(key) ? dailyActivityMap.get(key).intValue() : 0;
        editActivityTime((TextView) v, minutes, key);
    }
}
