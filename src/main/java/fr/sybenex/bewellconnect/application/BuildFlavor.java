/*
 * Names build flavors and checks, ignoring case, whether the flavor name productionBwc contains
 * any given name.
 */
package fr.sybenex.bewellconnect.application;

public final class BuildFlavor {

    public static final String MEDPOD = "MEDPOD";
    public static final String CESAREPOZZO = "CESAREPOZZO";
    public static final String KOVERS = "KOVERS";
    public static final String US = "US";
    public static final String BWC = "BWC";

    public static void setup() {
    }

    public static boolean checkFlavor(String... flavors){
        for(String flavor : flavors){
            // Tracing "PRODUCTIONBWC": BWC gives true, MEDPOD false; no arguments gives false.
            if("productionBwc".toUpperCase().contains(flavor.toUpperCase()))
                return true;
        }
        return false;
    }

}
