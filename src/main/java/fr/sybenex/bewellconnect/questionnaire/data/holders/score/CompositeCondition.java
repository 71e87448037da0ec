/*
 * Combines either simple score conditions or nested composite conditions into one truth value with
 * a single AND or OR operator. Simple conditions take precedence: when they are set, nested
 * conditions are ignored.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

import fr.sybenex.bewellconnect.scoring.formula.FormulaEvaluator;

import java.io.Serializable;
import java.util.List;

public class CompositeCondition implements Serializable
{
    private List<CompositeCondition> complexConditions;
    private List<SimpleCondition> simpleConditions;
    private Operator2 operator;
    private Boolean defaultFlag;
    private String nextOnFalse;

    public CompositeCondition()
    {
        this.defaultFlag = true;
    }

    /**
     * Results fold left to right, and the first one is taken as is. Example: OR over false, true,
     * false gives true. With neither list set the method returns false, while an empty list
     * returns true. The operator is read only from the second item on, so a single condition needs
     * none.
     */
    public boolean evaluate()
    {
        if (this.simpleConditions != null)
        {
            boolean result = true;
            boolean first = true;

            for (SimpleCondition c : simpleConditions)
            {
                FormulaEvaluator ev = new FormulaEvaluator(c.getScore());
                Double score = ev.evaluate();
                boolean matches = c.matches(score);

                result = first ? matches : this.operator.apply(result, matches);
                first = false;
            }

            return result;
        }
        else if (this.complexConditions != null)
        {
            boolean result = true;
            boolean first = true;

            for (CompositeCondition c : complexConditions)
            {
                boolean value = c.evaluate();
                result = first ? value : this.operator.apply(result, value);
                first = false;
            }

            return result;
        }

        return false;
    }

    public Boolean getDefaultFlag() {
        return defaultFlag;
    }

    public String getNextOnFalse() {
        return nextOnFalse;
    }
}
