/*
 * Maps a question's answer type to the matching fragment and attaches the question to it as
 * arguments.
 */
package fr.sybenex.bewellconnect.questionnaire.fragments;

import android.os.Bundle;

import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Question;

public class QuestionFragmentFactory {
    // matches the question type with the appropriate fragment
    public static BaseQuestionFragment getFragment(Question question) {
        BaseQuestionFragment fragment = null;

        switch (question.getAnswerType()) {
            case CHOICE:// choice question
                // check if multiple answers
                if (question.getAnswerMultiple().equals(0)) {
                    fragment = SingleChoiceQuestionFragment.newInstance();
                } else {
                    fragment = MultiChoiceQuestionFragment.newInstance();
                }
                break;

            // Integer and float questions both use TYPE_CLASS_NUMBER, with no decimal flag added.
            case INTEGER:
            case FLOAT:
                fragment = InputQuestionFragment.newNumberInputFragment();
                break;
            case DATE:
                fragment = DateQuestionFragment.newInstance();
                break;
            case LIST:
                fragment = DataFormFragment.newInstance();
        }
        // Answer types not listed above leave fragment null, and null is returned as is.
        if (fragment != null) {
            // A capacity of 2 covers the question and, for input fragments, the input type.
            Bundle arguments = new Bundle(2);
            fragment.putQuestion(arguments, question);
            fragment.setArguments(arguments);
        }
        return fragment;
    }
}
