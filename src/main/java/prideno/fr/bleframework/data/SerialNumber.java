/*
 * Value object for a 13-character device serial split into year, month, day and a device number.
 * It can be parsed from a string, assembled through the nested Builder, or left with every part at
 * 0 by the no-argument constructor. toString joins the parts back into zero-padded groups
 * separated by spaces.
 */
package prideno.fr.bleframework.data;

import java.io.Serializable;
import java.util.Formatter;
import java.util.Locale;

public class SerialNumber implements Serializable {
		
		private int day;
		private int deviceNumber;
		private int month;
		
		private int year;
		
		public SerialNumber() {
			
		}
		
		public SerialNumber(String serial) {
			// Only the length is checked here; a non-digit character later makes Integer.valueOf
			// throw NumberFormatException as well.
			if (serial.length() != 13) {
				throw new NumberFormatException("A serial number string should have 13 numbers");
			}
			// Characters 0-3, 4-5, 6-7 and 8-12 are cut with no range checks, so "1234567890123"
			// gives year 1234, month 56, day 78 and device number 90123.
			this.year = Integer.valueOf(serial.substring(0, 4));
			this.month = Integer.valueOf(serial.substring(4, 6));
			this.day = Integer.valueOf(serial.substring(6, 8));
			this.deviceNumber = Integer.valueOf(serial.substring(8, 13));
		}
		
		public SerialNumber(Builder builder) {
			this.year = builder.year;
			this.month = builder.month;
			this.day = builder.day;
			this.deviceNumber = builder.deviceNumber;
		}

		public int getDay() {
			return day;
		}
		
	 public int getDeviceNumber() {
		return deviceNumber;
	}
	
	public int getMonth() {
		return month;
	}
	
	public int getYear() {
		return year;
	}
	
		@Override
		public String toString() {
			// Each part is padded to its group width, so year 1234, month 5, day 6 and number 42
			// print "1234 05 06 00042".
			return new Formatter().format(Locale.getDefault(), "%04d %02d %02d %05d",year,month,day,deviceNumber).toString();
		}


	/**
	 * Builder
	 */
public static class Builder {
	
	private int day;
	private int deviceNumber;
	private int month;
	private int year;
	
	/**
	 * Any part whose setter was never called stays 0, and no values are checked.
	 */
	public SerialNumber build() {
		return new SerialNumber(this);
	}
	
	public Builder day(int day) {
		this.day = day;
		return this;
	}
	
	public Builder deviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
		return this;
	}

	public Builder month(int month) {
		this.month = month;
		return this;
	}
	
	public Builder year(int year) {
		this.year = year;
		return this;
	}
	
}
}
