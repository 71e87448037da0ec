package fr.sybenex.bewellconnect.home.data;

/**
 * Result of the fetch operation
 */
public final class FetchResult {

    /**
     * Null and false until the fetcher sets them; no constructor fills either field.
     */
    public String message;

    public boolean success;

}
