/*
 * Shared base for choice questions. inflateContent inflates the subclass layout through the parent
 * class, then calls addOptions so the subclass can add one button per answer choice and register
 * each one with addButton. The buttons list keeps the same order as question.getAnswerChoice().
 * saveAnswer relies on that order to map a checked button at index i to the choice at index i.
 * hasAnswer lets subclasses pre-check the buttons whose value already appears in the stored
 * answers.
 */
package fr.sybenex.bewellconnect.questionnaire.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.AnswerValue;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.ProvidedAnswer;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.QuestionAnswer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChoiceQuestionFragment extends BaseQuestionFragment {

    /**
     * Created lazily by addButton and stays null if no option was added, so code that reads it
     * checks for null first.
     */
    protected List<CompoundButton> buttons;

    @Override
    public View inflateContent(LayoutInflater inflater, ViewGroup container) {
        ViewGroup base = (ViewGroup)super.inflateContent(inflater, container);
        addOptions(base);
        return base;
    }

    protected abstract void addOptions(ViewGroup container);

    protected void addButton(CompoundButton button) {
        if (buttons == null) {
            buttons = new ArrayList<>();
        }
        buttons.add(button);
    }

    /**
     * Compares by exact string equality against every value of every provided answer. Returns
     * false when there are no stored answers or when the argument is null.
     */
    protected boolean hasAnswer(String answer) {
        List<ProvidedAnswer> providedAnswers = question.getAnswer();
        if (providedAnswers == null || answer == null) {
            return false;
        }
        for (ProvidedAnswer provided : providedAnswers) {
            List<AnswerValue> values = provided.getAnswerValues();
            for (AnswerValue value : values) {
                if (value.getValue().equals(answer)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Rebuilds the stored answer from the buttons. For example, buttons [A unchecked, B checked, C
     * checked] select answer choices 1 and 2, and each selected choice becomes one ProvidedAnswer
     * holding that choice's value.
     */
    @Override
    public void saveAnswer() {
        List<QuestionAnswer> selectedAnswers = new ArrayList<>();
        if (buttons != null) {
            for (int i = 0 ; i < buttons.size() ; i++) {
                CompoundButton button = buttons.get(i);
                if (button.isChecked()) {
                    selectedAnswers.add(question.getAnswerChoice().get(i));
                }
            }
        }
        question.setAnswerChecked(selectedAnswers);

        List<ProvidedAnswer> answers = question.getAnswer();
        if (answers == null) {
            answers = new ArrayList<>();
        }
        else {
            // The existing list is cleared and reused rather than appended to, so earlier
            // selections do not remain alongside the new ones.
            answers.clear();
        }
        for (QuestionAnswer answer : selectedAnswers) {
            AnswerValue value = new AnswerValue();
            value.setValue(answer.getValue());
            ProvidedAnswer providedAnswer = new ProvidedAnswer(value);
            answers.add(providedAnswer);
        }
        question.setAnswer(answers);
        // The base call records the question, so it must run after setAnswer has updated it.
        super.saveAnswer();
    }
}
