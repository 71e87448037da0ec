/*
 * Single-choice question shown as radio buttons, one per answer choice, all sharing one lazily
 * created listener. When a button becomes checked, its index in buttons gives the matching answer
 * choice, whose next question id is passed to the listener. Stored answers pre-check their buttons
 * while the options are built, and saving goes through the base class.
 */
package fr.sybenex.bewellconnect.questionnaire.fragments;

import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.QuestionAnswer;
import fr.sybenex.bewellconnect.questionnaire.view.OptionButtonFactory;

import java.util.List;

public class SingleChoiceQuestionFragment extends BaseChoiceQuestionFragment {


    /**
     * Created once by getCheckListener and reused by every button.
     */
    private CompoundButton.OnCheckedChangeListener checkListener;


    public static SingleChoiceQuestionFragment newInstance() {
        return new SingleChoiceQuestionFragment();
    }

    private CompoundButton.OnCheckedChangeListener getCheckListener() {
        if (checkListener == null) {

            checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // determine selected answer
                    if (isChecked && SingleChoiceQuestionFragment.this.listener != null) {
                        // The index matches the answer choice because addOptions registers the
                        // buttons in choice order.
                        int pos = buttons.indexOf(buttonView);
                        if (pos > -1) {
                            QuestionAnswer questionAnswer = question.getAnswerChoice().get(pos);
                            listener.onAnswerChanged(questionAnswer.getNextQid());
                        }
                    }

                }
            };
        }
        return checkListener;
    }

    @Override
    protected void addOptions(ViewGroup options) {
        List<QuestionAnswer> answers = question.getAnswerChoice();
        for (QuestionAnswer answer : answers) {
            RadioButton radioButton = OptionButtonFactory.newRadioButton(options.getContext());
            radioButton.setText(answer.getAnswer());
            options.addView(radioButton, OptionButtonFactory.newMatchWrapParams());
            // Registered before the listener is set and before pre-checking, so indexOf finds this
            // button when the listener fires.
            addButton(radioButton);
            radioButton.setOnCheckedChangeListener(getCheckListener());
            // Pre-checking fires the listener, so restoring a stored answer also reports its next
            // id when a listener is set.
            if (hasAnswer(answer.getValue())) {
                radioButton.setChecked(true);
            }
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.mytensio_single_choice_question_fragment;
    }

    @Override
    protected boolean shouldHideKeyboard() {
        return true;
    }
}
