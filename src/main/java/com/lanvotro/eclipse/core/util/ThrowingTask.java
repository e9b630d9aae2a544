package com.lanvotro.eclipse.core.util;

/**
 * A task that may throw any exception.
 */
public interface ThrowingTask {
    public void call() throws Exception;
}
