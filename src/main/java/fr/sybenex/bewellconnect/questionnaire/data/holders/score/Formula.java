/*
 * Folds its operands left to right with one operator. Example: SUB over 10, 3 and 2 gives 5, and a
 * formula with no operands gives null.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

import java.io.Serializable;
import java.util.List;

public class Formula implements Serializable
{
    private Operator operator;
    private List<Operand> operands;

    public Formula()
    {
    }

    public Double compute()
    {
        Double result = null;

        for (Operand o : this.operands)
        {
            result = result == null ? o.resolveValue() : this.operator.apply(result, o.resolveValue());
        }

        return result;
    }
}
