package fr.sybenex.bewellconnect.util2;

import android.text.TextUtils;
import android.widget.EditText;

import java.text.Normalizer;

public class StringUtils {

	/**
	 * Verify if an edit text is null or has no text
	 * 
	 * @param pText The edit text
	 * @return true if the edit text is null or its text is empty
	 */
	public static boolean isEmpty(EditText pText) {
		if (pText == null || TextUtils.isEmpty(pText.getText()))
			return true;
		return false;
	}

	/**
	 * Join a list of strings using the give separator char
	 * 
	 * @param s The array of string which will be joined
	 * @param separator The separator char
	 * 
	 * @return The joined string
	 */
	public static final String join(String s[], char separator) {
		// s must hold at least one element, since s[0] is always read; a single element is
		// returned unchanged.
		StringBuilder result = new StringBuilder(s[0]);

		for (int i = 1; i < s.length; i++)
			result.append(separator).append(s[i]);

		return result.toString();
	}
	
	/**
	 * Split a string using the first of the given separators it contains
	 * 
	 * @param source The string which will be split
	 * @param separators The separators
	 * 
	 * @return The string array extracted from the given string using the separators
	 */
	public static String[] split(String source, String... separators) {
		for (String separator : separators) {
			// Separators are tried in order and only the first one found is used. String.split
			// treats it as a regular expression and drops trailing empty strings.
			if (source.contains(separator)) {
				return source.split(separator);	
			} 
		}
		
		// No separator found: the whole source becomes the only element.
		return new String[] { source };
	}
	
	/**
	 * Capitalize the first char of the given string
	 * @param source The string to capitalize
	 * @return the capitalized string, or an empty string if source is null
	 */
	public static final String capitalizeString(String source) {
		if (source == null) { 
			return "";
		}
		
		// An empty string is returned unchanged.
		if (source.length() < 1) {
			return source;
		}
				
		StringBuilder stringBuilder = new StringBuilder(source);
		
		stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
		
		return stringBuilder.toString();
	}

	/**
	 * Compares two strings ignoring case; letters sort before other characters
	 * and, when one string starts with the other, the longer one sorts first
	 * 
	 * @param a The first string 
	 * @param b The second string
	 * 
	 * @return a negative value if a sorts before b, a positive value if a sorts after b,
	 * <br>0 if both are equal
	 */
	public static final int compareString(String a, String b) {
		// Both strings must be non-null. Lowercasing first makes 'A' and 'a' equal at a position.
		char[] charArrayA = a.toLowerCase().toCharArray();
		char[] charArrayB = b.toLowerCase().toCharArray();

		int minTo = Math.min(charArrayA.length, charArrayB.length);

		for (int i = 0; i < minTo; i++) {
			if (charArrayA[i] == charArrayB[i]) {
				continue;
			}

			// A letter sorts before a non-letter at the first differing position.
			if (Character.isLetter(charArrayA[i]) && !Character.isLetter(charArrayB[i])) {
				return -1;
			}

			if (!Character.isLetter(charArrayA[i]) && Character.isLetter(charArrayB[i])) {
				return 1;
			}

			// Otherwise the difference of the char codes, e.g. 'b' - 'a' = 1.
			return charArrayA[i] - charArrayB[i];
		}

		// One string is a prefix of the other: the longer one sorts first, e.g. "abc" vs "ab"
		// gives 2 - 3 = -1.
		return charArrayB.length - charArrayA.length;
	}

	/**
	 * Drops the accents of the letters, e.g. "Crème brûlée" gives "Creme brulee".
	 */
	public static String removeAccents(String source) {
		return Normalizer.normalize(source, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
