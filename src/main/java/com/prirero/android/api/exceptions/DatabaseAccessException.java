package com.prirero.android.api.exceptions;

/**
 * A device database could not be opened.
 */
public class DatabaseAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
