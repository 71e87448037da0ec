package fr.sybenex.bewellconnect.profile.data.holders;

/**
 * A profile upload refused by the server, carrying the server's first error message.
 */
public class ErrorProfileException extends Exception {

    public ErrorProfileException(String message) {
        super(message);
    }
}
