/*
 * Abstract base that holds a pattern path and a new Gson instance for subclasses.
 */
package fr.sybenex.bewellconnect.util2;

import com.google.gson.Gson;

public abstract class JsonPatternHolder {
    public String path;
    public Gson gson;

    public JsonPatternHolder(String path) {
        this.path = path;
        gson = new Gson();
    }
}
