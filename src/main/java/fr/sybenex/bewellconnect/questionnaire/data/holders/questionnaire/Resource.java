/*
 * Holds a list of untyped references.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;
import java.util.List;

public class Resource implements Serializable
{
    private List<Object> reference;
}
