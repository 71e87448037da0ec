package fr.sybenex.bewellconnect.auth.data.holders;

import java.io.Serializable;

/**
 * Status answer of the forgotten-password and account-update requests, e.g. "OK" or
 * "BAD_REQUEST".
 */
public class ForgotResponse implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
