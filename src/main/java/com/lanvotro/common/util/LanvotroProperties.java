/*
 * Holds the platform line separator, read once from the system properties.
 */
package com.lanvotro.common.util;

public class LanvotroProperties {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private LanvotroProperties() {
    }
}
