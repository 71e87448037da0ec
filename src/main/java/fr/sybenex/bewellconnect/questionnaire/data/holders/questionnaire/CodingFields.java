package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;

/**
 * Code, display and system have no accessors in this class.
 */
public class CodingFields implements Serializable
{
    private String code;
    private String display;
    private String system;
}
