/*
 * Models a person in a profile's contact list, with a name, telecom entries, an address and a sync
 * Status. It converts from a ContactPOST by joining name parts through Name. copyData overwrites
 * one contact's details from another while keeping its id, status and share flag.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact implements Serializable {

	private String id;
	private String profession;
	private String gender;
	private Name name = new Name();
	private List<Telecom> telecom = new ArrayList<>();
	private String relationship;
	private String role;
	private Status status;
	private Address address;
	private String note;
	private boolean shareEnabled;

	public enum Status {
		NEW, UPDATED, DELETED, UNCHANGED
	}

	/**
	 * Status starts as UNCHANGED, and the name field keeps the empty Name from its initializer.
	 */
	public Contact() {
		telecom = new ArrayList<>();
		status = Status.UNCHANGED;
	}

	/**
	 * profession is left null because ContactPOST has no such field; telecom and address are the
	 * same objects as in contactPost, so edits to one show in the other.
	 */
	public Contact(ContactPOST contactPost) {
		this.id = contactPost.id;
		this.gender = contactPost.gender;
		this.name = new Name(contactPost.name);
		this.telecom = contactPost.telecom;
		this.relationship = contactPost.relationship;
		this.role = contactPost.role;
		this.address = contactPost.address;
		this.note = contactPost.note;
		this.shareEnabled = contactPost.shareEnabled;
		status = Status.UNCHANGED;
	}

	/**
	 * Assigns references rather than copies, so afterwards both contacts share the same Name,
	 * telecom list and Address; id, status and shareEnabled keep their values.
	 */
	public void copyData(Contact c) {
		name = c.name;
		telecom = c.telecom;
		gender = c.gender;
		relationship = c.relationship;
		profession = c.profession;
		note = c.note;
		role = c.role;
		address = c.address;
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * Each present part is followed by a space, so given "Ann" and family "Lee" give "Ann Lee "
	 * with a trailing space, and both null give an empty string.
	 */
	public String getFirstAndLastName() {
		StringBuilder fullName = new StringBuilder();
		if (name.given != null) fullName.append(name.given).append(" ");
		if (name.family != null) fullName.append(name.family).append(" ");
		return fullName.toString();
	}

	public String getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	public Name getName() {
		return name;
	}

	public String getNote() {
		return note;
	}

	public String getProfession() {
		return profession;
	}

	public String getRelationship() {
		return relationship;
	}

	public String getRole() {
		return role;
	}

	public Status getStatus() {
		return status;
	}

	public List<Telecom> getTelecom() {
		return telecom;
	}

	public boolean isShareEnabled() {
		return shareEnabled;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(Name name) {
		this.name = name;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setShareEnabled(boolean shareEnabled) {
		this.shareEnabled = shareEnabled;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setTelecom(List<Telecom> telecom) {
		this.telecom = telecom;
	}

	@Override
	public String toString() {
		// Returns only the relationship, which is null when none is set.
		return relationship;
	}

}
