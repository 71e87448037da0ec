/*
 * Picks an upper-case country code for the account: the carrier-reported country when there is
 * one, otherwise the device's default locale country.
 */
package fr.sybenex.bewellconnect.auth.data.dao;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.AppUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AccountCountry {
    private static List<String> CODES = Arrays.asList("FR", "IT", "UK", "NL", "PL", "PT", "ES", "CIV");

    public static String getCountry() {
        // Element 1 of the array from AppUtils.getCarrierInfo holds the carrier country; when it
        // is null the default locale is used instead.
        String country = AppUtils.getCarrierInfo(BWCApp.getAppContext())[1];
        if (country == null) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ROOT);
    }
}
