package fr.sybenex.bewellconnect.profile.data.holders;

import java.util.List;

/**
 * Answer of a refused profile upload: the server's error messages.
 */
public class ErrorProfile {

    private List<String> errors;

    public List<String> getErrors() {
        return errors;
    }
}
