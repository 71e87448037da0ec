/*
 * Collects the values given for one question. Both constructors start from a fresh empty list, and
 * values are appended in the order they are added.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProvidedAnswer implements Serializable
{
    private List<AnswerValue> answervalue = new ArrayList<>();

    public ProvidedAnswer()
    {
        this.answervalue = new ArrayList<>();
    }

    public ProvidedAnswer(AnswerValue value)
    {
        this.answervalue = new ArrayList<>();
        this.answervalue.add(value);
    }

    /**
     * Returns the stored list itself, so changes made by callers show up here.
     */
    public List<AnswerValue> getAnswerValues()
    {
        return answervalue;
    }

    public void addAnswerValue(AnswerValue value)
    {
        this.answervalue.add(value);
    }
}
