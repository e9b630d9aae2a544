/*
 * Throws an AssertionError carrying the message when the value is null, and returns otherwise.
 */
package com.lanvotro.common.util;

public class Assertions {
    private Assertions() {
    }

    public static void assertNotNull(String message, Object value) {
        if (value == null) {
            throw new AssertionError(message);
        }
    }
}
