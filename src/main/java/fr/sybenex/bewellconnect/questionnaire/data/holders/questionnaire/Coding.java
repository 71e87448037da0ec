/*
 * Wraps a list of code, display and system entries.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;
import java.util.List;

public class Coding implements Serializable
{
    private List<CodingFields> coding;
}
