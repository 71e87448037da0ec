/*
 * Binds recorded sport sessions to rows of a recycler list: the date, the sport's display name, an
 * optional intensity, the duration and the burned calories. Two static maps, filled once when the
 * class loads, turn stored sport keys and intensity keys into display text. setData replaces the
 * rows and records the period that decides the date format. It then reports through the listener
 * whether any sessions remain, so setListener must be called before setData.
 */
package fr.sybenex.bewellconnect.mycoach.adapters;

import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.dralerio.adapters.BaseRecyclerAdapter;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mycoach.data.Intensity;
import fr.sybenex.bewellconnect.mycoach.data.holders.SportSessionData;
import fr.sybenex.bewellconnect.mycoach.data.logic.Activities;
import fr.sybenex.bewellconnect.mycoach.data.realtime.SportActivity;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class SportSessionAdapter extends BaseRecyclerAdapter<SportSessionData> {

    /**
     * Filled when the class loads, from the application context, so the labels are those of the
     * locale at that time.
     */
    private static final Map<String, String> sportNames = new ArrayMap<>();
    private static final Map<String, String> intensityNames = new ArrayMap<>();

    static {
        for (SportActivity a : Activities.loadSportActivities(BWCApp.getAppContext())) {
            sportNames.put(a.getSportName(), a.getDisplayName());
        }
        for (int i = 1; i <= 3; i++) {
            // Intensity levels 1 to 3 are keyed by their server string; ArrayMap accepts the null
            // key used for level 0 below.
            intensityNames.put(Intensity.getIntensityForServer(i), BWCApp.getAppContext().getString(Intensity.getTextResId(i)));
        }
        intensityNames.put((String)null, BWCApp.getAppContext().getString(Intensity.getTextResId(0)));
    }

    /**
     * Set by setData and compared against the day reference to choose the date format.
     */
    private int period;

    private SportSessionListener listener;

    public SportSessionAdapter(Context context) {
        super(context, R.layout.mycoach_history_list_sport_session_item, new ArrayList<SportSessionData>());
    }

    public SportSessionAdapter setListener(SportSessionListener listener) {
        this.listener = listener;

        return this;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, SportSessionData sportSessiton, int selectedPosition) {
        TextView dateView;
        String formattedDate;
        // Both branches write to the same view; only the day period uses the locale-aware official
        // format.
        if(period == DateSwitcherReference.DAY.getId()) {
            dateView = holder.getTextView(R.id.txt_date);
            formattedDate = DateUtils2.getOficialDateFormatWithLocale(sportSessiton.getIssuedDate());
        } else {
            dateView = holder.getTextView(R.id.txt_date);
            formattedDate = DateUtils2.formatDateForDisplay(sportSessiton.getIssuedDate());
        }
        dateView.setText(formattedDate);

        // The block that holds sport and intensity is hidden only when the sport has no usable
        // name and no intensity is recorded.
        if((sportNames.get(sportSessiton.getType()) == null || sportNames.get(sportSessiton.getType()).trim().isEmpty())
                && sportSessiton.getIntensity() == null) {
            holder.getViewGroup(R.id.ll_general).setVisibility(View.GONE);
        }else{
            holder.getViewGroup(R.id.ll_general).setVisibility(View.VISIBLE);
        }

        holder.getTextView(R.id.txt_sport_name).setText(sportNames.get(sportSessiton.getType()));
        if(sportSessiton.getIntensity() != null) {
            holder.getTextView(R.id.txt_divider).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.txt_sport_intensity).setVisibility(View.VISIBLE);
            // Shown only for a non-null intensity, so it is looked up by its server string.
            holder.getTextView(R.id.txt_sport_intensity).setText(intensityNames.get(sportSessiton.getIntensity()));
        }else{
            holder.getTextView(R.id.txt_divider).setVisibility(View.GONE);
            holder.getTextView(R.id.txt_sport_intensity).setVisibility(View.GONE);
        }
        holder.getTextView(R.id.txt_duration).setText(sportSessiton.getFormattedDuration());
        // The int cast truncates the fractional part, so 245.9 is shown as "245 Kcal".
        holder.getTextView(R.id.txt_kcal).setText((int) sportSessiton.getBurnedCalories().getValueInCal() + " " + "Kcal");
    }

    /**
     * Clears the list and adds the array's elements, so an empty array leaves no rows. The
     * listener must already be set, or the call throws NullPointerException.
     */
    public void setData(SportSessionData[] dataArray, int period) {
        this.period = period;
        items.clear();
        items.addAll(Arrays.asList(dataArray));
        listener.onDataChanged(items.size() >0);
        notifyDataSetChanged();
    }

    /**
     * ** Interface **
     */

    public static interface SportSessionListener {

        /**
         * Receives true when the new data holds at least one session.
         */
        void onDataChanged(boolean hasSessions);
    }
}
