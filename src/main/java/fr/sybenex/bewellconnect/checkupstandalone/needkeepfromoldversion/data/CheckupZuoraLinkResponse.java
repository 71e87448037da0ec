/*
 * Serializable reply to the activation-code link request, holding plain string fields with getters
 * and setters; CheckUpWelcomeScreen shows its message in a dialog when it is non-empty.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data;

import java.io.Serializable;

public class CheckupZuoraLinkResponse implements Serializable {
    private String c;
    private String d;
    private String message;
    private String n;
    /**
     * Kept as a String here, unlike the integer status in CheckupSubscriptionResponse.
     */
    private String status;

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    public String getMessage() {
        return message;
    }

    public String getN() {
        return n;
    }

    public String getStatus() {
        return status;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setD(String d) {
        this.d = d;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
