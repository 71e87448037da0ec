/*
 * Multiple-choice question built from checkboxes, one per answer choice, all sharing one listener.
 * Checking a box reports that choice's next question id and enforces exclusivity for a choice
 * whose text matches the localized "none" string. Selecting that choice unchecks every other box,
 * and selecting any other box unchecks it. Unchecking a box reports cleared once no box is left
 * checked. Stored answers pre-check the matching boxes while the options are built.
 */
package fr.sybenex.bewellconnect.questionnaire.fragments;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.QuestionAnswer;
import fr.sybenex.bewellconnect.questionnaire.view.OptionButtonFactory;

import java.util.List;

public class MultiChoiceQuestionFragment extends BaseChoiceQuestionFragment {

    /**
     * The last button whose choice matched "none", kept so that checking another choice can
     * uncheck it.
     */
    private CompoundButton noneButton;


    public static MultiChoiceQuestionFragment newInstance() {
        return new MultiChoiceQuestionFragment();
    }

    private CompoundButton.OnCheckedChangeListener createCheckListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On uncheck, all buttons are scanned, and cleared fires only when none of them
                // remains checked.
                if (!isChecked) {
                    boolean oneChecked = false;
                    for (CompoundButton btn : buttons) {
                        if (btn.isChecked()) {
                            oneChecked = true;
                            break;
                        }
                    }
                    if (!oneChecked && MultiChoiceQuestionFragment.this.listener != null) {
                        listener.onAnswerCleared();
                    }
                    return;
                }
                // Both the next-id report and the "none" exclusivity run only when a listener is
                // set.
                if (MultiChoiceQuestionFragment.this.listener != null) {
                    // The position in buttons equals the answer choice index because addOptions
                    // adds the buttons in choice order.
                    int pos = buttons.indexOf(buttonView);
                    if (pos > -1) {
                        QuestionAnswer questionAnswer = question.getAnswerChoice().get(pos);
                        listener.onAnswerChanged(questionAnswer.getNextQid());
                        // check if "None" is selected - is a special value
                        if (questionAnswer.getAnswer().equalsIgnoreCase(
                                getString(R.string.none))) {
                            // Matching ignores letter case, so for example "NONE" and "none" are
                            // treated the same.
                            noneButton = buttonView;
                            for (CompoundButton other : buttons) {
                                if (other != buttonView) {
                                    // Each uncheck re-enters this listener with isChecked false;
                                    // because the "none" box stays checked, cleared is not
                                    // reported.
                                    other.setChecked(false);
                                }
                            }
                        } else {
                            // deselect "None" if it was selected
                            if (noneButton != null) {
                                // This also re-enters the listener with isChecked false; since
                                // another box is now checked, cleared does not fire.
                                noneButton.setChecked(false);
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void addOptions(ViewGroup options) {
        List<QuestionAnswer> answers = question.getAnswerChoice();
        CompoundButton.OnCheckedChangeListener listener = createCheckListener();
        for (QuestionAnswer answer : answers) {
            CheckBox checkBox = OptionButtonFactory.newCheckBox(options.getContext());
            checkBox.setText(answer.getAnswer());
            options.addView(checkBox);
            // Registered before the listener is set and before pre-checking, so indexOf can find
            // this box when the listener fires.
            addButton(checkBox);
            checkBox.setOnCheckedChangeListener(listener);
            // Pre-checking fires the listener, so while the boxes are built it can report the next
            // id and apply the "none" rule.
            if (hasAnswer(answer.getValue())) {
                checkBox.setChecked(true);
            }
        }

    }
    @Override
    protected int getLayoutRes() {
        return R.layout.questionaire_multi_choice_question_fragment;
    }

    @Override
    protected boolean shouldHideKeyboard() {
        return true;
    }
}
