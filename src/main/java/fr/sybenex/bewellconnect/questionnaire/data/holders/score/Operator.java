package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

public enum Operator
{
    ADD,
    SUB,
    MUL,
    DIV,
    VAL; // VAL is not an operation, but a straight value, not dependent on previous chain result

    /**
     * Here v1 is the running result and v2 the next operand. VAL alone ignores v1, so only it
     * accepts a null v1.
     */
    public Double apply(Double v1, Double v2)
    {
        switch(this)
        {
            case ADD:
                return v1 + v2;

            case SUB:
                return v1 - v2;

            case MUL:
                return v1 * v2;

            case DIV:
                // Double division never throws: 1.0 / 0 gives Infinity and 0.0 / 0 gives NaN.
                return v1 / v2;

            case VAL:
                return v2;

            default:
                return null;
        }
    }
}
