/*
 * Adapts an Eclipse IProgressMonitor to the ProgressMonitor interface: most calls pass straight to
 * the delegate, internalWorked is dropped, and getTaskName reports the name given at construction
 * rather than any name later passed to setTaskName. A started flag lets only the first beginTask
 * reach the delegate; with assertions enabled, a second call fails instead of being skipped.
 */
package com.lanvotro.eclipse.core.util;

import com.lanvotro.common.util.ProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Implement the ProgressMonitor interface by delegating all method calls to an
 * underlying <code>IProgressMonitor</code>. Only the first call to
 * <code>beginTask</code> is passed on to the delegate; later calls are
 * ignored.
 */
public class ProgressMonitorWrapper implements ProgressMonitor {
    /**
     * Receives every forwarded call; the constructor does not check it for null.
     */
    IProgressMonitor delegate;
    /**
     * Returned by getTaskName; setTaskName forwards to the delegate and leaves this field
     * unchanged.
     */
    String taskName;

    /**
     * Set by the first beginTask and never reset, so one wrapper covers a single task.
     */
    private boolean started = false;

    /**
     * Message for the assertion in beginTask, built once at class load.
     */
    private static String assertMessage = xorToString(toXorChars(""));

    /**
     * Maps 0 to OK_STATUS and every other value, negatives included, to CANCEL_STATUS.
     */
    public static IStatus statusFor(int i) {
        switch (i) {
            case 0:
                return Status.OK_STATUS;
            case 1:
                return Status.CANCEL_STATUS;
            default:
                return Status.CANCEL_STATUS;
        }
    }

    public ProgressMonitorWrapper(IProgressMonitor delegate, String taskName) {
        this.delegate = delegate;
        this.taskName = taskName;
    }

    /* (non-Javadoc)
     * @see com.lanvotro.common.util.ProgressMonitor#beginTask(java.lang.String,
     *      int)
     */
    public void beginTask(String name, int total) {
        // Active only when the JVM runs with assertions enabled; then a second call throws
        // AssertionError, and otherwise the guard below skips it quietly.
        assert !started : assertMessage;
        if (!started) {
            started = true;
            delegate.beginTask(name, total);
        }
    }

    /* (non-Javadoc)
     * @see com.lanvotro.common.util.ProgressMonitor#done()
     */
    public void done() {
        // Forwarded on every call; started stays true afterwards, so a later beginTask still does
        // not reach the delegate.
        delegate.done();
    }

    /* (non-Javadoc)
     * @see com.lanvotro.common.util.ProgressMonitor#internalWorked(double)
     */
    public void internalWorked(double work) {
        // Not passed on to the delegate.
    }

    /* (non-Javadoc)
     * @see com.lanvotro.common.util.ProgressMonitor#isCanceled()
     */
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    /* (non-Javadoc)
     * @see com.lanvotro.common.util.ProgressMonitor#setCanceled(boolean)
     */
    public void setCanceled(boolean value) {
        delegate.setCanceled(value);
    }

    /* (non-Javadoc)
     * @see com.lanvotro.common.util.ProgressMonitor#setTaskName(java.lang.String)
     */
    public void setTaskName(String name) {
        delegate.setTaskName(name);
    }

    /* (non-Javadoc)
     * @see com.lanvotro.common.util.ProgressMonitor#getTaskName()
     */
    public String getTaskName() {
        return taskName;
    }

    /* (non-Javadoc)
     * @see com.lanvotro.common.util.ProgressMonitor#subTask(java.lang.String)
     */
    public void subTask(String name) {
        delegate.subTask(name);
    }

    /* (non-Javadoc)
     * @see com.lanvotro.common.util.ProgressMonitor#worked(int)
     */
    public void worked(int units) {
        delegate.worked(units);

    }

    /**
     * Returns the input's characters, first XORing a lone character with the same mask xorToString
     * uses for positions 4, 9, and so on.
     */
    private static char[] toXorChars(String target) {
        char targChars[] = target.toCharArray();
        if (targChars.length == 1) targChars[0] = (char) (targChars[0] ^ 0x17);
        return targChars;
    }

    /**
     * XORs each character in place with a mask chosen by its position modulo 5 and returns the
     * interned result.
     */
    private static String xorToString(char[] targChars) {
        for (int i = 0, x = targChars.length; i < x; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x10;
                    break;
                case 1:
                    mask = 0x61;
                    break;
                case 2:
                    mask = 0x2f;
                    break;
                case 3:
                    mask = 0x4b;
                    break;
                default:
                    mask = 0x17;
                    break;
            }
            targChars[i] = (char) (targChars[i] ^ mask);
        }
        return new String(targChars).intern();
    }

}
