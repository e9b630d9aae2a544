package com.lanvotro.common.util;

/**
 * Progress of a long task, independent of the platform.
 */
public interface ProgressMonitor {
    void beginTask(String name, int total);

    void done();

    void internalWorked(double work);

    boolean isCanceled();

    void setCanceled(boolean value);

    void setTaskName(String name);

    String getTaskName();

    void subTask(String name);

    void worked(int units);
}
