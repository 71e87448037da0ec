/*
 * Pairs a condition with a formula. ScoreFormula holds a list of these.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

import java.io.Serializable;

public class AlternativeFormula implements Serializable
{
    private CompositeCondition condition;
    private Formula formula;

    public CompositeCondition getCondition()
    {
        return this.condition;
    }

    public Formula getFormula()
    {
        return this.formula;
    }
}
