/*
 * Holds one questionnaire question with its type, limits, choices, navigation ids and the answers
 * given. Navigation goes through getNextQid, which follows the first checked choice for CHOICE
 * questions and uses the question's own next id otherwise. Answers are kept as a list of
 * ProvidedAnswer, and getFirstAnswerValue reads back the first value of the first one.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import fr.sybenex.bewellconnect.questionnaire.data.holders.score.CompositeCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable
{
    private String answertype;
    private String nextqid;
    private String id;
    private String qid;
    private String skipqid;
    private String text;
    private String updateScoreVar;

    private CompositeCondition dependsOn;

    private Integer lowerlimit;
    private Integer upperlimit;
    private Integer answermultiple;

    private List<QuestionAnswer> answerchoice;
    private List<QuestionAnswer> answerchecked;
    private List<Object> answerlistfield;

    private List<Object> options;
    private List<Object> ranges;

    private List<ProvidedAnswer> answer;

    private Long computedScore;

    private Boolean registerobservation;
    private Boolean skipnotallowed;

    private CodingFields name;
    private Coding choice;

    private Subject subject;

    private String remarks;

    public List<ProvidedAnswer> getAnswer()
    {
        return this.answer;
    }

    /**
     * Replaces any earlier answers with a single answer that holds only this value, with its
     * header left null. getFirstAnswerValue then returns this value.
     */
    public void setAnswerValue(String value)
    {
        this.answer = new ArrayList<>();
        AnswerValue answerValue = new AnswerValue();
        answerValue.setValue(value);
        this.answer.add(new ProvidedAnswer(answerValue));
    }

    public void setAnswer(List<ProvidedAnswer> anwser) {
        this.answer = anwser;
    }

    public List<QuestionAnswer> getAnswerChoice()
    {
        return answerchoice;
    }

    public void setAnswerChecked(List<QuestionAnswer> answerChecked)
    {
        this.answerchecked = answerChecked;
    }

    public Integer getAnswerMultiple()
    {
        return answermultiple;
    }

    /**
     * Parsed on each call. A missing or unknown type string reads as INTEGER, so such a question
     * never takes the CHOICE branch in getNextQid.
     */
    public AnswerType getAnswerType()
    {
        return AnswerType.fromString(this.answertype);
    }

    public CompositeCondition getDependsOn() {
        return dependsOn;
    }

    public String getId() {
        return id;
    }

    /**
     * Example: a CHOICE question whose first checked choice has next id q5 returns q5. With no
     * checked choice, or for any other type, it returns the question's own nextqid.
     */
    public String getNextQid()
    {
        switch (getAnswerType())
        {
            case CHOICE:
                if (answerchecked != null && answerchecked.size() > 0)
                {
                    return answerchecked.get(0).getNextQid();
                }
                break;

        }

        return nextqid;
    }

    public String getQid()
    {
        return qid;
    }

    /**
     * Returns null when there are no answers or when the first answer has no values.
     */
    public String getFirstAnswerValue() {
        if (answer != null && answer.size() > 0 && answer.get(0).getAnswerValues().size() > 0) {
            return answer.get(0).getAnswerValues().get(0).getValue();
        }
        return null;
    }

    public String getSkipQid()
    {
        return skipqid;
    }

    public String getText() {
        return text;
    }

    public String getUpdateScoreVar() {
        return updateScoreVar;
    }
}
