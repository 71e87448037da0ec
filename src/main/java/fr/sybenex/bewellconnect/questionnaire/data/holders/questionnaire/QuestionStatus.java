/*
 * Maps status strings onto constants and back through getValue and toString.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;

public enum QuestionStatus implements Serializable //NOSONAR
{
    DRAFT("draft"),
    PUBLISHED("published"),
    RETIRED("retired"),
    IN("in"),
    PROGESS("progress"),
    COMPLETED("completed"),
    AMENDED("amended");

    private String value;

    QuestionStatus(String value)
    {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive. Null or any unknown string gives DRAFT, so an
     * unrecognised status never raises an error.
     */
    public static QuestionStatus create(String aValue) {
        for(QuestionStatus s : values()) {
            if (s.getValue().equals(aValue)) {
                return s;
            }
        }
        return DRAFT;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString() //NOSONAR
    {
        return getValue();
    }
}
