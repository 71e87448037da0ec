/*
 * A disease category that is itself a DiseaseItem, holding its label and code in the inherited
 * fields plus a list of the DiseaseItem entries it contains.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;
import java.util.List;

public class DiseaseCategoryItem extends DiseaseItem implements Serializable {
    /**
     * Stays null until setDiseases is called; no empty list is created.
     */
    private List<DiseaseItem> diseases;

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

    public List<DiseaseItem> getDiseases() {
        return diseases;
    }

    public void setDiseases(List<DiseaseItem> diseases) {
        this.diseases = diseases;
    }
}
