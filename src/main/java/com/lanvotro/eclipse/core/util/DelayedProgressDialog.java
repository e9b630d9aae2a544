/*
 * Runs a progress-reporting operation in a ProgressMonitorDialog that is not opened when run
 * starts, keeping the wait time before showing it in delay. run wraps the call in an
 * OperationRunnable, executes it under a busy cursor and rethrows any exception left in its holder
 * arrays. getProgressMonitor hands out a DelayedProgressMonitor built lazily around this dialog.
 * The private fields, the superclass monitor and the superclass run are exposed to these helper
 * classes through the static accessors.
 */
package com.lanvotro.eclipse.core.util;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Displays a modal progress dialog with a Cancel button that can be used to stop
 * the operation.
 */
public class DelayedProgressDialog extends ProgressMonitorDialog {
    /**
     * Starts at -1 and changes only through setStartTime.
     */
    private long startTime = -1;

    /**
     * This class never sets it itself; it changes only through setOpened.
     */
    private boolean opened = false;

    private int delay;

    private IProgressMonitor monitor;

    /**
     * Creates a progress dialog with the given shell as parent. The dialog has
     * the given delay before which not to show itself.
     * 
     * @param parent
     * @param delay how long to wait until showing the progress dialog
     */
    public DelayedProgressDialog(Shell parent, int delay) {
        super(parent);
        // With open-on-run disabled, ProgressMonitorDialog.run does not open the shell itself, so
        // the dialog stays hidden when an operation starts.
        setOpenOnRun(false);
        this.delay = delay;
    }

    public void createMonitor() {
        monitor = new DelayedProgressMonitor(this);
    }
    
    /**
     * Overrides the superclass getter so callers receive the delayed monitor; the superclass
     * monitor remains reachable through getSuperProgressMonitor.
     */
    public IProgressMonitor getProgressMonitor() {
        if (monitor == null) {
            createMonitor();
        }
        return monitor;
    }

    public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) 
            throws InvocationTargetException, InterruptedException {
        // One-element holders let checked exceptions raised inside the plain Runnable reach this
        // thread; they are read only after showWhile returns.
        InvocationTargetException[] invocationException = new InvocationTargetException[1];
        InterruptedException[] interruptedException = new InterruptedException[1];
        OperationRunnable op = new OperationRunnable(this, fork, cancelable, 
                runnable, invocationException, interruptedException);
        Display display = PlatformUI.getWorkbench().getDisplay();
        // With no workbench display the method returns quietly and the operation is never run.
        if (display == null) {
            return;
        }
        // showWhile runs op synchronously on the calling thread, so both holders are final when
        // checked below.
        BusyIndicator.showWhile(display, op);
        // If both holders were filled, the invocation exception is the one thrown.
        if (invocationException[0] != null) {
            throw invocationException[0];
        }
        if (interruptedException[0] != null) {
            throw interruptedException[0];
        }
    }

    // Accessors used by the delayed monitor and the operation runnable.
    static IProgressMonitor getSuperProgressMonitor(DelayedProgressDialog dialog) {
        return dialog.superGetProgressMonitor();
    }

    static long getStartTime(DelayedProgressDialog dialog) {
        return dialog.startTime;
    }

    static long setStartTime(DelayedProgressDialog dialog, long startTime) {
        dialog.startTime = startTime;
        return startTime;
    }

    static int getDelay(DelayedProgressDialog dialog) {
        return dialog.delay;
    }

    static boolean isOpened(DelayedProgressDialog dialog) {
        return dialog.opened;
    }

    static boolean setOpened(DelayedProgressDialog dialog, boolean opened) {
        dialog.opened = opened;
        return opened;
    }

    static void runSuper(DelayedProgressDialog dialog, boolean fork, boolean cancelable,
            IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
        dialog.superRun(fork, cancelable, runnable);
    }

    /**
     * Private bridges are needed because the static accessors cannot call super methods on another
     * instance.
     */
    private IProgressMonitor superGetProgressMonitor() {
        return super.getProgressMonitor();
    }

    private void superRun(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
            throws InvocationTargetException, InterruptedException {
        super.run(fork, cancelable, runnable);
    }

}
