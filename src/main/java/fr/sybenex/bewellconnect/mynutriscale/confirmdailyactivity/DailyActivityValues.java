/*
 * Plain holder for the strings ConfirmDailyActivity displays, pre-filled with placeholders for
 * values the profile does not provide.
 */
package fr.sybenex.bewellconnect.mynutriscale.confirmdailyactivity;

class DailyActivityValues {
    String withoutActivityText = "0h";
    String sittingPositionText = "0h";
    String standingPositionText = "0h";
    String lowActivityText = "0h";
    String mediumActivityText = "0h";
    String highActivityText = "0h";
    String heightText = "? cm";
    String weightText = "? kg";
}
