package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;

/**
 * Code, display and system; only the display is read.
 */
public class CodingFields implements Serializable
{
    private String code;
    private String display;
    private String system;

    public String getDisplay()
    {
        return display;
    }
}
