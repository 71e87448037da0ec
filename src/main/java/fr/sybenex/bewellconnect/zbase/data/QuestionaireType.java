/*
 * Lists the four questionnaire kinds; their declaration order fixes each constant's ordinal.
 */
package fr.sybenex.bewellconnect.zbase.data;

public enum QuestionaireType {

    BASIC, BLOOD_PRESSURE, GYNECO, BALANCE;
}
