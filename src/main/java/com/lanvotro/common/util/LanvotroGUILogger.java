/*
 * Keeps one Logger, named after this class and fetched at class initialisation, and hands it out
 * as the diagnostic log.
 */
package com.lanvotro.common.util;

import java.util.logging.Logger;

public class LanvotroGUILogger {
    private static final Logger DIAGNOSTIC_LOG = Logger.getLogger(LanvotroGUILogger.class.getName());

    private LanvotroGUILogger() {
    }

    public static Logger getDiagnosticLog() {
        return DIAGNOSTIC_LOG;
    }
}
