// Stand-in for SnappyDB's exception (com.snappydb:snappydb-lib), whose native store does not load on
// a desktop JVM; thrown by the file-backed DB in this folder.
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
