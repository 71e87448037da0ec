/*
 * Holds a person's given and family names as single strings, set directly or built by joining the
 * list parts of a NamePOST.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;

public class Name implements Serializable {
	public String given;
	public String family;

	public Name() {

	}

	/**
	 * Takes the family name before the given name.
	 */
	public Name(String family, String given) {
		this.given = given;
		this.family = family;
	}

	/**
	 * Each list is joined with single spaces, so ["Jean", "Paul"] gives "Jean Paul"; an empty list
	 * gives "", and a null list leaves the field null.
	 */
	public Name(NamePOST namePOST) {
		if (namePOST.given != null) {
			StringBuilder fullName = new StringBuilder();
			int cnt = 0;
			for(String s : namePOST.given) {
				fullName.append(s);
				cnt++;
				if (cnt < namePOST.given.size()) {
					fullName.append(" ");
				}
			}
			this.given = fullName.toString();
		}

		if (namePOST.family != null) {
			StringBuilder fullName = new StringBuilder();
			int cnt = 0;
			for(String s : namePOST.family) {
				fullName.append(s);
				cnt++;
				if (cnt < namePOST.family.size()) {
					fullName.append(" ");
				}
			}
			this.family = fullName.toString();
		}
	}

}
