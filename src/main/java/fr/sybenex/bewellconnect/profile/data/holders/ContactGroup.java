/*
 * Groups contacts under one relationship string; groups compare and hash by relationship alone, so
 * two groups with the same relationship are equal whatever contacts they hold.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactGroup implements Serializable {

	public String relationship;

	public List<Contact> contact;

	public ContactGroup() {

	}

	public ContactGroup(String relationship, Contact contact) {
		this.contact = new ArrayList<Contact>();
		this.contact.add(contact);
		this.relationship = relationship;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show in the group.
	 */
	public ContactGroup(String relationship, List<Contact> contacts) {
		this.contact = contacts;
		this.relationship = relationship;
	}

	/**
	 * Builds a new Contact for each ContactPOST, in the same order.
	 */
	public ContactGroup(String relationship, List<ContactPOST> contactsPost, boolean receivedFromServer) {
		this.relationship = relationship;

		this.contact = new ArrayList<>(contactsPost.size());
		for (ContactPOST cp : contactsPost) {
			Contact c = new Contact(cp);
			this.contact.add(c);
		}
	}

	@Override
	public boolean equals(Object o) {
		return ((o instanceof ContactGroup)
				&& this.relationship.equals(((ContactGroup) o).relationship)
		);
	}

	@Override
	public int hashCode() {
		int result = relationship != null ? relationship.hashCode() : 0;
		return result;
	}
}
