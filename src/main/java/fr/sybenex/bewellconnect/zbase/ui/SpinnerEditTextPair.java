/*
 * A compound view pairing a type spinner with a free-text value field, both inflated from one
 * layout into this view. Callers fill the spinner with setTypes and read back the chosen type and
 * the typed value as strings; the other methods pass straight through to the two child views.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import fr.sybenex.bewellconnect.R;

public class SpinnerEditTextPair extends LinearLayout {

    private EditText valueEditText;

    private Spinner typeSpinner;

    public SpinnerEditTextPair(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public SpinnerEditTextPair(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SpinnerEditTextPair(Context context) {
        super(context);

        init();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as the root adds the layout's views as children, so findViewById
        // works right after.
        inflater.inflate(R.layout.spinner_edittext_pair,this);

        this.valueEditText = (EditText) this.findViewById(R.id.edt_value);
        this.typeSpinner = (Spinner) this.findViewById(R.id.sp_type);
    }

    /**
     * getSelectedItem returns null when nothing is selected, for example before setTypes or with
     * an empty array, and the toString call then throws NullPointerException.
     */
    public String getSelectedType() {
        return this.typeSpinner.getSelectedItem().toString();
    }

    public String getValue() {
        // Returns an empty string when nothing has been typed.
        return this.valueEditText.getText().toString();
    }

    /**
     * Takes InputType flags, e.g. InputType.TYPE_CLASS_NUMBER.
     */
    public void setEditTextInputType(int type){
        this.valueEditText.setInputType(type);
    }

    public void setItemSelectedListener(AdapterView.OnItemSelectedListener selectedListener) {
       this.typeSpinner.setOnItemSelectedListener(selectedListener);
    }

    /**
     * position indexes the array last passed to setTypes.
     */
    public void setSelectedType(int position){
        this.typeSpinner.setSelection(position);
    }

    /**
     * Replaces the adapter; the spinner shows each string in the platform's simple item layout.
     */
    public void setTypes(String[] types) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item,
                types);
        this.typeSpinner.setAdapter(adapter);
    }

    public void setValue(String value) {
        this.valueEditText.setText(value);
    }
}
