/*
 * Holds one given answer as a header and value pair. The no-argument constructor leaves both
 * fields null, and only the value can be changed after construction.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;

public class AnswerValue implements Serializable
{
    public String header;
    public String value;

    public AnswerValue()
    {

    }

    public AnswerValue(String pHeader, String pValue)
    {
        this.header = pHeader;
        this.value = pValue;
    }

    public String getHeader()
    {
        return header;
    }

    public void setValue(String pValue)
    {
        this.value = pValue;
    }

    public String getValue()
    {
        return this.value;
    }
}
