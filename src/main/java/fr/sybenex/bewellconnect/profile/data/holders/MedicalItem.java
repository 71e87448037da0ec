package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;

/**
 * One entry of a profile's allergy and intolerance list. The profile only carries the list; no
 * screen reads its entries.
 */
public class MedicalItem implements Serializable {
}
