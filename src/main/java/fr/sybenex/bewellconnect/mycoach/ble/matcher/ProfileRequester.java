/*
 * Single entry point the matcher controllers implement to start a tracker profile check.
 */
package fr.sybenex.bewellconnect.mycoach.ble.matcher;

public interface ProfileRequester {

    void requestProfile();

}
