/*
 * A deletable list adapter for thermometer measurements. Each row shows the date, the temperature
 * rounded to one decimal with the current unit label in bold, and an indicator tinted by the
 * measurement's grading colour. Delete and other item buttons are bound through the base class
 * under the TERMO module. Rows are recycled through a ViewHolder stored in the view's tag, and
 * sortList orders items with the inverse date comparator.
 */
package fr.sybenex.bewellconnect.mythermo.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.adapters2.DeletableListAdapter;
import fr.sybenex.bewellconnect.callbacks.ItemActionListener;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.mythermo.data.TermoMeasurement;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;

import java.util.Collections;

public class TermoMeasurementAdapter extends DeletableListAdapter<TermoMeasurement> {

    private Activity activity;
    private ItemActionListener<TermoMeasurement> listHolder;

    public TermoMeasurementAdapter(final Activity activity, final ItemActionListener<TermoMeasurement> listHolder) {
        this.activity = activity;
        this.listHolder = listHolder;
    }

    @Override
    public void removeItem(int index) {
        items.remove(index);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled row is offered, and stores the ViewHolder in the tag so
        // that later calls reuse its looked-up views.
        if (convertView == null) {
            final int lResId = R.layout.mytermo_list_item;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(lResId, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        final TermoMeasurement item = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormatWithLocale(item.getTime()));
        // The value is rounded before formatting; for example, 37.46 becomes 37.5, followed by the
        // current temperature unit label.
        holder.getTextView(R.id.txt_temperature).setText(String.format("%s %s", AppUtils.formatDouble(DecimalUtils.round(item.getTemp().getDoubleValue(), 1)), Units.temp().getLabel()));
        holder.getTextView(R.id.txt_temperature).setTypeface(Typeface.DEFAULT_BOLD);
        // The grading maps to a colour resource id, which is resolved against the activity before
        // tinting.
        final int color = MeasurementColor.from(item.getBwGrading()).color;
        holder.getImageView(R.id.img_termo_indicator).setColorFilter(ContextCompat.getColor(activity, color));
        // The listener is reassigned on every bind, just before the row's buttons are wired for
        // this position.
        setListener(listHolder);
        bindItemButtons(activity, Module.TERMO, holder, position);

        return convertView;
    }

    @Override
    public void sortList() {
        Collections.sort(items, new MeasurementInterpreter.InverseDateComparator());
    }

}
