/*
 * Shows a list of medications in a RecyclerView, one row per Medication, with its name, a type
 * icon tinted with the medication's color and, when it has units, its quantity with a unit label.
 * When the list is editable, each row's edit button opens an AddMedicationDialog prefilled with
 * that medication, its type, its position and the colors still available. The adapter works on the
 * caller's list directly, so removeItem changes that list and tells the RecyclerView which row
 * went away.
 */
package fr.sybenex.bewellconnect.mygluco.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;
import fr.sybenex.bewellconnect.mygluco.data.logic.MedicationColors;
import fr.sybenex.bewellconnect.mygluco.dialogs.AddMedicationDialog;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;

import java.util.List;

public class MedicationListAdapter extends RecyclerView.Adapter<MedicationListAdapter.MedicationViewHolder> {

	private Context ctx;
	private List<Medication> medications;
	private boolean editable;

	public MedicationListAdapter(Context ctx, List<Medication> medications, boolean editable) {

		this.ctx = ctx;
		this.medications = medications;
		this.editable = editable;
	}

	/**
	 * The dialog is shown on ctx cast to Activity, so the adapter must be created with an Activity
	 * context.
	 */
	private void attachEditListener(final View btnEdit, final Medication medication) {

		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				AddMedicationDialog.Builder dlgBuilder = new AddMedicationDialog.Builder();
				dlgBuilder.withColors(MedicationColors.getRemainingColors(ctx));
				dlgBuilder.withMedicationType(medication.getType());
				dlgBuilder.withInitialMedication(medication);
				// The position is looked up with indexOf when the button is clicked, so it follows
				// the medication's current place even after earlier rows are removed.
				dlgBuilder.withPosition(medications.indexOf(medication));
				// type 1 is insulin
				dlgBuilder.setTitle(medication.getType() == Medication.INSULIN
						? R.string.mygluco_add_insulin : R.string.mygluco_add_pill);
				dlgBuilder.build().show((Activity) ctx);
			}
		});
	}

	@Override
	public void onBindViewHolder(MedicationViewHolder holder, int position) {

		UnitValue unitValue;

		Medication medic = medications.get(position);
		holder.nameView.setText(medic.getName());
		String units;
		if (medic.hasUnits()) {

			if (medic.getType() == Medication.INSULIN) {
				unitValue = Units.insulin();
			} else {
				unitValue = Units.pills();
			}
			// getLabel is read after setRawValue, so the label is chosen with this quantity in
			// place.
			unitValue.setRawValue(medic.getQuantity());
			units = unitValue.getLabel();
			// For example, a pill quantity of 4 shows "4", a space, then the label from
			// Units.pills().
			holder.unitsView.setText(Integer.toString(medic.getQuantity()) + " " + units);
		} else {

			// Rows without units are blanked so a recycled row does not keep the previous
			// medication's quantity.
			holder.unitsView.setText("");
		}

		holder.nameView.setCompoundDrawablesWithIntrinsicBounds(medic.getType() == Medication.INSULIN
				? R.drawable.ic_insulin : R.drawable.ic_pill, 0, 0, 0);
		// Index 0 is the left drawable that was just set.
		Drawable icon = holder.nameView.getCompoundDrawables()[0];
		if (icon != null) {
			// mutate gives this row's icon its own state, so tinting it does not recolor the same
			// drawable shown in other rows.
			icon.mutate().setColorFilter(medic.getColor(), PorterDuff.Mode.SRC_ATOP);
		}

		// INVISIBLE rather than GONE keeps the button's space, so rows lay out the same in both
		// modes.
		holder.editButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
		if (editable) {
			// Each bind sets a new listener, so a recycled button always edits the medication
			// shown in its row.
			attachEditListener(holder.editButton, medic);
		}
	}

	/**
	 * position must be a valid index in the list; notifyItemRemoved updates just that row instead
	 * of rebinding them all.
	 */
	public void removeItem(int position) {
		medications.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public int getItemCount() {
		return medications.size();
	}

	@Override
	public MedicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.gluco_medication_list_item, parent, false);
		return new MedicationViewHolder(v);
	}

	static class MedicationViewHolder extends RecyclerView.ViewHolder {

		TextView nameView, unitsView;
		ImageButton editButton;

		MedicationViewHolder(View view) {

			super(view);
			nameView = (TextView) view.findViewById(R.id.txt_medicine_name);
			unitsView = (TextView) view.findViewById(R.id.txt_units);
			editButton = (ImageButton) view.findViewById(R.id.imgb_edit);
		}
	}
}
