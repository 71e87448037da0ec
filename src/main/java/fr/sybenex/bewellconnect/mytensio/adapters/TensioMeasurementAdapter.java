/*
 * Renders blood-pressure measurements as deletable list rows. getView inflates or reuses a row and
 * reads the systolic, diastolic and heart-rate values, showing 0 for any that are missing. It
 * formats these values with units resolved once in the constructor, tints two indicator icons from
 * the measurements' gradings and binds the row buttons. sortList reorders the shared items list in
 * place.
 */
package fr.sybenex.bewellconnect.mytensio.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.Logs;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.adapters2.DeletableListAdapter;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurement;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TensioMeasurementAdapter extends DeletableListAdapter<TensioMeasurement> {

    private String bpmUnit;
    private String mmHgUnit;
    private Activity activity;

    /**
     * The unit labels are resolved once here rather than for each row, and the bpm label is
     * lower-cased with the default locale.
     */
    public TensioMeasurementAdapter(Activity context) {
        this.activity = context;
        Resources resources = activity.getResources();
        this.bpmUnit = resources.getString(R.string.unit_bpm).toLowerCase(Locale.getDefault());
        this.mmHgUnit = resources.getString(R.string.unit_mmHg);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TensioMeasurement getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an id does not follow a measurement after sorting or
        // deletion.
        return position;
    }

    @Override
    public List<TensioMeasurement> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A ViewHolder is created only when a fresh view is inflated; a recycled view keeps the
        // holder already stored in its tag.
        if (view == null) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mytensio_list_item_with_delete, parent, false);

            view.setTag(new ViewHolder(view));
        }

        TensioMeasurement row = getItem(position);

        // Any missing value is shown as 0. Each value is read on its own, so a null SBP does not
        // hide DBP or HB.
        int sbp = 0;
        int dbp = 0;
        int hb = 0;
        // A NullPointerException during the reads is logged, and the finally block still binds the
        // row with whatever values were read before it.
        try {
            if (row.getSBP() != null && row.getSBP().getValue() != null)
                sbp = row.getSBP().getValue().intValue();
            if (row.getDBP() != null && row.getDBP().getValue() != null)
                dbp = row.getDBP().getValue().intValue();
            if (row.getHB() != null && row.getHB().getValue() != null)
                hb = row.getHB().getValue().intValue();
        } catch (NullPointerException e) {
            Logs.e(BWCApp.class.getSimpleName(), e.getMessage());
        } finally {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(row.getTime()));
            // With SBP 120 and DBP 80 this shows "120/80 " followed by the mmHg label.
            holder.getTextView(R.id.txt_values_1).setText(String.format(Locale.getDefault(), "%d/%d " + mmHgUnit, sbp, dbp));
            holder.getTextView(R.id.txt_values_1).setTypeface(Typeface.DEFAULT_BOLD);

            holder.getTextView(R.id.txt_values_2).setText(String.format(Locale.getDefault(), "%d " + bpmUnit, hb));
            holder.getTextView(R.id.txt_values_2).setTypeface(Typeface.DEFAULT_BOLD);

            MeasurementColor tensioColor = null;
            MeasurementColor hbColor;

            // The pressure color is the worse of the SBP and DBP colors when both have a grading.
            // It is the SBP color alone when only SBP has one, and there is no color when SBP
            // lacks a grading, even if DBP has one.
            if (row.getSBP() != null && row.getSBP().getBwGrading() != null & row.getDBP() != null && row.getDBP().getBwGrading() != null) {
                tensioColor = MeasurementColor.getWorst(
                        MeasurementColor.from(row.getSBP().getBwGrading()),
                        MeasurementColor.from(row.getDBP().getBwGrading())
                );
            } else if (row.getSBP() != null && row.getSBP().getBwGrading() != null) {
                tensioColor = MeasurementColor.from(row.getSBP().getBwGrading());
            }
            // Clearing the filter matters because a recycled row may still carry the previous
            // measurement's tint.
            if (tensioColor != null)
                holder.getImageView(R.id.img_tensio_idicator).setColorFilter(ContextCompat.getColor(parent.getContext(), tensioColor.color));
            else
                holder.getImageView(R.id.img_tensio_idicator).clearColorFilter();

            if (row.getHB() != null) {
                hbColor = MeasurementColor.from(row.getHB().getBwGrading());
                holder.getImageView(R.id.img_hb_idicator).setColorFilter(ContextCompat.getColor(parent.getContext(), hbColor.color));
            }

            bindItemButtons(activity, Module.TENSIO, holder, position);
        }
        return view;
    }

    @Override
    public void sortList() {
        // Sorts the adapter's own items list in place with the interpreter's inverse-date
        // comparator, so the item at a given position changes afterwards.
        Collections.sort(items, new MeasurementInterpreter.InverseDateComparator());
    }
}
