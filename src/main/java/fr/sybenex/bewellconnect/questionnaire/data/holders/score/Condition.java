package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

public enum Condition
{
    EQ,
    NEQ,
    LT,
    LTE,
    GTE,
    GT,
    DIV; // DIV is not a comparison: it holds when the first value is divisible by the second

    /**
     * The first argument is the actual value and the second the threshold.
     */
    public boolean compare(Double v1, Double v2)
    {
        switch(this)
        {
            case EQ:
                // EQ and NEQ compare truncated longs, so 2.7 and 2.2 both become 2 and count as
                // equal.
                return v1.longValue() == v2.longValue();

            case NEQ:
                return v1.longValue() != v2.longValue();

            case LT:
                return v1 < v2;

            case LTE:
                return v1 <= v2;

            case GTE:
                return v1 >= v2;

            case GT:
                return v1 > v2;

            case DIV:
                // A zero divisor gives NaN, which never equals zero, so DIV is false.
                return v1 % v2 == 0.0d;

            default:
                return false;
        }
    }
}
