/*
 * Binds behaviour keys to grid cells, each made of a checkbox icon and a label looked up through
 * the BehaviourManager singleton, and tracks the selection in the list given to the constructor.
 * When enabled, checking a cell adds its key to that same list and unchecking removes it.
 * getSelectedItems returns that list.
 */
package fr.sybenex.bewellconnect.babyscale.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.babyscale.behaviour.BehaviourManager;
import fr.sybenex.bewellconnect.zbase.activities.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BehaviourGridAdapter extends ItemListAdapter<String> {

	/**
	 * The constructor replaces this with the caller's list, which is kept by reference and changed
	 * in place.
	 */
	private ArrayList<String> selectedBehaviours = new ArrayList<String>();
	private BehaviourManager behaviourResources  = BehaviourManager.getInstance();
	private boolean enabled;

	public BehaviourGridAdapter(Context context, List<String> items, ArrayList<String> selectedBehaviours, boolean enabled) {
		super(context, items, R.layout.behaviour_gridview_item);
		this.selectedBehaviours = selectedBehaviours;
		this.enabled = enabled;
	}

	@Override
	protected void bindItem(ViewHolder h, final String behaviour) {

		h.getCheckBox(R.id.cb_icon).setVisibility(View.VISIBLE);
		h.getTextView(R.id.txt_label).setVisibility(View.VISIBLE);

		h.getCheckBox(R.id.cb_icon).setButtonDrawable(behaviourResources.getDrawableForKey(behaviour));
		h.getTextView(R.id.txt_label).setText(behaviourResources.getLabelForKey(behaviour));

		h.getCheckBox(R.id.cb_icon).setEnabled(enabled);
		// The listener is cleared before setChecked so that restoring the state on a reused cell
		// does not fire an earlier cell's listener and change the selection.
		h.getCheckBox(R.id.cb_icon).setOnCheckedChangeListener(null);
		h.getCheckBox(R.id.cb_icon).setChecked(selectedBehaviours.contains(behaviour));

		// A disabled grid gets no new listener; the cleared one stays null, so the checkbox only
		// displays the selection.
		if (enabled) {
			h.getCheckBox(R.id.cb_icon).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ArrayList<String> currentSelection = selectedBehaviours;
					if (isChecked) {
						// The contains checks keep the list free of duplicates and skip removing a
						// key that is absent.
						if (!currentSelection.contains(behaviour)) {
							selectedBehaviours.add(behaviour);
						}
					} else {
						if (currentSelection.contains(behaviour)) {
							selectedBehaviours.remove(behaviour);
						}
					}
				}
			});
		}
	}

	public ArrayList<String> getSelectedItems() {
		return selectedBehaviours;
	}
}
