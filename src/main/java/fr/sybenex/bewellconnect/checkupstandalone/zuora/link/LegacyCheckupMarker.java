/*
 * Deprecated empty class with no members or behaviour.
 */
package fr.sybenex.bewellconnect.checkupstandalone.zuora.link;

@Deprecated
public class LegacyCheckupMarker {
}
