/*
 * Describes one offered choice with an answer text, a value and the id of the next question.
 * Question.getNextQid reads that id from the first checked choice.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;

public class QuestionAnswer implements Serializable
{
    String answer;
    private String nextqid;
    private String updateScoreVar;
    String value;

    public String getAnswer()
    {
        return this.answer;
    }

    public String getNextQid()
    {
        return nextqid;
    }

    public String getValue()
    {
        return value;
    }
}
