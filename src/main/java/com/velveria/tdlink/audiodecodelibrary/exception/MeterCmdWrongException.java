/*
 * Unchecked error for a frame whose command type is not the expected one; the caller supplies the
 * message text.
 */
package com.velveria.tdlink.audiodecodelibrary.exception;

public class MeterCmdWrongException extends RuntimeException {
    private static final long serialVersionUID = 7837559614712854759L;

    public MeterCmdWrongException(String error) {
        super(error);
    }
}
