/*
 * Renders one row per scale measurement in a paging list, showing its date and a single value
 * chosen by displayMode. getView inflates or reuses a row and stores the parent's context in a
 * field. bindMeasurement then writes the date, clears the value, label and colour strip, and
 * dispatches to one bind method per mode. All bind methods read the shared measurement and context
 * fields, so they only work after getView has set the context.
 */
package fr.sybenex.bewellconnect.history.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.view.util.ViewHolder;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleMeasurement;
import fr.sybenex.bewellconnect.profile.data.holders.BmiIndicator;
import fr.sybenex.bewellconnect.profile.data.holders.WaistSizeIndicator;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Date;

/**
 * List adapter for displaying scale measurements.
 */
public class ScaleMeasurementListAdapter extends PagingBaseAdapter<Object> {

	/**
	 * Digit counts for formatWithDigits: 0 for waist and 2 for weight and bone.
	 */
	private static final int MAGIC_0 = 0;
	private static final int MAGIC_2 = 2;

	/**
	 * Holds the last ScaleMeasurement bound. If an item is not a ScaleMeasurement, the field keeps
	 * the previous row's measurement and that row shows it again.
	 */
	private ScaleMeasurement measurement = null;
	/**
	 * Reset from the parent on every getView call; the bind methods use it for strings and
	 * colours, so it is null before the first row is built.
	 */
	private Context context;

	/**
	 * selects which measurement value is displayed
	 */
	private int displayMode;

	/**
	 * Modes 1 to 7 select weight, BMI, waist, fat, muscle, bone and water; any other value leaves
	 * the row with only its date.
	 */
	public ScaleMeasurementListAdapter(int displayMode) {
		this.displayMode = displayMode;
	}

	private void bindMeasurement(ViewHolder holder, int index) {
		Object obj = getItem(index);

		// Applied on every bind because rows are recycled through convertView.
		holder.getTextView(R.id.txt_weight).setTypeface(Typeface.DEFAULT_BOLD);

		// The cast is only made when the item type matches; otherwise the earlier measurement
		// stays in use.
		if (obj instanceof ScaleMeasurement) {
			measurement = (ScaleMeasurement) obj;
		}
		// Defaults to the current time when no measurement has been bound yet. A null time clears
		// the date text.
		Date date = new Date();
		if (measurement != null) {
			date = measurement.getTime();
		}
		if (date != null) {
			String dateOficalStr = DateUtils2.getOficialDateFormat(date);
			holder.getTextView(R.id.txt_date).setText(dateOficalStr);
		} else {
			holder.getTextView(R.id.txt_date).setText("");
		}
		// Cleared first, so a missing or invalid value leaves no earlier row's text, label or strip.
		holder.getTextView(R.id.txt_weight).setText("");
		holder.get(R.id.grading_color).setVisibility(View.GONE);
		holder.get(R.id.txt_label).setVisibility(View.GONE);
		switch (displayMode) {
		case 1:
			bindWeight(holder);
			break;
		case 2:
			bindBmi(holder);
			break;
		case 3:
			bindWaist(holder);
			break;
		case 4:
			bindFat(holder);
			break;
		case 5:
			bindMuscle(holder);
			break;
		case 6:
			bindBone(holder);
			break;
		case 7:
			bindWater(holder);
			break;
		default:
			break;
		}
	}

	/**
	 * Counterpart to hiding the label in bindMeasurement; only a bind method that accepts its
	 * value makes the label visible again.
	 */
	private void setLabel(ViewHolder holder, String label) {
		holder.get(R.id.txt_label).setVisibility(View.VISIBLE);
		((TextView) holder.get(R.id.txt_label)).setText(label);
	}

	/**
	 * Converts the stored weight through Units.weight from the default unit, rounds it to two
	 * digits and appends the unit label. No colour strip is shown.
	 */
	private void bindWeight(ViewHolder holder) {
		// Each bind method writes only when isValidValue accepts the value.
		if (measurement != null
				&& Float.valueOf(measurement.getWeight()) != null
				&& AggregationVO.isValidValue(measurement.getWeight())) {
			UnitValue expectedValue = Units.weight();
			expectedValue.setFromDefaultUnit(measurement.getWeight());
			expectedValue.formatWithDigits(MAGIC_2);
			expectedValue.appendLabel();
			String weightStr = expectedValue.getText();
			holder.getTextView(R.id.txt_weight).setText(weightStr);
			holder.get(R.id.grading_color).setVisibility(View.GONE);
			setLabel(holder, context.getResources().getString(R.string.general_weight));
		}
	}

	/**
	 * BMI is formatted by AppUtils.formatFloat without a unit. The colour strip is shown, tinted
	 * with the colour resource of the BmiIndicator band that the value falls into.
	 */
	private void bindBmi(ViewHolder holder) {
		if (measurement != null
				&& Float.valueOf(measurement.getBmi()) != null
				&& AggregationVO.isValidValue(measurement.getBmi())) {
			String bmi = String.valueOf(AppUtils.formatFloat(measurement
					.getBmi()));
			holder.getTextView(R.id.txt_weight).setText(bmi);
			holder.get(R.id.grading_color).setVisibility(View.VISIBLE);
			BmiIndicator indicator = BmiIndicator.forValue(measurement
					.getBmi());
			holder.get(R.id.grading_color).setBackgroundColor(
					ContextCompat.getColor(context, indicator.colorResId));
			setLabel(holder, context.getResources().getString(R.string.myscale_bmi_upper));
		}
	}

	/**
	 * The waist value is truncated to int before both conversion and grading, so 85.9 is shown and
	 * graded as 85.
	 */
	private void bindWaist(ViewHolder holder) {
		if (measurement != null
				&& Float.valueOf(measurement.getWeist()) != null
				&& AggregationVO.isValidValue(measurement.getWeist())) {
			UnitValue expectedValue = Units.length();
			expectedValue.setFromDefaultUnit((int) measurement.getWeist());
			expectedValue.formatWithDigits(MAGIC_0);
			expectedValue.appendLabel();
			String weistStr = expectedValue.getText();
			holder.getTextView(R.id.txt_weight).setText(weistStr);
			holder.get(R.id.grading_color).setVisibility(View.VISIBLE);
			// The grading depends on the gender of the current profile, so a current profile must
			// exist when waist mode is displayed.
			WaistSizeIndicator indicator = WaistSizeIndicator.forValue(
					(int) measurement.getWeist(), Dao.profile().getCurrentProfile()
							.getGenderEnum());
			holder.get(R.id.grading_color).setBackgroundColor(
					ContextCompat.getColor(context, indicator.colorResId));
			setLabel(holder, context.getResources().getString(R.string.myscale_waist));
		}
	}

	/**
	 * The formatted number is joined directly to the measurement's own fat unit string, with no
	 * space between them.
	 */
	private void bindFat(ViewHolder holder) {
		if (measurement != null && Float.valueOf(measurement.getFat()) != null
				&& AggregationVO.isValidValue(measurement.getFat())) {
			String fatStr = AppUtils.formatFloat(measurement.getFat())
					+ measurement.getFatUnit();
			holder.getTextView(R.id.txt_weight).setText(fatStr);
			holder.get(R.id.grading_color).setVisibility(View.GONE);
			setLabel(holder, context.getResources().getString(R.string.myscale_body_composition_fat));
		}
	}

	/**
	 * Same pattern as bindFat: the formatted value is followed directly by the muscle unit, and no
	 * colour strip is shown.
	 */
	private void bindMuscle(ViewHolder holder) {
		if (measurement != null
				&& Float.valueOf(measurement.getMuscle()) != null
				&& AggregationVO.isValidValue(measurement.getMuscle())) {
			String muscleStr = AppUtils.formatFloat(measurement.getMuscle())
					+ measurement.getMuscleUnit();
			holder.getTextView(R.id.txt_weight).setText(muscleStr);
			holder.get(R.id.grading_color).setVisibility(View.GONE);
			setLabel(holder, context.getResources().getString(R.string.myscale_body_composition_muscle));
		}
	}

	/**
	 * The water value is formatted the same way, followed directly by the measurement's water unit
	 * string.
	 */
	private void bindWater(ViewHolder holder) {
		if (measurement != null
				&& Float.valueOf(measurement.getWater()) != null
				&& AggregationVO.isValidValue(measurement.getWater())) {
			String waterStr = AppUtils.formatFloat(measurement.getWater())
					+ measurement.getWaterUnit();
			holder.getTextView(R.id.txt_weight).setText(waterStr);
			holder.get(R.id.grading_color).setVisibility(View.GONE);
			setLabel(holder, context.getResources().getString(R.string.myscale_water));
		}
	}

	/**
	 * Bone mass uses the weight unit and two digits, exactly as bindWeight does, but under the
	 * bone label.
	 */
	private void bindBone(ViewHolder holder) {
		if (measurement != null && Float.valueOf(measurement.getBone()) != null
				&& AggregationVO.isValidValue(measurement.getBone())) {
			UnitValue expectedValue = Units.weight();
			expectedValue.setFromDefaultUnit(measurement.getBone());
			expectedValue.formatWithDigits(MAGIC_2);
			expectedValue.appendLabel();
			String boneStr = expectedValue.getText();
			holder.getTextView(R.id.txt_weight).setText(boneStr);
			holder.get(R.id.grading_color).setVisibility(View.GONE);
			setLabel(holder, context.getResources().getString(R.string.myscale_bone));
		}
	}

	private void bindItem(ViewHolder holder, int position) {
		bindMeasurement(holder, position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		// Must run before bindItem, because every bind method reads this field.
		context = parent.getContext();

		// A new row gets its ViewHolder stored as the tag; a recycled row reuses the holder it
		// already has.
		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.babyscale_weight_list_item, parent, false);
			itemView.setTag(new ViewHolder(itemView));
		}

		ViewHolder holder = (ViewHolder) itemView.getTag();

		bindItem(holder, position);

		return itemView;
	}

	/**
	 * No sorting is done, so rows appear in the order the items were supplied.
	 */
	@Override
	public void sortList() {
	}

}
