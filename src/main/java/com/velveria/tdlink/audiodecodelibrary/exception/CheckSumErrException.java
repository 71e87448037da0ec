/*
 * Unchecked error thrown when a frame's checksum does not match its contents, with a fixed
 * message.
 */
package com.velveria.tdlink.audiodecodelibrary.exception;

public class CheckSumErrException extends RuntimeException {
    private static final long serialVersionUID = -6088319123222468421L;

    public CheckSumErrException() {
        super("Verify check sum error!!");
    }
}
