/*
 * Defines diagnostic-log levels as instances of this subclass that copy the name and numeric value
 * of the standard WARNING and FINE levels.
 */
package com.lanvotro.common.logging;

import java.util.logging.Level;

/**
 * The logging levels of the diagnostic log.
 */
public class LanvotroLevel extends Level {
    private static final long serialVersionUID = 1L;

    public static final Level WARNING = new LanvotroLevel(Level.WARNING);

    public static final Level FINE = new LanvotroLevel(Level.FINE);

    protected LanvotroLevel(Level level) {
        super(level.getName(), level.intValue());
    }
}
