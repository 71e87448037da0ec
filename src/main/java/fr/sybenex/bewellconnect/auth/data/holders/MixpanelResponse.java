/*
 * Plain holder with one public boolean flag; unlike the other holders, it does not implement
 * Serializable.
 */
package fr.sybenex.bewellconnect.auth.data.holders;

public class MixpanelResponse {

    public boolean isMixpanelEnabled;

}
