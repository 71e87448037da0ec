/*
 * A list adapter that shows one checkable row per entry of AppConfig.generalSearchOptions() and
 * stores the checked options as bits in selectedFlags. Each option's optionId is a bit mask that
 * is tested against selectedFlags to set that row's checkbox. Checking or unchecking a row updates
 * the mask and passes the new value to the listener. Tapping the row toggles its checkbox, which
 * goes through the same path.
 */
package fr.sybenex.bewellconnect.searchoption.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.LocaleContextWrapper;
import fr.sybenex.bewellconnect.find.activities.FindActivity;

public class MapOptionAdapter extends BaseAdapter {

    /**
     * Lets the anonymous listeners reach the adapter's fields; it is the same object as this.
     */
    private MapOptionAdapter self = this;
    private Context context;
    /**
     * Public, so callers can read the current mask. Each set bit stands for one selected option.
     */
    public int selectedFlags;
    private OnSelectionChangedListener listener;

    public MapOptionAdapter(Context context, int selectedFlags, OnSelectionChangedListener listener) {
        this.selectedFlags = selectedFlags;
        this.listener = listener;
        LocaleContextWrapper.resetLanguageBUG(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return AppConfig.generalSearchOptions().length;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item object. Callers work with the position, which getItemId returns
        // unchanged.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused, so every view below is bound again for this position.
            convertView = View.inflate(context, R.layout.map_option_item, null);
        }

        FindActivity.SearchOption searchOption = AppConfig.generalSearchOptions()[position];
        final int optionId = searchOption.getOptionId();

        ImageView imageView = convertView.findViewById(R.id.imageView5);
        imageView.setImageResource(searchOption.getDrawableId());
        TextView textView = convertView.findViewById(R.id.textView3);
        textView.setText(context.getResources().getString(searchOption.getTextId()));
        final CheckBox checkBox = convertView.findViewById(R.id.checkBox);
        // Removing the old listener first stops setChecked from firing it for a recycled row's
        // previous option, which would change that option's bit and notify the listener.
        checkBox.setOnCheckedChangeListener(null);
        // For example, with selectedFlags 0b0101 and optionId 0b0100 the AND is nonzero, so the
        // box is checked.
        checkBox.setChecked((selectedFlags & optionId) != 0);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking ORs the bit in, and unchecking XORs it, which clears it because the box
                // mirrors a set bit. For example, unchecking optionId 0b0100 turns flags 0b0101
                // into 0b0001.
                self.selectedFlags = isChecked ? self.selectedFlags | optionId : self.selectedFlags ^ optionId;
                self.listener.onSelectionChanged(self.selectedFlags);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box fires the listener above, so a row tap and a box tap update the
                // flags the same way.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        return convertView;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedFlags);
    }
}
