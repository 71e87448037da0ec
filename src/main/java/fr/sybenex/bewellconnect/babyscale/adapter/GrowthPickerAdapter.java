package fr.sybenex.bewellconnect.babyscale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.view.util.ViewHolder;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.Growth;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.ThemedPickerDialog;

/**
 * Lists growths with a button per row that opens a value picker; the row position decides which
 * picker opens.
 */
public class GrowthPickerAdapter extends PagingBaseAdapter<Growth>  {

    private static final int MAX_HEIGHT = 250;
    private static final int MAX_HEAD_CIRCUMFERENCE = 100;
    private static final int LAYOUT = R.layout.item_growth_dialog;
    private static final String IN_UNITS = "in";

    private Context context;
    private static final int MIN = 0;
    private static final int MAGIC_2 = 2;


    public GrowthPickerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int positionGrowth=position;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LAYOUT, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        Growth growth = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.getTextView(R.id.tv_name).setText(growth.getName());

        // Positive values show the number; zero shows the "add" label instead.
        if (growth.getValue() > MIN) {
            holder.getTextView(R.id.tv_add).setText(Integer.toString(growth.getValue()));
        } else if (growth.getValue() == MIN) {
            holder.getTextView(R.id.tv_add).setText(context.getString(R.string.general_add));
        }

        holder.get(R.id.tv_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchPickerAction(holder, positionGrowth);
            }
        });
        return convertView;
    }

    /**
     * Opens different pickers based upon the growth type
     * @param viewHolder the holder containing the views.
     * @param positionGrowth the position of the growth in the list set on the adapter.
     */
    private void dispatchPickerAction(ViewHolder viewHolder, int positionGrowth) {
        // Relies on list order: position 0 must be height and position 1 head circumference. Other
        // positions open no picker.
        switch (positionGrowth) {
            case 0:
                showHeightPicker(viewHolder, positionGrowth);
                break;
            case 1:
                showHeadCircumferencePicker(viewHolder, positionGrowth);
                break;
            default:
                break;
        }
    }

    /**
     * Helper method for changing the value displayed in the view containing the growth measurement.
     * @param viewHolder the holder containing the view.
     * @param value the value that should be displayed in the view.
     * @param positionGrowth the position of the growth in the list set on the adapter.
     */
    private void updateValue(ViewHolder viewHolder, int value, int positionGrowth) {
        // With a null holder nothing is shown and the value is not stored either.
        if (viewHolder != null) {
            viewHolder.getTextView(R.id.tv_add).setText(Integer.toString(value));
            ((Growth) getItems().get(positionGrowth)).setValue(value);
            // The picked value is stored in the item so it survives redraws of the list.
            notifyDataSetChanged();
        }
    }

    /**
     * Helper method for showing a picker for selecting the growth measurement value.
     * @param viewHolder the holder containing the views.
     * @param positionGrowth the position of the growth in the list set on the adapter.
     * @param min the minimum value shown in the picker.
     * @param max the maximum value shown in the picker.
     * @param titleRef the reference to the resource to be shown as the picker title.
     */
    private void showPicker(final ViewHolder viewHolder, final int positionGrowth, final int min, final int max, int titleRef) {

        ThemedPickerDialog.Builder pickerBuilder = new ThemedPickerDialog.Builder(context, Module.BABYSCALE);
        pickerBuilder.setFirstPickerDecimalRange(DecimalUtils.roundToOneDecimal(min), DecimalUtils.roundToOneDecimal(max), false);
        // The picker starts at min and preselects the growth's current value.
        pickerBuilder.setFirstPickerValueDecimal(DecimalUtils.roundToOneDecimal(min), false);
        pickerBuilder.setTitleResId(titleRef);
        pickerBuilder.setFirstPickerValue(getItem(positionGrowth).getValue());
        ThemedPickerDialog pickerDialog = pickerBuilder.build();
        pickerDialog.setListener(new ThemedPickerDialog.OnValuePickedListener() {

            @Override
            public void onValuePicked(double value, String title) {
                // The picked double is truncated to int, e.g. 48.9 becomes 48.
                updateValue(viewHolder,(int)value, positionGrowth);
            }

            // Only single-value picks are handled.
            @Override
            public void onValuesPicked(double[] values, String title) {

            }

        });
        // The adapter must be built with a BaseActivity context, or this cast throws
        // ClassCastException.
        pickerDialog.show((BaseActivity)context);
    }

    /**
     * Opens a picker for selecting the head circumference value.
     * It might convert the value of the picker depending on the type of units set by the user.
     * @param viewHolder the holder containing the views.
     * @param positionGrowth the position of the growth in the list set on the adapter.
     */
    private void showHeadCircumferencePicker(final ViewHolder viewHolder, final int positionGrowth) {

        String currentUnit = Units.length().getLabel();

        // In inches the default-unit maximum is converted first; in any other unit
        // MAX_HEAD_CIRCUMFERENCE is used unchanged.
        if(IN_UNITS.equalsIgnoreCase(currentUnit)) {

            UnitValue u = Units.length();
            u.setFromDefaultUnit(MAX_HEAD_CIRCUMFERENCE);
            u.formatWithDigits(MAGIC_2);
            // The formatted text is parsed back and truncated for the picker maximum, e.g. "39.37"
            // gives 39.
            double value = Double.parseDouble(u.getText());
            showPicker(viewHolder, positionGrowth, MIN, (int)value, R.string.babyscale_head_circumference);

        } else {
            showPicker(viewHolder, positionGrowth, MIN, MAX_HEAD_CIRCUMFERENCE, R.string.babyscale_head_circumference);
        }
    }

    /**
     * Opens a picker for selecting the height value.
     * It might convert the value of the picker depending on the type of units set by the user.
     * @param viewHolder the holder containing the views.
     * @param positionGrowth the position of the growth in the list set on the adapter.
     */
    private void showHeightPicker(final ViewHolder viewHolder, final int positionGrowth) {

        String currentUnit = Units.length().getLabel();

        // Same conversion as for head circumference, using MAX_HEIGHT as the upper bound.
        if(IN_UNITS.equalsIgnoreCase(currentUnit)) {

            UnitValue u = Units.length();
            u.setFromDefaultUnit(MAX_HEIGHT);
            u.formatWithDigits(MAGIC_2);
            double value = Double.parseDouble(u.getText());
            showPicker(viewHolder, positionGrowth,MIN, (int)value, R.string.general_height_key);

        } else {
            showPicker(viewHolder, positionGrowth, MIN, MAX_HEIGHT, R.string.general_height_key);
        }
    }

    @Override
    public void sortList() {
    }
}
