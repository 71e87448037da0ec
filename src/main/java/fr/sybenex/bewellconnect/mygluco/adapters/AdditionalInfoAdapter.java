/*
 * Shows each key as a checkbox with an icon and a label, both looked up from the shared
 * DayAdditionalInfo instance, and records which keys the user ticks. The list passed to the
 * constructor is the same list that bindItem reads to set each box and that the listeners change,
 * so getSelectedKeys hands the caller that live list.
 */
package fr.sybenex.bewellconnect.mygluco.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayAdditionalInfo;
import fr.sybenex.bewellconnect.zbase.activities.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdditionalInfoAdapter extends ItemListAdapter<String> {

	private DayAdditionalInfo dayInfo;
	/**
	 * The constructor always replaces this with its argument, so this empty list is not the one
	 * the adapter works on.
	 */
	private List<String> selectedKeys = new ArrayList<String>();
	private boolean editable;

	public AdditionalInfoAdapter(Context context, List<String> items, boolean checkboxMode, List<String> selectedKeys, boolean editable) {

		super(context, items, R.layout.gluco_additional_checkbox_item);
		
		dayInfo = DayAdditionalInfo.getInstance();
		this.selectedKeys = selectedKeys;
		this.editable = editable;
	}

	@Override
	protected void bindItem(ViewHolder h, String key) {
		h.getCheckBox(R.id.cb_icon).setVisibility(View.VISIBLE);
		h.getTextView(R.id.txt_label).setVisibility(View.VISIBLE);
		h.getCheckBox(R.id.cb_icon).setButtonDrawable(dayInfo.getDrawableByKey(key));
		h.getTextView(R.id.txt_label).setText(dayInfo.getStringByKey(key));
		h.getCheckBox(R.id.cb_icon).setEnabled(editable);
		// The listener is cleared before setChecked so that restoring a recycled row's state does
		// not fire the previous row's listener and change the selection for the wrong key.
		h.getCheckBox(R.id.cb_icon).setOnCheckedChangeListener(null);
		h.getCheckBox(R.id.cb_icon).setChecked(selectedKeys.contains(key));
		// Read-only adapters leave no listener attached, so the selection can't change through the
		// UI.
		if (editable) {
			h.getCheckBox(R.id.cb_icon).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean checked) {
					List<String> keyList = selectedKeys;
					// The contains checks keep a key from being added twice, however often its box
					// is toggled.
					if (checked) {
						if (!keyList.contains(key)) {
							selectedKeys.add(key);
						}
					} else {
						if (keyList.contains(key)) {
							selectedKeys.remove(key);
						}
					}
				}
			});
		}
	}

	public List<String> getSelectedKeys() {
		return selectedKeys;
	}
}
