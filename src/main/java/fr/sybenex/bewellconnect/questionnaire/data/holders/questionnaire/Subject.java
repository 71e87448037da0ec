/*
 * Refers to a subject by a reference string and may carry a patient profile.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import fr.sybenex.bewellconnect.profile.data.holders.ProfilePOST;

import java.io.Serializable;

public class Subject implements Serializable
{
    private String reference;

    private ProfilePOST patient;
}
