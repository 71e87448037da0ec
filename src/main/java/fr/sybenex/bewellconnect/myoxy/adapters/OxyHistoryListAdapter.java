/*
 * Lists oxygen readings in a deletable list: each row shows the date, the SpO2 percentage and the
 * pulse, and each value has an icon tinted by its grading. getView binds a row, registers the
 * callback and then lets the base class bind the row's buttons for Module.OXY. sortList orders the
 * shared items with InverseDateComparator.
 */
package fr.sybenex.bewellconnect.myoxy.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.adapters2.DeletableListAdapter;
import fr.sybenex.bewellconnect.callbacks.ItemActionListener;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurement;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;

import java.util.Collections;

public class OxyHistoryListAdapter extends DeletableListAdapter<OxyMeasurement> {

	/**
	 * Passed to bindItemButtons for each row.
	 */
	private Activity activity;
	/**
	 * Handed to the base class through setListener on every getView call.
	 */
	private ItemActionListener<OxyMeasurement> callback;

	public OxyHistoryListAdapter(Activity activity, ItemActionListener<OxyMeasurement> callback) {
		super();
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		final Context ctx = parent.getContext();
		
		if (itemView == null) {
			itemView = LayoutInflater.from(ctx).inflate(R.layout.item_oxy_history, parent, false);
			itemView.setTag(new ViewHolder(itemView));
		}

		final OxyMeasurement measurement = getItem(position);
		ViewHolder holder = (ViewHolder) itemView.getTag();

		holder.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormatWithLocale(measurement.getTime()));

		final int sp02 = measurement.getOxygenLevel();
		final int pulse = measurement.getPulse();

		// The grading is looked up by the exact observation name string, then mapped through
		// MeasurementColor to a colour resource that tints the icon.
		holder.getImageView(R.id.img_oxy1).setColorFilter(
				ContextCompat.getColor(ctx, MeasurementColor.from(measurement
						.getValueUnitPair("Oxygen saturation in Capillary blood by Oximetry").getBwGrading()).color));
		// For example, an oxygen level of 97 becomes "97%"; the doubled % in the format prints a
		// literal percent sign.
		holder.getTextView(R.id.txt_oxy1).setText(String.format("%1$d%%", sp02));

		holder.getImageView(R.id.img_oxy2).setColorFilter(
				ContextCompat.getColor(ctx, MeasurementColor.from(measurement
						.getValueUnitPair("Heart rate by Pulse oximetry").getBwGrading()).color));
		// For example, a pulse of 72 becomes "72bpm", with no space.
		holder.getTextView(R.id.txt_oxy2).setText(String.format("%1$dbpm", pulse));

		setListener(callback);
		
		// Bind item buttons
		bindItemButtons(activity, Module.OXY, holder, position);

		return itemView;
	}

	@Override
	public void sortList() {
		// Sorts the base class's items list in place.
		Collections.sort(items, new MeasurementInterpreter.InverseDateComparator());
	}

}
