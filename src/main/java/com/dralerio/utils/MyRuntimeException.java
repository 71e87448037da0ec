package com.dralerio.utils;

/**
 * Unchecked exception for a broken precondition of the caller.
 */
public class MyRuntimeException extends RuntimeException {

    public MyRuntimeException(String message) {
        super(message);
    }
}
