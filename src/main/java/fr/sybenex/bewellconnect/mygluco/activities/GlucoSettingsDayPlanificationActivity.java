/*
 * Edits a profile's glucose day planning. The planning holds a post-prandial duration, five timed
 * moments from waking up to bedtime for each tab of the tab indicator, and a set of special
 * weekdays. initData loads the planning from the Dao without blocking. On success, showDayPlanning
 * fills the text views and the weekday checkboxes. Moment clicks open a time picker, and the
 * picked time is written back into that tab's Moment through the shared pendingMomentIndex. The
 * busy flag, raised by showLoading and cleared by hideLoading, makes every click handler ignore
 * input while a load or save runs. The header validate button posts the whole planning and
 * finishes with RESULT_OK.
 */
package fr.sybenex.bewellconnect.mygluco.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.dralerio.utils.Logs;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;
import fr.sybenex.bewellconnect.mygluco.data.holders.Moment;
import fr.sybenex.bewellconnect.mygluco.dialogs.GlucoDurationPickerDialog;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.ClickThrottle;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GlucoSettingsDayPlanificationActivity extends BaseActivity {

    /**
     * Opens a time picker for one timed moment. It records its index in pendingMomentIndex so that
     * pickerListener knows which Moment and which text view to update when the user confirms.
     */
    private class MomentClickListener implements View.OnClickListener {

        /**
         * Index into dayMoments, from 1 for waking up to 5 for bedtime, matching the cases in
         * pickerListener.onDateTimeSet.
         */
        private int momentIndex;
        private int labelRes;
        /**
         * Each listener has its own throttle, so rapid repeated taps on one field are dropped
         * before any picker is built.
         */
        private ClickThrottle guard = new ClickThrottle();

        public MomentClickListener(int labelRes, int momentIndex) {
            this.labelRes = labelRes;
            this.momentIndex = momentIndex;

        }

        @Override
        public void onClick(View view) {
            if (!this.guard.tryAcquire()) {
                return;
            }
            if (busy) {
                return;
            }
            if (dayPlanning == null) {
                Logs.e("NewTimeClickListener", "onClick() Day planning is null");
                return;
            }

            // Stored before the picker is shown. pickerListener reads it on confirm and resets it
            // to -1 on confirm or cancel.
            pendingMomentIndex = momentIndex;
            // The picker opens on the moment's current time for the tab selected at click time.
            Date date = (dayPlanning.getDayPlan(tabIndicator.getSelectedIndex()).get(dayMoments[momentIndex])).makeDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            DateTimePickerFragment pickerFragment = new DateTimePickerFragment();
            pickerFragment.setListener(pickerListener);
            pickerFragment.setColor(R.color.gluco);
            pickerFragment.applyTimeOptions();
            pickerFragment.applyDisplayOptions();
            pickerFragment.setCalendar(calendar);
            pickerFragment.setTitle(getString(labelRes), R.color.gluco);
            pickerFragment.show(getFragmentManager(), "SUBLIME_PICKER");
        }
    }

    /**
     * Assigned in initComponents and used by pickerListener for its toast.
     */
    private Context activityContext;
    /**
     * Keys into each tab's plan, loaded from R.array.day_moments in initData. Index 0 is the
     * post-prandial duration and indices 1 to 5 are the timed moments.
     */
    private String[] dayMoments;

    private ElvisTabIndicator tabIndicator;
    private ProgressWheel progressWheel;
    private TextView postPrandialView, wakingUpView, breakfastView, lunchView, dinnerView, bedtimeView;

    /**
     * True from showLoading until hideLoading. The save, checkbox, duration and moment handlers
     * all return early while it is set.
     */
    private boolean busy = false;
    /**
     * -1 means no time picker result is expected.
     */
    private int pendingMomentIndex = -1;

    private String profileId;
    /**
     * Null until the first successful load. The handlers check it before reading or changing it.
     */
    private DayPlanning dayPlanning;

    /**
     * Built in setupListeners and handed to the page header in initData.
     */
    private View.OnClickListener saveListener;

    /**
     * Update widgets with the day planning's values
     */
    private void showDayPlanning() {
        // abort() if the day planning is null
        if (dayPlanning == null) {
            return;
        }

        // set default text value
        postPrandialView.setText(dayPlanning.getDayPlan(tabIndicator.getSelectedIndex()).get(dayMoments[0]).getFormatedDuration());
        // Indices 1 to 5 match those given to the MomentClickListener of each view.
        setMomentTimeText(wakingUpView, 1);
        setMomentTimeText(breakfastView, 2);
        setMomentTimeText(lunchView, 3);
        setMomentTimeText(dinnerView, 4);
        setMomentTimeText(bedtimeView, 5);
        updateDayCheckboxes();
    }

    /**
     * Load the day planning from the database
     */
    private void loadDayPlanning() {
        // show loading
        showLoading();

        // get day planning from dao
        Dao.gluco().getDayPlan(profileId, new DataOperationListener<DayPlanning, Exception>() {
            @Override
            public void onDataSuccess(DayPlanning data) {
                hideLoading();
                // Assigned before showDayPlanning, which does nothing while the planning is null.
                dayPlanning = data;
                showDayPlanning();
            }

            @Override
            public void onDataError(Exception data) {
                // On failure dayPlanning keeps its previous value, which is null on the first
                // load, so the null-checking handlers stay inert.
                Toast.makeText(GlucoSettingsDayPlanificationActivity.this, R.string.general_error_occurred, Toast.LENGTH_LONG).show();
                hideLoading();
            }
        });
    }

    private void savePlanning() {
        // show loading
        showLoading();

        // Edits from pickers, the duration dialog and checkboxes only live in memory until this
        // call sends the whole planning.
        Dao.gluco().postDayPlan(dayPlanning, new DataOperationListener<DayPlanning, Exception>() {
            @Override
            public void onDataSuccess(DayPlanning data) {
                hideLoading();
                // The caller is told the planning changed, and the activity closes only after a
                // successful save.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onDataError(Exception data) {
                // The activity stays open and busy is cleared, so the user can press save again.
                Toast.makeText(GlucoSettingsDayPlanificationActivity.this, R.string.general_error_occurred, Toast.LENGTH_LONG).show();
                hideLoading();
            }
        });
    }

    /**
     * Set default values, show dates
     */
    private void updateDayCheckboxes() {
        // Each checkbox label is the short weekday name of the matching date in the current week.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        // Setting DAY_OF_WEEK to the first day of a Monday-first week moves to this week's Monday.
        // Each following add of one day steps forward, so the seven labels run Monday to Sunday as
        // short weekday names in the default locale.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());

        viewHolder.getCheckedTextView(R.id.ck_mon).setText(sdf.format(c.getTime()));
        // Relies on dayPlanning being non-null. The only caller, showDayPlanning, checks it first.
        viewHolder.getCheckedTextView(R.id.ck_mon).setChecked(dayPlanning.isDaySpecial(Calendar.MONDAY));

        c.add(Calendar.DAY_OF_WEEK, 1);
        viewHolder.getCheckedTextView(R.id.ck_tue).setText(sdf.format(c.getTime()));
        viewHolder.getCheckedTextView(R.id.ck_tue).setChecked(dayPlanning.isDaySpecial(Calendar.TUESDAY));

        c.add(Calendar.DAY_OF_WEEK, 1);
        viewHolder.getCheckedTextView(R.id.ck_wed).setText(sdf.format(c.getTime()));
        viewHolder.getCheckedTextView(R.id.ck_wed).setChecked(dayPlanning.isDaySpecial(Calendar.WEDNESDAY));

        c.add(Calendar.DAY_OF_WEEK, 1);
        viewHolder.getCheckedTextView(R.id.ck_thu).setText(sdf.format(c.getTime()));
        viewHolder.getCheckedTextView(R.id.ck_thu).setChecked(dayPlanning.isDaySpecial(Calendar.THURSDAY));

        c.add(Calendar.DAY_OF_WEEK, 1);
        viewHolder.getCheckedTextView(R.id.ck_fri).setText(sdf.format(c.getTime()));
        viewHolder.getCheckedTextView(R.id.ck_fri).setChecked(dayPlanning.isDaySpecial(Calendar.FRIDAY));

        c.add(Calendar.DAY_OF_WEEK, 1);
        viewHolder.getCheckedTextView(R.id.ck_sat).setText(sdf.format(c.getTime()));
        viewHolder.getCheckedTextView(R.id.ck_sat).setChecked(dayPlanning.isDaySpecial(Calendar.SATURDAY));

        c.add(Calendar.DAY_OF_WEEK, 1);
        viewHolder.getCheckedTextView(R.id.ck_sun).setText(sdf.format(c.getTime()));
        viewHolder.getCheckedTextView(R.id.ck_sun).setChecked(dayPlanning.isDaySpecial(Calendar.SUNDAY));
    }

    /**
     * Show progress wheel
     */
    private void showLoading() {
        // busy is raised together with the wheel so that clicks are blocked for the whole Dao
        // call.
        busy = true;
        progressWheel.setVisibility(View.VISIBLE);
    }

    /**
     * Hide progress wheel
     */
    private void hideLoading() {
        progressWheel.setVisibility(View.GONE);
        busy = false;
    }

    /**
     * Formats the Moment at momentIndex of the currently selected tab with the locale's short time
     * pattern. onDateTimeSet uses the same pattern, so both renderings match.
     */
    private void setMomentTimeText(TextView textView, int momentIndex) {
        Date waking = (dayPlanning.getDayPlan(tabIndicator.getSelectedIndex()).get(dayMoments[momentIndex])).makeDate();
        textView.setText(new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern()).format(waking));
    }

    /**
     * One listener is shared by every moment picker. The target moment comes only from
     * pendingMomentIndex.
     */
    private DateTimePickerFragment.DateTimePickerListener pickerListener = new DateTimePickerFragment.DateTimePickerListener() {
        @Override
        public void onCancelled() {
            // Clearing the index means a cancelled picker leaves no pending target behind.
            pendingMomentIndex = -1;
        }

        @Override
        public void onDismissed() {
            // ignore
        }

        @Override
        public void onDateTimeSet(int selectedYear, int selectedMonth, int selectedDayOfMonth, int selectedHourOfDay, int selectedMinute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String s) {
            // Only hour and minute come from the picker. The year, month and day arguments are
            // ignored, and the other fields keep the current date and time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, selectedHourOfDay);
            calendar.set(Calendar.MINUTE, selectedMinute);
            Date date = calendar.getTime();
            Toast.makeText(activityContext, "Date: " + date, Toast.LENGTH_SHORT).show();
            TextView view = null;
            // Maps the pending index to its text view. Any other index leaves view null, so no
            // text is changed.
            switch (pendingMomentIndex) {
                case 1:
                    view = wakingUpView;
                    break;
                case 2:
                    view = breakfastView;
                    break;
                case 3:
                    view = lunchView;
                    break;
                case 4:
                    view = dinnerView;
                    break;
                case 5:
                    view = bedtimeView;
                    break;
            }
            if (view != null) {
                view.setText(new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern()).format(date));
            }
            // Updates the moment of whichever tab is selected when the time is confirmed, then
            // clears the pending index.
            Moment moment = dayPlanning.getDayPlan(tabIndicator.getSelectedIndex()).get(dayMoments[pendingMomentIndex]);
            moment.setTimeFromDate(date);
            pendingMomentIndex = -1;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.gluco_settings_day_planification;
    }

    @Override
    protected void setupListeners() {
        // Save button
        saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during a load or a save in progress are ignored, so only one postDayPlan
                // runs at a time.
                if (busy) {
                    return;
                }
                savePlanning();
            }
        };

        // special days checkboxes
        View.OnClickListener checkboxListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy) {
                    return;
                }

                // Stays 0 for an unlisted view id. The checkbox then still toggles, but nothing is
                // stored in the planning.
                int day = 0;
                switch (view.getId()) {
                    case R.id.ck_mon:
                        day = Calendar.MONDAY;
                        break;
                    case R.id.ck_tue:
                        day = Calendar.TUESDAY;
                        break;
                    case R.id.ck_wed:
                        day = Calendar.WEDNESDAY;
                        break;
                    case R.id.ck_thu:
                        day = Calendar.THURSDAY;
                        break;
                    case R.id.ck_fri:
                        day = Calendar.FRIDAY;
                        break;
                    case R.id.ck_sat:
                        day = Calendar.SATURDAY;
                        break;
                    case R.id.ck_sun:
                        day = Calendar.SUNDAY;
                        break;
                }

                if (dayPlanning == null) {
                    return;
                }
                CheckedTextView checkBox = (CheckedTextView) view;
                // The state after toggling is what gets stored as the day's special flag.
                checkBox.toggle();
                if (day != 0) {
                    dayPlanning.setSpecialDay(day, checkBox.isChecked());
                }
            }
        };
        viewHolder.getCheckedTextView(R.id.ck_mon).setOnClickListener(checkboxListener);
        viewHolder.getCheckedTextView(R.id.ck_tue).setOnClickListener(checkboxListener);
        viewHolder.getCheckedTextView(R.id.ck_wed).setOnClickListener(checkboxListener);
        viewHolder.getCheckedTextView(R.id.ck_thu).setOnClickListener(checkboxListener);
        viewHolder.getCheckedTextView(R.id.ck_fri).setOnClickListener(checkboxListener);
        viewHolder.getCheckedTextView(R.id.ck_sat).setOnClickListener(checkboxListener);
        viewHolder.getCheckedTextView(R.id.ck_sun).setOnClickListener(checkboxListener);

        // post prandial
        viewHolder.getTextView(R.id.txt_post_prandial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }

                if (dayPlanning == null) {
                    return;
                }
                GlucoDurationPickerDialog dialog = new GlucoDurationPickerDialog();
                dialog.setDurationListener(new GlucoDurationPickerDialog.OnDurationSetListener() {
                    @Override
                    public void onDurationSet(int hours, int minutes) {
                        // Index 0 of dayMoments holds the post-prandial duration, stored as hours
                        // and minutes in a Moment.
                        Moment moment = dayPlanning.getDayPlan(tabIndicator.getSelectedIndex()).get(dayMoments[0]);
                        moment.setTime(hours, minutes);
                        // Chooses the text by which parts are non-zero. For example, 1 h 30 uses
                        // the full format, 0 h 45 the no-hour format and 2 h 0 the no-minute
                        // format. For 0 h 0 the moment is set, but the text is left unchanged.
                        if (hours != 0 && minutes != 0) {
                            viewHolder.getTextView(R.id.txt_post_prandial).setText(getString(R.string.mygluco_duration_format, hours, minutes));
                        } else if (hours == 0 && minutes != 0) {
                            viewHolder.getTextView(R.id.txt_post_prandial).setText(getString(R.string.mygluco_duration_format_no_hour, minutes));

                        } else if (hours != 0) {
                            viewHolder.getTextView(R.id.txt_post_prandial).setText(getString(R.string.mygluco_duration_format_no_min, hours));
                        }
                    }
                });
                dialog.show(GlucoSettingsDayPlanificationActivity.this);
            }
        });

        // waking up
        wakingUpView.setOnClickListener(new MomentClickListener(R.string.mygluco_waking_up, 1));

        // breakfast
        breakfastView.setOnClickListener(new MomentClickListener(R.string.mygluco_breakfast, 2));

        // lunch
        lunchView.setOnClickListener(new MomentClickListener(R.string.mygluco_lunch, 3));

        // dinner
        dinnerView.setOnClickListener(new MomentClickListener(R.string.mygluco_dinner, 4));

        // bed time
        bedtimeView.setOnClickListener(new MomentClickListener(R.string.mygluco_bedtime, 5));

        // Switching tabs redraws every field from that tab's plan. Edits to other tabs remain in
        // dayPlanning until it is saved.
        tabIndicator.setOnTabChangeListener(new ElvisTabIndicator.TabChangeListener() {
            @Override
            public void onTabSelected(int index) {
                showDayPlanning();
            }
        });
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        activityContext = this;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        // Views are cached here for setupListeners, showDayPlanning and pickerListener.
        progressWheel = (ProgressWheel) viewHolder.get(R.id.progressBar);
        postPrandialView = (TextView) viewHolder.get(R.id.txt_post_prandial);
        wakingUpView = (TextView) viewHolder.get(R.id.txt_waking_up);
        breakfastView = (TextView) viewHolder.get(R.id.txt_breakfast);
        lunchView = (TextView) viewHolder.get(R.id.txt_lunch);
        dinnerView = (TextView) viewHolder.get(R.id.txt_dinner);
        bedtimeView = (TextView) viewHolder.get(R.id.txt_bedtime);
        tabIndicator = (ElvisTabIndicator) viewHolder.get(R.id.indicator);
    }

    @Override
    protected void initData() {

        // The header's validate button runs saveListener, which triggers savePlanning.
        PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, this).addExtraButton(R.drawable.ic_top_bar_validate, saveListener).build();

        // get array of day moments
        dayMoments = getResources().getStringArray(R.array.day_moments);
        // The planning is always loaded for the profile that is current when the activity is
        // initialised.
        profileId = Dao.profile().getCurrentProfile().getId();

        // load day planning
        loadDayPlanning();
    }
}
