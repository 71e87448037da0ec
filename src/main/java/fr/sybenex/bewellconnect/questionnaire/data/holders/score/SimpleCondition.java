/*
 * Tests a score, named by its id and evaluated by CompositeCondition, against a fixed value using
 * one comparison.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

import java.io.Serializable;

public class SimpleCondition implements Serializable
{
    private String score;
    private Condition condition;
    private Double value;

    public String getScore()
    {
        return score;
    }

    public boolean matches(Double actualValue)
    {
        return condition.compare(actualValue, this.value);
    }
}
