/*
 * Combines two booleans with AND or OR. CompositeCondition evaluates both sides before calling
 * this, so neither side is skipped.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

public enum Operator2 {
    AND,
    OR;

    public boolean apply(boolean v1, boolean v2)
    {
        switch(this)
        {
            case AND:
                return v1 && v2;

            case OR:
                return v1 || v2;

            default:
                return false;
        }
    }
}
