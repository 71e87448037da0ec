/*
 * Serializable holder for an account-creation reply made of a status string and a list of
 * messages. Success means the status equals "OK" exactly, and any other status is turned into an
 * Exception that carries the joined messages.
 */
package fr.sybenex.bewellconnect.auth.data.holders;

import java.io.Serializable;
import java.util.List;

public class CreateAccountResponse implements Serializable {

    public static final String STATUS_SUCCESS = "OK";

    private String status;

    private List<String> messages;


    public boolean isSuccess() {
        // Throws NullPointerException if the status was never set, because equals is called on the
        // field.
        return status.equals(STATUS_SUCCESS);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Exception getException() {
        return isSuccess() ? null : new Exception(getMessages());
    }

    public String getMessages() {
        final StringBuilder builder = new StringBuilder();
        if (messages != null && !messages.isEmpty()) {
            for (final String message : messages) {
                // Messages are joined with no separator, so ["a", "b"] gives "ab", and a null or
                // empty list gives an empty string.
                builder.append(message);
            }
        }
        return builder.toString();
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

}
