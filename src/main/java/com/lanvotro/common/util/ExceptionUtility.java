package com.lanvotro.common.util;

public class ExceptionUtility {
    private ExceptionUtility() {
    }

    /** @return the first message along the chain of causes, else the throwable's own description */
    public static String getMessageFromThrowable(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (!StringUtility.nullOrEmpty(t.getMessage())) {
                return t.getMessage();
            }
        }
        return throwable.toString();
    }
}
