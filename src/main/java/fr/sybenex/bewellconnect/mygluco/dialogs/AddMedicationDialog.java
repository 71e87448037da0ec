/*
 * Dialog for adding or editing a medication's name, unit count and color. Its Builder stores
 * itself as the serialized argsBuilder argument; onCreateFinished reads it back, pre-fills the
 * fields from an initial medication, builds the color grid and picks name and unit hints for the
 * medication type. OK validates the input, builds a new Medication and hands it, with an edit flag
 * and the builder's position, to the host activity when it implements MedicationSelectionListener.
 * Editing is marked by a non-null initial medication, which also disables the color grid.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.activities.MedicationSelectionListener;
import fr.sybenex.bewellconnect.mygluco.adapters.ColorPickerAdapter;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;

import java.io.Serializable;
import java.util.List;

public class AddMedicationDialog extends BaseRoundContainerDialog {

    public static final String KEY_COLORS = "colors";
    public static final String KEY_SEL_POS = "selPos";

    private EditText nameEdit;
    private EditText unitsEdit;
    private ColorPickerAdapter colorAdapter;

    /**
     * Android recreates fragments through a public no-argument constructor, so all inputs travel
     * in the argument Bundle instead.
     */
    public AddMedicationDialog() {
    }

    /**
     * Its fields, including the Medication and the colors list, go into the Bundle with it, so
     * they must be serializable at runtime.
     */
    public static class Builder extends DialogBuilder<AddMedicationDialog, Builder> implements Serializable {
        protected Medication initialMedication;
        protected int position;
        protected List<Integer> colors;
        @Medication.MedicationType
        protected int medicationType;

        public Builder withInitialMedication(Medication medication) {
            // A null medication is ignored, so the builder stays in add mode.
            if (medication != null) {
                initialMedication = medication;
            }
            return this;
        }

        public Builder withMedicationType(@Medication.MedicationType int medicationType) {
            this.medicationType = medicationType;
            return this;
        }

        public Builder withPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder withColors(List<Integer> colors) {
            this.colors = colors;
            return this;
        }

        @Override
        public AddMedicationDialog build() {
            AddMedicationDialog dialog = new AddMedicationDialog();
            Bundle args = new Bundle();
            // The key must match the one read back in onCreateFinished.
            args.putSerializable("argsBuilder", this);
            dialog.setArguments(args);
            return dialog;
        }
    }

    private void setupColors(List<Integer> colors, int selectionIndex) {
        // The last flag is true only when adding a new medication.
        colorAdapter = new ColorPickerAdapter(getActivity(), colors, selectionIndex,
                ((Builder)builder).initialMedication == null);
        views.getGridView(R.id.gv_colors).setAdapter(colorAdapter);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.gluco_add_add_medication_dialog;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        nameEdit = views.getEditText(R.id.edt_name);
        unitsEdit = views.getEditText(R.id.edt_units);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Restores the builder that build() stored, before any of its fields are read below.
        builder = (DialogBuilder)getArguments().getSerializable("argsBuilder");
        List<Integer> colors = ((Builder)builder).colors;
        Medication initialMedication = ((Builder) builder).initialMedication;
        // Stays -1 when adding, so the grid opens with that index as its selection.
        int colorIndex = -1;

        if (initialMedication != null) {
            nameEdit.setText(initialMedication.getName());
            unitsEdit.setText(Integer.toString(initialMedication.getQuantity()));
            if (initialMedication.getQuantity() > 0) {
                unitsEdit.setText(Integer.toString(initialMedication.getQuantity()));
            }
            // Uses the index of the medication's color, falling back to 0 when it is not in the
            // list; e.g. colors [red, blue] with blue gives 1, with green gives 0.
            colorIndex = colors != null ? colors.indexOf(initialMedication.getColor()) : 0;
            colorIndex = colorIndex == -1 ? 0 : colorIndex;
        }
        // Without colors no adapter exists, so OK later shows the select-color toast.
        if (colors != null) {
            setupColors(colors, colorIndex);
        }
        if (((Builder)builder).initialMedication != null) {
            // When editing, the grid is disabled so the color stays as loaded.
            views.getGridView(R.id.gv_colors).setEnabled(false);
        }
        TextInputLayout hintName = (TextInputLayout) views.get(R.id.hint_name);
        TextInputLayout hintUnits = (TextInputLayout) views.get(R.id.hint_units);

        // 1 marks insulin
        if(((Builder)builder).medicationType == Medication.INSULIN) {
            hintName.setHint(getString(R.string.mygluco_add_insulin_name));
            hintUnits.setHint(getString(R.string.mygluco_add_nr_units));
        } else {
            hintName.setHint(getString(R.string.mygluco_add_pill_name));
            hintUnits.setHint(getString(R.string.mygluco_add_nr_pills));
        }

        // Keeps the keyboard hidden when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        nameEdit.clearFocus();
        unitsEdit.clearFocus();
        views.getGridView(R.id.gv_colors).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Moves the selection to the tapped color and redraws the grid so the mark
                // follows.
                if (position >= 0) {
                    colorAdapter.setSelectedIndex(position);
                    colorAdapter.notifyDataSetChanged();
                }
            }
        });

        addButton(android.R.string.cancel, R.color.grey_85, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        addButton(android.R.string.ok, R.color.gluco, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                String units = views.getEditText(R.id.edt_units).getText().toString();
                // Checks run in order: a missing name is flagged on the field first, then a
                // missing adapter or selection shows a toast; only then is a Medication built.
                if (TextUtils.isEmpty(name)) {
                    nameEdit.setError(getString(R.string.mygluco_err_medication_name));
                }
                else if (colorAdapter == null || colorAdapter.getSelectedIndex() < 0) {
                    Toast.makeText(getActivity(), R.string.mygluco_err_select_color, Toast.LENGTH_SHORT).show();
                } else {
                    int intUnits = 0;
                    // Empty units count as 0; other text goes to parseInt, which throws
                    // NumberFormatException on non-numeric or out-of-range input.
                    if (!units.equals("")) {
                        intUnits = Integer.parseInt(units);
                    }
                    Medication medication = new Medication(name, intUnits,
                            colorAdapter.getItem(colorAdapter.getSelectedIndex()),
                            ((Builder)builder).medicationType);
                    // If the host activity is not a MedicationSelectionListener, the result is
                    // dropped but the dialog still closes.
                    if (getActivity() instanceof MedicationSelectionListener) {
                        boolean isEdit = ((Builder)builder).initialMedication != null;
                        int position = ((Builder)builder).position;
                        ((MedicationSelectionListener) getActivity()).onMedicationSelected(medication, isEdit, position);
                    }
                    dismiss();
                }
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears the name error set by OK.
                nameEdit.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

}
