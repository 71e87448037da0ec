/*
 * Carries a Contact in the form used for sending, with the name split by NamePOST; profession and
 * status have no field here.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;
import java.util.List;

public class ContactPOST implements Serializable {

	public NamePOST name;
	public List<Telecom> telecom;
	public String note;
	public Address address;
	public String relationship;
	public String gender;
	public String id;
	public String role;
	public boolean shareEnabled;

	public ContactPOST() {
	}

	/**
	 * telecom and address are shared with the source contact, not copied.
	 */
	public ContactPOST(Contact contact) {
		this.name = new NamePOST(contact.getName());
		this.telecom = contact.getTelecom();
		this.gender = contact.getGender();
		this.relationship = contact.getRelationship();
		this.role = contact.getRole();
		this.address = contact.getAddress();
		this.note = contact.getNote();
		this.id = contact.getId();
		this.shareEnabled = contact.isShareEnabled();
	}


}
