package com.lanvotro.common.util;

import java.util.UUID;

/**
 * A globally unique id.
 */
public class GUID {
    private final UUID uuid;

    /** @param uuid the id, or null for a fresh one */
    public GUID(UUID uuid) {
        this.uuid = (uuid == null) ? UUID.randomUUID() : uuid;
    }

    public static GUID fromString(String text) {
        return new GUID(UUID.fromString(text));
    }

    public String toString() {
        return uuid.toString();
    }
}
