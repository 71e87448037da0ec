package fr.sybenex.bewellconnect.auth.data.holders;

import java.io.Serializable;

/**
 * The stored e-mail and password. AuthDaoOperator keeps it in Secure storage; both fields may be
 * null once the credentials are cleared.
 */
public class Credentials implements Serializable {

    public String email;

    public String passwd;

    public Credentials(String email, String passwd) {
        this.email = email;
        this.passwd = passwd;
    }
}
