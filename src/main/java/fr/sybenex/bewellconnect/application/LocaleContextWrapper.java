/*
 * Applies the app language to contexts and resources. The language comes from the local DAO's
 * saved value, with a default locale used when that value is empty. changeAppLanguage updates
 * resources in place and saves the result, resetLanguageBUG reapplies the saved value without
 * saving, and wrap returns a context set to that locale, choosing the API path by SDK level.
 */
package fr.sybenex.bewellconnect.application;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    protected LocaleContextWrapper() {
        super(null);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static ContextWrapper wrapContextWithLocale(Context context, Locale locale) {
        Resources res = context.getResources();

        Configuration configuration = res.getConfiguration();
        // Strictly above N, so API 24 itself takes the last branch; this branch also sets the
        // process default LocaleList.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.locale = locale;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        } else {
            configuration.setLocale(locale);
            Locale.setDefault(locale);
            context = context.createConfigurationContext(configuration);
        }

        return new ContextWrapper(context);
    }

    /**
     * Update the App Context Language.
     * This should be called on app onCreate() for the default value.
     * 1. If a language is saved in the local DB, set the language as the saved language
     * 2. Else set this with the app's default locale
     * The applied language is then saved in the local DB.
     *
     * @param context App Context or activity context.
     */
    public static void changeAppLanguage(Context context) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        String language = DaoFactory.getFactory().getLocalDao().getSavedLanguage();
        Locale locale;

        // An empty saved value selects AppConfig.defaultLocale instead of building a locale from
        // it.
        if ("".equalsIgnoreCase(language)) {
            locale = AppConfig.defaultLocale;
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

        // Saves only the language code: a saved "fr" stays "fr", and a default locale fr_FR saves
        // as "fr", dropping the country.
        DaoFactory.getFactory().getLocalDao().saveLanguage(locale.getLanguage());
    }

    public static void resetLanguageBUG(Context context) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        final String language = DaoFactory.getFactory().getLocalDao().getSavedLanguage();
        // Unlike changeAppLanguage, takes the saved value as it is and writes nothing back.
        final Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static ContextWrapper wrap(Context context) {
        // Falls back to the current default, which changeAppLanguage may already have replaced,
        // rather than to AppConfig.defaultLocale.
        Locale defaultLocale = Locale.getDefault();
        String savedLanguage = DaoFactory.getFactory().getLocalDao().getSavedLanguage();
        Locale mlocale = defaultLocale;
        if (!"".equals(savedLanguage)) {
            mlocale = new Locale(savedLanguage);
        }
        return LocaleContextWrapper.wrapContextWithLocale(context, mlocale);
    }
}
