package com.lanvotro.lib;

/**
 * Marker for classes whose names and members are used from outside and must keep them.
 */
public interface NoObfuscation {
}
