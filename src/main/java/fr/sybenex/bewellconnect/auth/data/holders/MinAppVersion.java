/*
 * Serializable holder exposing one public version string field.
 */
package fr.sybenex.bewellconnect.auth.data.holders;

import java.io.Serializable;

public class MinAppVersion implements Serializable {

    public String version;
}
