/*
 * Medication list form. Each row holds medication and dosage text fields plus four time-of-day
 * checkboxes, and rows are added on demand with an add button or once per stored answer. A
 * RowWatcher on each row tracks whether both texts are non-empty and how many boxes are checked; a
 * row counts as filled when both conditions hold. The fragment-wide filledCount calls
 * onAnswerReady when the first row becomes filled and onAnswerCleared when the last filled row
 * stops being filled. saveAnswer turns every row into one ProvidedAnswer of six header/value
 * pairs, and fillRow reverses that mapping by header.
 */
package fr.sybenex.bewellconnect.questionnaire.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.AnswerValue;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.ProvidedAnswer;

import java.util.ArrayList;
import java.util.List;

public class DataFormFragment extends BaseQuestionFragment {

    /**
     * Index i here pairs with answerKeys[i + 2] in saveAnswer, so both arrays must list the times
     * of day in the same order.
     */
    private static final int[] checkBoxIds = {
            R.id.chk_morning,
            R.id.chk_lunch,
            R.id.chk_evening,
            R.id.chk_night
    };

    /**
     * One holder per row in display order; saveAnswer iterates this list.
     */
    private List<ViewHolder> rows = new ArrayList<>();

    /**
     * The inflated content view, set in inflateContent; rows and the add button are attached to
     * it.
     */
    private ViewGroup container;

    /**
     * Number of rows that are currently filled; only its transitions between 0 and 1 notify the
     * listener.
     */
    private int filledCount = 0;

    private static final String MEDICATION = "Medication";
    private static final String DOSAGE = "Dosage";
    private static final String MORNING = "Morning";
    private static final String LUNCH = "Lunch";
    private static final String EVENING = "Evening";
    private static final String NIGHT = "Night";

    /**
     * Headers used in saved answers: the first two label the text fields, and the last four label
     * the checkboxes in checkBoxIds order.
     */
    private static final String[] answerKeys = {
            MEDICATION,
            DOSAGE,
            MORNING,
            LUNCH,
            EVENING,
            NIGHT
    };

    private ViewHolder addRow() {
        View row = LayoutInflater.from(activity).inflate(R.layout.data_form_row, container, false);
        ViewHolder rowHolder = new ViewHolder(row);
        rows.add(rowHolder);
        // Inserts before the last child so the add button stays at the bottom. With row R1 and
        // button B, the children are [R1, B] and the count is 2, so the new row goes to index 1,
        // giving [R1, R2, B]. With no children it goes to index 0.
        container.addView(row, container.getChildCount() != 0 ? container.getChildCount() - 1 : 0);
        // The watcher is not kept in a field; it stays reachable through the listeners it
        // registers on the row's views.
        new RowWatcher(rowHolder);
        return rowHolder;
    }

    private void addAddButton() {
        // With a non-null root, View.inflate attaches the layout to container and returns
        // container itself, so findViewById searches the whole content view.
        View layout = View.inflate(activity, R.layout.data_form_add, container);
        layout.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRow();
            }
        });
    }

    private class RowWatcher {

        /**
         * True while both medication and dosage are non-empty.
         */
        private boolean complete = false;

        /**
         * Number of this row's checkboxes that are currently checked.
         */
        private int checkedCount = 0;

        private ViewHolder holder;

        public RowWatcher(ViewHolder holder) {
            this.holder = holder;
            bindListeners();
        }

        private void bindListeners() {

            CompoundButton.OnCheckedChangeListener onCheckedChangeListener
                = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedCount++;
                        // A complete row becomes filled only when its first box is checked;
                        // checking more boxes does not count it again.
                        if (complete && checkedCount == 1) {
                            onRowFilled();
                        }
                    }
                    else {
                        checkedCount--;
                        // Unchecking the last box of a complete row removes it from the filled
                        // count.
                        if (checkedCount == 0 && complete) {
                            onRowCleared();
                        }
                    }
                }
            };

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // One watcher is shared by both fields, so each edit re-reads both texts.
                    String medication = holder.getTextView(R.id.edt_medication).getText().toString();
                    String dosage = holder.getTextView(R.id.edt_dosage).getText().toString();
                    if (!medication.isEmpty() && !dosage.isEmpty()) {
                        // Only the change from incomplete to complete, with at least one box
                        // checked, counts. Typing more characters into a complete row does not
                        // call onRowFilled again.
                        if (!complete && checkedCount > 0) {
                            onRowFilled();
                        }
                        complete = true;
                    }
                    else {
                        // Emptying either field of a row that was counted removes it from the
                        // count.
                        if (complete && checkedCount > 0) {
                            onRowCleared();
                        }
                        complete = false;
                    }
                }
            };

            for (int id : checkBoxIds) {
                holder.getCheckBox(id).setOnCheckedChangeListener(onCheckedChangeListener);
            }

            holder.getTextView(R.id.edt_medication).addTextChangedListener(textWatcher);
            holder.getTextView(R.id.edt_dosage).addTextChangedListener(textWatcher);

        }
    }

    public static DataFormFragment newInstance() {
        return new DataFormFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.data_form_fragment;
    }

    @Override
    public View inflateContent(LayoutInflater inflater, ViewGroup container) {
        // The content view is kept so addRow and addAddButton can attach into it.
        this.container = (ViewGroup) super.inflateContent(inflater, container);
        return this.container;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // The button is added before any rows so that addRow's insert-before-last places every row
        // above it.
        addAddButton();
        List<ProvidedAnswer> answers = question.getAnswer();
        if (answers == null) {
            return;
        }
        for (ProvidedAnswer answer : answers) {
            // Filling the row's views fires its RowWatcher listeners, so restored rows that are
            // complete are counted in filledCount just as typed rows are.
            ViewHolder holder = addRow();
            fillRow(holder, answer);
        }
    }

    private void onRowFilled() {
        filledCount++;
        // Only the change from 0 to 1 filled rows notifies.
        if (filledCount == 1) {
            // first complete row
            listener.onAnswerReady();
        }
    }

    private void onRowCleared() {
        filledCount--;
        // Only the change from 1 to 0 filled rows notifies.
        if (filledCount == 0) {
            // no complete rows
            listener.onAnswerCleared();
        }
    }

    @Override
    public void saveAnswer() {
        // Every row is saved, including empty or partly filled ones. Each row gives values in the
        // order Medication, Dosage, Morning, Lunch, Evening, Night, with the checkbox states
        // stored as the strings "true" or "false".
        List<ProvidedAnswer> answers = new ArrayList<>();

        for (ViewHolder holder : rows) {
            ProvidedAnswer answer = new ProvidedAnswer();
            String medication = holder.getTextView(R.id.edt_medication).getText().toString();
            String dosage = holder.getTextView(R.id.edt_dosage).getText().toString();
            boolean[] array = new boolean[4];
            for (int i = 0; i < checkBoxIds.length; i++) {
                array[i] = holder.getCompoundButton(checkBoxIds[i]).isChecked();
            }

            AnswerValue medicationVal = new AnswerValue(MEDICATION, medication);
            AnswerValue dosageVal = new AnswerValue(DOSAGE, dosage);

            answer.addAnswerValue(medicationVal);
            answer.addAnswerValue(dosageVal);

            for (int i = 0; i < array.length; i++) {
                // The offset of 2 skips the two text headers: checkbox 0, morning, is saved under
                // answerKeys[2], "Morning".
                AnswerValue value = new AnswerValue(answerKeys[i + 2], String.valueOf(array[i]));
                answer.addAnswerValue(value);
            }
            answers.add(answer);
        }
        question.setAnswer(answers);
        super.saveAnswer();
    }

    private void setCheckBox(ViewHolder holder, int chkId, String answer) {
        // Boolean.valueOf returns true only for "true" in any letter case; any other value, null
        // included, unchecks the box.
        boolean value = Boolean.valueOf(answer);
        CompoundButton checkBox = holder.getCompoundButton(chkId);
        checkBox.setChecked(value);
    }

    private void fillRow(ViewHolder holder, ProvidedAnswer answer) {
        List<AnswerValue> answerValues = answer.getAnswerValues();
        for (AnswerValue value : answerValues) {
            String header = value.getHeader();
            // A null header would throw in this string switch; headers not listed here are
            // skipped.
            switch (header) {
                case MEDICATION:
                    holder.getTextView(R.id.edt_medication).setText(value.getValue());
                    break;
                case DOSAGE:
                    holder.getTextView(R.id.edt_dosage).setText(value.getValue());
                    break;
                case MORNING:
                    setCheckBox(holder, R.id.chk_morning, value.getValue());
                    break;
                case LUNCH:
                    setCheckBox(holder, R.id.chk_lunch, value.getValue());
                    break;
                case EVENING:
                    setCheckBox(holder, R.id.chk_evening, value.getValue());
                    break;
                case NIGHT:
                    setCheckBox(holder, R.id.chk_night, value.getValue());
                    break;
            }
        }
    }
}
