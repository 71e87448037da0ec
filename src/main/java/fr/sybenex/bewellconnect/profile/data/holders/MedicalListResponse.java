/*
 * Holds a list of disease categories together with the language and version strings that come with
 * it; nothing here checks the fields.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;
import java.util.List;

public class MedicalListResponse implements Serializable {
	private List<DiseaseCategoryItem> categories;
	private String language;
	private String version;

	public List<DiseaseCategoryItem> getCategories() {
		return categories;
	}

	public String getLanguage() {
		return language;
	}

	public String getVersion() {
		return version;
	}

	public void setCategories(List<DiseaseCategoryItem> categories) {
		this.categories = categories;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
