/*
 * Lists medications to pick from, each row with a tinted type icon, a name, a units field and a
 * checkbox. A medication counts as picked while it is in selectedMedications, which the checkbox
 * listener adds to and removes from. While the box is checked, the units field writes its number
 * into the medication as the user types, and an empty or zero field unticks and disables the box.
 * Views are recycled, so getView detaches the watcher left by the previous row, stored as the
 * field's tag, before filling the field, and then attaches a new one.
 */
package fr.sybenex.bewellconnect.mygluco.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.Logs;
import com.dralerio.view.util.ViewHolder;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;

import java.util.ArrayList;
import java.util.List;

public class MedicationPickerAdapter extends PagingBaseAdapter<Medication> {

	private static final String TAG = MedicationPickerAdapter.class.getSimpleName();

	/**
	 * setSelectedMedications replaces this list wholesale; contains and remove rely on Medication
	 * equality.
	 */
	private List<Medication> selectedMedications = new ArrayList<>();
	/**
	 * Set on touch-down in a units field and logged when that row is drawn again.
	 */
	private int focusedPosition = -1;
	private Context context;

	public MedicationPickerAdapter(Context context) {

		this.context = context;
	}

	public List<Medication> getSelectedMedications() {
		return selectedMedications;
	}

	public void setSelectedMedications(List<Medication> selectedMedications) {
		this.selectedMedications = selectedMedications;
	}

	/**
	 * Does nothing, so this adapter does no reordering here.
	 */
	@Override
	public void sortList() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Logs.d(TAG, "view: " + position);
		if (convertView == null) {

			int layout = R.layout.item_medication_picker_dialog;
			convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}

		Medication medication = getItem(position);

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		CheckBox cbSelected = holder.getCheckBox(R.id.cb_selected);
		final EditText edtUnits = holder.getEditText(R.id.edt_units);

		edtUnits.setOnFocusChangeListener(null);
		// The watcher captures this row's checkbox and medication, so it has to be swapped on
		// every bind, or typing would write into a medication from an earlier row.
		final TextWatcher unitsWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Unticking here fires the checked listener, which also removes the medication
				// from the selection.
				if (s.toString().equals("")) {
					cbSelected.setChecked(false);
					cbSelected.setEnabled(false);
				} else {
					int units = Integer.parseInt(s.toString());
					if (units == 0) {
						cbSelected.setChecked(false);
						cbSelected.setEnabled(false);
					} else {
						// Units are copied only while the row is selected; e.g. typing 3 into a
						// checked row sets its units to 3, but typing it into an unchecked row
						// only enables the box.
						if (cbSelected.isChecked()) {
							medication.setUnits(units);
						}
						cbSelected.setEnabled(true);
					}
				}
			}
		};

		holder.getTextView(R.id.txt_name).setText(medication.getName());
		// Removing the previous bind's watcher first stops the setText below from running it
		// against the old row's medication.
		TextWatcher prevUnitsWatcher = (TextWatcher) edtUnits.getTag();
		if (prevUnitsWatcher != null) {
			edtUnits.removeTextChangedListener(prevUnitsWatcher);
		}
		edtUnits.setText(medication.hasUnits() ? Integer.toString(medication.getUnits()) : "");

		if (position == focusedPosition) {
			Logs.d(TAG, "request focus: " + focusedPosition);
		}

		// type 1 is insulin
		Drawable icon = ContextCompat.getDrawable(
				context, medication.getType() == Medication.INSULIN ? R.drawable.ic_insulin : R.drawable.ic_pill);
		if (icon != null) {

			icon = icon.mutate();
			icon.setColorFilter(medication.getColor(), PorterDuff.Mode.SRC_ATOP);
		}
		holder.getImageView(R.id.imv_icon).setImageDrawable(icon);

		// Set before the state is restored at the end, so any change caused by that restore runs
		// against this row's medication.
		cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton cbSelected, boolean checked) {

				String units = edtUnits.getText().toString();
				if (checked) {
					if (!units.equals("")) {
						// Ticking copies the field's number into the medication, or 0 when the
						// field is empty.
						medication.setUnits(Integer.parseInt(units));
					} else {
						medication.setUnits(0);
					}

					if (!selectedMedications.contains(medication)) {
						selectedMedications.add(medication);
					}
				} else {
					if (selectedMedications.contains(medication)) {
						selectedMedications.remove(medication);
					}
				}
			}
		});

		// Attached only after the setText above, so filling the field from the medication does not
		// run the watcher.
		edtUnits.addTextChangedListener(unitsWatcher);
		edtUnits.setTag(unitsWatcher);
		edtUnits.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

					Logs.d(TAG, "touched: " + position);
					focusedPosition = position;
				}
				// Returning false lets the EditText handle the touch as usual, so focus and the
				// cursor still work.
				return false;
			}
		});

		// Restores the state from the selection and enables the box only if the medication already
		// has units.
		cbSelected.setChecked(selectedMedications.contains(medication));
		cbSelected.setEnabled(medication.hasUnits());

		return convertView;
	}
}
