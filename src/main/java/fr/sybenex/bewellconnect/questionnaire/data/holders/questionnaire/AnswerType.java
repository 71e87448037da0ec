/*
 * Maps the answer-type strings carried by a question onto a fixed set of constants, and back to
 * the same strings through getValue and toString.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;

public enum AnswerType implements Serializable //NOSONAR
{
    CHOICE("Choice"),
    LIST("List"),
    INTEGER("Integer"),
    DATE("Date"),
    FLOAT("Float");

    private String value;

    AnswerType(String value)
    {
        this.value = value;
    }

    public static AnswerType fromString(String pValue) {
        for (AnswerType at: values()) {
            if (at.getValue().equals(pValue)) {
                return at;
            }
        }
        // Any string that matches no value, including null or a different case, falls back to
        // INTEGER.
        return INTEGER;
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
