/*
 * Pairs a free text with a list of codings, which starts empty.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CodeableConcept implements Serializable
{
    String text;
    List<Coding> coding = new ArrayList<>();
}
