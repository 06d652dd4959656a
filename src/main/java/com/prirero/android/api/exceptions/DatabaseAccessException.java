package com.prirero.android.api.exceptions;

/**
 * A database on the device server could not be opened or created.
 */
public class DatabaseAccessException extends Exception {

    private static final long serialVersionUID = 1L;
}
