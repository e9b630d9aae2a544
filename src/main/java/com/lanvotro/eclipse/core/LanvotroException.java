package com.lanvotro.eclipse.core;

/**
 * A checked failure of the plug-in utilities, with a message for the user.
 */
public class LanvotroException extends Exception {
    private static final long serialVersionUID = 1L;

    public LanvotroException(String message) {
        super(message);
    }

    public LanvotroException(String message, Throwable cause) {
        super(message, cause);
    }
}
