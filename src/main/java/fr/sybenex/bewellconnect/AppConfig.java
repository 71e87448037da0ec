/*
 * Holds fixed app settings as static members: the search categories offered, the default tension
 * mode code, the emergency number and several flags, plus two settings hooks with empty bodies.
 */
package fr.sybenex.bewellconnect;

import fr.sybenex.bewellconnect.find.activities.FindActivity.SearchOption;
import fr.sybenex.bewellconnect.mytensio.TensioMode;

import java.util.Locale;

public class AppConfig {
	private static final String EU_112 = "112";

	public static final boolean DISPLAY_CHECKUP_POP_UP = false;

	public static boolean isAfterCheckup = false;
	public static final boolean MEDPOD = false;

	/**
	 * Read when the class is first initialized, so it keeps the locale of that moment even after
	 * Locale.setDefault is called elsewhere; LocaleContextWrapper falls back to it when no
	 * language is saved.
	 */
	public static Locale defaultLocale = Locale.getDefault();

	private final static String TAG = "BWC";

	/**
	 * Builds a new array on every call, so a caller may edit or reorder its copy without affecting
	 * others.
	 */
	public static SearchOption[] generalSearchOptions() {
		return new SearchOption[] {
				SearchOption.DOCTOR, SearchOption.HOSPITAL, SearchOption.PHARMACY,
				SearchOption.GYM, SearchOption.PARK, SearchOption.STADIUM,
				SearchOption.SHOE_STORE, SearchOption.SPA, SearchOption.PET_STORE, SearchOption.VETERINARY_CARE,
		};
	}

	public static int getDefaultTensioModeCode() {
		return TensioMode.MAM.code;
	}

	public static void makeDefaultSettings() {

	}

	public static String getTextForSplash() {
		return "";
	}

	public static String getEmergencyNumber() {
		return EU_112;
	}

	public static void openMyDoctorLink(){

	}

}
