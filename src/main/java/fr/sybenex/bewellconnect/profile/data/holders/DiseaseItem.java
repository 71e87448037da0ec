/*
 * Holds one disease of the medical-history list and lets it travel between Android components
 * either as Serializable or as Parcelable. The Parcel constructor and writeToParcel form a pair
 * that must keep the same field order, and CREATOR rebuilds items through that constructor.
 * Equality and hashing look only at the code, so label, category, type and selection state never
 * affect matching.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One disease of the medical-history list. Two items are equal when their codes are equal, so a
 * selection passed through an Intent still matches the list's own items.
 */
public class DiseaseItem implements Serializable, Parcelable {

    /** Code of the placeholder that stands for "no disease". */
    public static final String NO_VALUE_CODE = "no value";

    protected String code;
    protected String label;
    private String category;
    private int type;
    private boolean selected;

    public DiseaseItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: code, label, category, type, then selection
     * as one byte. Reordering either side alone would put values into the wrong fields.
     */
    protected DiseaseItem(Parcel in) {
        code = in.readString();
        label = in.readString();
        category = in.readString();
        type = in.readInt();
        selected = in.readByte() != 0;
    }

    /**
     * A one-item list holding the "no disease" placeholder.
     */
    public static List<DiseaseItem> getNoDiseaseItemList() {
        // Only the code is set, so the placeholder's label and category are null, its type is 0
        // and it is not selected.
        DiseaseItem item = new DiseaseItem();
        item.setCode(NO_VALUE_CODE);
        List<DiseaseItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DiseaseItem)) {
            return false;
        }
        String otherCode = ((DiseaseItem) o).getCode();
        // Two items whose codes are both null count as equal.
        return getCode() != null ? getCode().equals(otherCode) : otherCode == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: items that differ only in label or selection get the same hash, so a
        // hash set keeps just the first item for each code.
        return getCode() != null ? getCode().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(label);
        dest.writeString(category);
        dest.writeInt(type);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Android uses this to rebuild items, and arrays of them, from a Parcel.
     */
    public static final Creator<DiseaseItem> CREATOR = new Creator<DiseaseItem>() {
        @Override
        public DiseaseItem createFromParcel(Parcel in) {
            return new DiseaseItem(in);
        }

        @Override
        public DiseaseItem[] newArray(int size) {
            return new DiseaseItem[size];
        }
    };
}
