/*
 * Mutable holder for a subscription reply: a message, an integer status and a popup flag, each
 * with a getter and a setter.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data;

public class CheckupSubscriptionResponse {
    private String message;
    private int status;
    /**
     * Read through getPopup and false by default.
     */
    private boolean popup;

    public String getMessage() {
        return message;
    }

    public boolean getPopup() {
        return popup;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
