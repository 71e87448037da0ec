/*
 * One medication entry (name, quantity, colour, insulin or pill type) that converts between
 * Android Parcels, Gson JSON and the server's MedicineSetting form. The colour is held twice: JSON
 * puts its colour text in colorString, while the int colour is set by the constructors or, when
 * still 0, parsed from colorString and cached by getColor. equals, hashCode, writeToParcel and
 * updateObject all go through resolvedColor, so an object loaded from JSON compares and serialises
 * the same as one built with an int colour.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Medication implements Parcelable, Serializable  {

	public @interface MedicationType {
	}

	public static final int INSULIN = 1;
	public static final int PILLS = 2;

	private String name;
	/**
	 * The int field is bound to the key "ignored" so that the JSON key "color" lands in
	 * colorString instead of clashing with it.
	 */
	@SerializedName("ignored")
	private int color;
	@SerializedName("color")
	private String colorString;
	private int quantity;
	@MedicationType
	private int type;

	public Medication(String name, int quantity, int color, int type) {
		this.name = name;
		this.quantity = quantity;
		this.color = color;
		this.type = type;
	}

	/**
	 * Fields must be read in the order writeToParcel writes them: name, quantity, colour, type.
	 */
	public Medication(Parcel parcel) {
		name = parcel.readString();
		quantity = parcel.readInt();
		this.color = parcel.readInt();
		// A stored 1 becomes INSULIN, and any other value becomes PILLS.
		this.type = parcel.readInt() == 1 ? INSULIN : PILLS;
	}

	public Medication(Medication other) {
		this.color = other.getColor();
		this.name = other.getName();
		this.quantity = other.getQuantity();
		this.type = other.getType();
	}

	/**
	 * The quantity keeps only the text before the first space, so "12 U" gives 12. Text that is
	 * not an integer throws NumberFormatException.
	 */
	public Medication(MedicineSetting medicine, @MedicationType int type) {
		this.color = Color.parseColor(medicine.getColor());
		this.name = medicine.getName();
		this.type = type;
		this.quantity = Integer.parseInt(medicine.getQuantity().split(" ")[0]);
	}

	/**
	 * A null input gives an empty list. Otherwise there is one Medication per setting, and all of
	 * them get the given type.
	 */
	public static List<Medication> listToLocalSetting(List<MedicineSetting> serverList, @MedicationType int type) {
		if (serverList == null) {
			return Collections.emptyList();
		}
		List<Medication> convertedList = new ArrayList<>(serverList.size());
		for (MedicineSetting item : serverList) {
			convertedList.add(new Medication(item, type));
		}
		return convertedList;
	}

	public static List<MedicineSetting> listToServerSetting(List<Medication> medications) {
		if (medications == null) {
			return Collections.emptyList();
		}
		List<MedicineSetting> convertedList = new ArrayList<>(medications.size());
		for (Medication medication : medications) {
			convertedList.add(medication.toServerSetting());
		}
		return convertedList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || Medication.class != o.getClass()) return false;

		Medication that = (Medication) o;

		// Quantity is left out, so two entries differing only in units are equal. The name must
		// not be null.
		return  resolvedColor() == that.resolvedColor() &&
						this.type == that.type &&
						this.name.equals(that.name);
	}

	public int getColor() {
		// 0 means the colour is not resolved yet. The first call parses colorString and caches the
		// result in color.
		if(color != 0){
			return color;
		} else {
			color = Color.parseColor(colorString);
			return color;
		}
	}

	private int resolvedColor() {
		// Parses only when a string is there to parse. With no string and no int colour it returns
		// 0.
		return color == 0 && colorString != null ? getColor() : color;
	}

	public String getName() {
		return name;
	}

	public int getQuantity() {
		return quantity;
	}

	@MedicationType
	public int getType() {
		return type;
	}

	public int getUnits() {
		return quantity;
	}

	public boolean hasUnits() {
		return quantity > 0;
	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + resolvedColor();
		result = 31 * result + type;
		return result;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(@MedicationType int type) {
		this.type = type;
	}

	public void setUnits(int units) {
		this.quantity = units;
	}

	public MedicineSetting toServerSetting() {
		MedicineSetting serverSetting = new MedicineSetting();
		serverSetting.setName(this.name);
		serverSetting.setQuantity(Integer.toString(this.quantity));
		// Masking keeps the low 24 bits and drops alpha, so 0xFF1E90FF becomes "#1E90FF".
		serverSetting.setColor(String.format("#%06X", (0xFFFFFF & this.color)));
		return serverSetting;
	}

	public void updateObject(Medication medication) {
		this.quantity = medication.quantity;
		// Takes the resolved int, so this object gets a usable colour even if the source held only
		// colorString.
		this.color = medication.resolvedColor();
		this.colorString = medication.colorString;
		this.type = medication.type;
		this.name = medication.name;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeInt(quantity);
		// Writes the resolved int because colorString is not parcelled, so the receiver has only
		// this value.
		out.writeInt(resolvedColor());
		out.writeInt(type);
	}

	public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
		@Override
		public Medication createFromParcel(Parcel in) {
			return new Medication(in);
		}

		@Override
		public Medication[] newArray(int size) {
			return new Medication[size];
		}
	};

}
