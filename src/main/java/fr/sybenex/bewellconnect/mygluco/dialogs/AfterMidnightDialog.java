/*
 * Decides whether to show, and builds, a notice for times of day before the first planned moment,
 * describing the previous calendar day. shouldShow checks the stored preference and compares the
 * current time with the plan's first entry; getInstance shifts the date back one day, labels that
 * time as evening or night and builds the dialog with a don't-show-again box. A click saves the
 * preference when the box is ticked, then forwards to the caller's listener.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.util.ArrayMap;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;
import fr.sybenex.bewellconnect.mygluco.data.holders.Moment;
import fr.sybenex.bewellconnect.mygluco.data.logic.TimeSlot;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.Calendar;
import java.util.Date;

public class AfterMidnightDialog {

    public static BaseRoundDialog getInstance(Context context, final Date today, DayPlanning day, BaseRoundDialog.OnCompositeClickListener listener) {
        Calendar calendarDay = Calendar.getInstance();
        calendarDay.setTime(today);
        // Subtracting one calendar day keeps the time of day, which getNightLabel later compares
        // against the plan.
        calendarDay.add(Calendar.DATE, -1);
        Date date = calendarDay.getTime();
        String formattedDate = DateUtils2.formatDateForDisplay(date);
        String label = getNightLabel(context, date, day);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(context, R.color.gluco);
        builder.setTitleRes(R.string.gluco)
                .setMessage(context.getString(R.string.mygluco_after_midnight_message, label.toLowerCase(), formattedDate))
                .addCheckboxRes(R.string.mygluco_dont_show_again)
                .addButton(context.getString(android.R.string.ok))
                .setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
                    @Override
                    public void onCompositeClick(DialogFragment fragment, int id) {
                        // Index 0 is the single checkbox added above; when it is ticked, the
                        // dialog preference is saved as false.
                        if (((BaseRoundDialog)fragment).isCheckedAt(0)) {
                            Dao.gluco().saveDialogPreference(false);
                        }
                        // The caller's listener runs for every click, ticked or not.
                        listener.onCompositeClick(fragment, id);
                    }
                });
        return builder.create();
    }

    public static boolean shouldShow(Date today, DayPlanning day) {
        if (Dao.gluco().shouldDisplayAfterMidnightDialog()) {
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(today);
            int weekday = currentDate.get(Calendar.DAY_OF_WEEK);
            ArrayMap<String, Moment> plan;
            String firstMeal;
            // Both branches read the same key, MEALS[0] (Waking-Up); only the plan chosen by the
            // weekday differs.
            if (!day.isDaySpecial(weekday)) {
                plan = day.getNormalDayPlan();
                firstMeal = TimeSlot.MEALS[TimeSlot.BREAKFAST];
            } else {
                plan = day.getSpecialDayPlan();
                firstMeal = TimeSlot.MEALS[TimeSlot.BREAKFAST];
            }
            return Moment.dateIsBeforeMoment(currentDate, plan.get(firstMeal));
        }
        return false;
    }

    private static String getNightLabel(Context context, Date currentDate, DayPlanning day) {
        Calendar today = Calendar.getInstance();
        today.setTime(currentDate);
        String result = context.getString(R.string.mygluco_night);
        String lastMeal = TimeSlot.MEALS[TimeSlot.MEALS.length - 1];
        String firstMeal = TimeSlot.MEALS[TimeSlot.BREAKFAST];
        Moment lastMealMoment;
        ArrayMap<String, Moment> plan;
        // The plan is picked by the weekday of the date passed in, which getInstance sets to the
        // previous day.
        if (day.isDaySpecial(today.get(Calendar.DAY_OF_WEEK))) {
            lastMealMoment = day.getSpecialDayPlan().get(lastMeal);
            plan = day.getSpecialDayPlan();
        } else {
            lastMealMoment = day.getNormalDayPlan().get(lastMeal);
            plan = day.getNormalDayPlan();
        }
        // Evening is used only when the plan's last entry comes before its first and the time is
        // still before that last entry; otherwise the label stays night.
        if (Moment.momentIsBeforeMoment(lastMealMoment, plan.get(firstMeal)) && Moment.dateIsBeforeMoment(today, lastMealMoment)) {
            result = context.getString(R.string.mygluco_evening);
        }
        return result;
    }
}
