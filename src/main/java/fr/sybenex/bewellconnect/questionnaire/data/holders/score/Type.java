/*
 * Selects how an Operand resolves its value.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

import java.io.Serializable;

public enum Type implements Serializable
{
    CONSTANT,
    SCORE_VAR,
    SCORE_ID,
    FORMULA;
}
