/*
 * Checked exception with no fields or message of its own, so its type alone carries the meaning.
 */
package fr.sybenex.bewellconnect.auth.data.exceptions;

public class AccessTokenExpired extends Exception {
}
