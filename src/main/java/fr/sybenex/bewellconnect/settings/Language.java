/*
 * Lists the interface languages the app offers, each pairing a localized display name, a Locale
 * and a two-letter key returned by getServerKey. Display names are read from string resources
 * through the application context when the enum is initialized, so that context must exist before
 * Language is first used. Static helpers sort the values by display name, turn them into name
 * lists, and look a language up by its ISO code or a locale's position in an array.
 */
package fr.sybenex.bewellconnect.settings;

import android.content.Context;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Simple disctionary for available interface Languages
 */
public enum Language {
    ENGLISH(R.string.english, Locale.ENGLISH, "En"),
    FRENCH(R.string.french, Locale.FRENCH, "Fr"),

    DUTCH(R.string.dutch, new Locale("nl"), "Nl"),
    POLISH(R.string.polish, new Locale("pl"), "Pl"),
    SPANISH(R.string.spanish, new Locale("es"), "Es"),
    ITALIAN(R.string.italian, new Locale("it"), "It"),
    PORTUGUESE(R.string.portuguese, new Locale("pt"), "Pt")

    ;

    private Locale mLocale;
    private String language;
    private String serverKey;

    /**
     * Each display name is resolved once, in whatever locale is active when the class loads, and a
     * later locale change doesn't refresh it.
     */
    Language(int languageRes, Locale l, String key) {
        language = BWCApp.getAppContext().getString(languageRes);
        mLocale = l;
        serverKey = key;
    }

    /**
     * Compares lang with each locale's language code, so "pl" gives POLISH. Any unknown or null
     * input falls back to ENGLISH.
     */
    public static Language fromString(final String lang) {
        for (Language e : Language.values()) {
            if (e.getLocale().getLanguage().equals(lang)) {
                return e;
            }
        }
        return Language.ENGLISH;
    }

    public static Language[] getAllLanguages() {
        // values() returns a new array on each call, so sorting it leaves the declaration order
        // untouched. The resulting order is alphabetical by localized name, so it can differ
        // between interface languages.
        Language[] languages = Language.values();

        // Sort languages
        Arrays.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(Language language, Language t1) {
                return language.language.compareTo(t1.language);
            }
        });

        return languages;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getServerKey() {
        return serverKey;
    }

    public static List<String> getLanguages(final Language[] values) {
        List<String> languages = new ArrayList<>();

        for (Language language : values) {
            languages.add(language.language);
        }
        return languages;
    }

    /**
     * Matches only the language code, so a regional locale such as fr_CA finds FRENCH, and it
     * returns -1 when nothing matches. The index refers to the array passed in, which must be the
     * same array later used to read the entry.
     */
    public static int getPosition(final Locale locale, final Language[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].getLocale().getLanguage().equals(locale.getLanguage())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the language of the given context's current configuration, not any saved preference.
     */
    public static boolean isCurrentLanguageFrench(final Context appContext) {
        return "fr".equals(appContext.getResources().getConfiguration().locale.getLanguage());
    }

}
