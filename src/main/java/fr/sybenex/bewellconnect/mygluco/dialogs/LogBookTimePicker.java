/*
 * Shows a dialog for picking the date period of the glucose logbook. The period is capped at about
 * two weeks. The result goes to the hosting activity when it implements PeriodSelectionListener.
 * The Builder stores itself in the arguments, and onCreateFinished reads its from and to through
 * the inherited builder field, falling back to now and seven days earlier. A custom validator
 * compares dates by day only and rejects longer periods with a toast. Picking a new from date
 * moves the to date two weeks on, and OK widens the chosen dates to whole days before notifying
 * the activity.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.ui.DatePeriodView;
import fr.sybenex.bewellconnect.zbase.ui.DateComparison;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogBookTimePicker extends BaseRoundContainerDialog {

    private DatePeriodView datePeriodView;

    /**
     * Fourteen days in milliseconds, 1,209,600,000. It is added to a midnight from date to get the
     * end of the period.
     */
    private static final long TWO_WEEKS = 14 * 24 * 60 * 60 * 1000L;

    @Override
    protected int getContentLayoutId() {
        return R.layout.gluco_logbook_time_picker;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        datePeriodView = (DatePeriodView) views.get(R.id.datePeriodView);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        datePeriodView.setUseLasyValidation(true);
        // Returns true when the pair is acceptable. The first check is the view's default order
        // test on day-only dates, the second is the length cap.
        datePeriodView.setDateValidator(new DateComparison() {
            @Override
            public boolean isBefore(Date date1, Date date2) {

                // default comparator (ignore time)
                if (date1 != null && date2 != null) {
                    // Both dates are moved to midnight so the default validator sees days only,
                    // e.g. 5 Mar 18:00 and 5 Mar 09:00 both become 5 Mar 00:00.
                    Calendar d1 = Calendar.getInstance();
                    d1.setTime(date1);
                    d1.set(Calendar.HOUR_OF_DAY, d1.getActualMinimum(Calendar.HOUR_OF_DAY));
                    d1.clear(Calendar.MINUTE);
                    d1.clear(Calendar.SECOND);
                    d1.clear(Calendar.MILLISECOND);
                    date1 = d1.getTime();

                    Calendar d2 = Calendar.getInstance();
                    d2.setTime(date2);
                    d2.set(Calendar.HOUR_OF_DAY, d2.getActualMinimum(Calendar.HOUR_OF_DAY));
                    d2.clear(Calendar.MINUTE);
                    d2.clear(Calendar.SECOND);
                    d2.clear(Calendar.MILLISECOND);
                    date2 = d2.getTime();

                    if (!datePeriodView.getDefaultDateValidator().isBefore(date1, date2))
                        return false;
                }

                // additional validation (two weeks max)
                if (date1 != null && date2 != null)
                {
                    // The limit is date1's midnight plus 14 calendar days, and date2 is also at
                    // midnight. So 1 Mar to 15 Mar passes, while 1 Mar to 16 Mar fails and shows
                    // the toast.
                    Calendar limit = Calendar.getInstance();
                    limit.setTime(date1);
                    limit.add(Calendar.DAY_OF_MONTH, 14);
                    if (date2.after(limit.getTime())) {
                        Toast.makeText(getActivity(), R.string.mygluco_err_log_book_time_piker_two_weeks_max, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                // When either date is null, both checks are skipped and the pair is accepted.
                return true;
            }
        });

        datePeriodView.setDateFormat(new SimpleDateFormat(DateUtils2.getShortLocaleDatePattern()));

        Date to = ((Builder) builder).to;
        Date from = ((Builder) builder).from;

        // Missing dates default to a one-week period ending now, e.g. to 10 Mar gives from 3 Mar,
        // well inside the cap.
        if (to == null)
            to = new Date();

        if (from == null) {
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(to);

            calendar2.add(Calendar.DAY_OF_MONTH, -7);
            from = calendar2.getTime();
        }

        datePeriodView.setFromToDates(from, to);

        datePeriodView.setModuleColor(R.color.gluco);
    }

    @Override
    protected void setListeners() {
        addButton(android.R.string.ok, R.color.gluco, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid range leaves the dialog open and reports nothing.
                if (!datePeriodView.isRangeValid())
                    return;

                // The dialog closes even when the activity is not a PeriodSelectionListener, and
                // the period is then dropped.
                dismiss();

                if (getActivity() instanceof PeriodSelectionListener) {
                    // from is taken to the start of its day before being passed on.
                    Date from = DateUtils2.getStartOfDay(datePeriodView.getFromDate());
                    Date to = datePeriodView.getToDate();

                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(from);
                    calendar1.set(Calendar.HOUR_OF_DAY, calendar1.getActualMinimum(Calendar.HOUR_OF_DAY));
                    from = calendar1.getTime();

                    // to keeps its seconds and milliseconds, but its hour and minute are raised to
                    // the last of the day, e.g. 5 Mar 10:20:30 becomes 5 Mar 23:59:30.
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(to);
                    calendar2.set(Calendar.HOUR_OF_DAY, calendar2.getActualMaximum(Calendar.HOUR_OF_DAY));
                    calendar2.set(Calendar.MINUTE, calendar2.getActualMaximum(Calendar.MINUTE));
                    to = calendar2.getTime();

                    ((PeriodSelectionListener) LogBookTimePicker.this.getActivity()).onPeriodSelected(from, to);
                }
            }
        });

        datePeriodView.setOnDatePeriodChanged(new DatePeriodView.OnDatePeriodChangedListener() {
            @Override
            public void onDatePeriodChanged(Date from, Date to, boolean isFromDateChange) {
                // Only a change of the from date resets the period; editing the to date alone
                // leaves it as chosen.
                if (!isFromDateChange)
                    return;

                if (from != null) {
                    Date _from = new Date(from.getTime());

                    // force the date to start at : 00:00:00.000

                    Calendar fromCal = Calendar.getInstance();
                    fromCal.setTime(_from);
                    fromCal.set(Calendar.HOUR_OF_DAY, fromCal.getActualMinimum(Calendar.HOUR_OF_DAY));
                    fromCal.clear(Calendar.MINUTE);
                    fromCal.clear(Calendar.SECOND);
                    fromCal.clear(Calendar.MILLISECOND);
                    // The end is computed from this midnight copy, e.g. from 1 Mar 09:30 gives to
                    // 14 Mar 23:59:59.999. The view is still handed the original from together
                    // with that end.
                    _from = fromCal.getTime();

                    // Force the to date to be the from date + 14 days
                    to = new Date(_from.getTime() + TWO_WEEKS - 1);

                    // Set the new period
                    datePeriodView.setFromToDates(from, to);
                }
            }
        });
    }

    /**
     * Serializable so it can be stored whole in the arguments under "argsBuilder". Unset dates
     * stay null and are filled with defaults when the dialog is created.
     */
    public static final class Builder extends BaseRoundContainerDialog.DialogBuilder<LogBookTimePicker, LogBookTimePicker.Builder> implements Serializable {

        private Date from;
        private Date to;

        public LogBookTimePicker.Builder setFrom(Date from) {
            this.from = from;
            return this;
        }

        public LogBookTimePicker build() {
            setTitle(R.string.mygluco_chose_period);

            Bundle args = new Bundle();
            args.putSerializable("argsBuilder", this);

            LogBookTimePicker dialog = new LogBookTimePicker();
            // Not cancelable, so a back press or an outside touch does not close it.
            dialog.setCancelable(false);
            dialog.setArguments(args);

            return dialog;
        }

        public LogBookTimePicker.Builder setTo(Date to) {
            this.to = to;
            return this;
        }
    }
}
