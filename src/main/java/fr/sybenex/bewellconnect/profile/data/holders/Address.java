/*
 * Formats a postal address held as public string fields into one comma-separated line, or null
 * when nothing displayable is set.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;

public class Address implements Serializable {
	public String line;
	public String city;
	public String text;
	public String country;
	public String zip;

	public Address() {
	}

	public Address(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Null is returned only when text, zip, city and country are all null or empty; the line
		// field is never read here, so an address with only line set also gives null.
		if ((text == null || text.length() == 0) &&
			((zip == null || zip.length() == 0)) &&
			((city == null || city.length() == 0)) &&
			(country == null || country.length() == 0)) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		if (text != null && text.length() > 0) {
			builder.append(text);
		}
		if (zip != null && zip.length() > 0) {
			// A separator is added only once something precedes it: zip "75001" and city "Paris"
			// with no text give "75001, Paris".
			builder.append(builder.length() > 0 ? ", " + zip : zip);
		}
		if (city != null && city.length() > 0) {
			builder.append(builder.length() > 0 ? ", " + city : city);
		}
		if (country != null && country.length() > 0) {
			builder.append(builder.length() > 0 ? ", " + country : country);
		}
		return builder.toString();
	}

}
