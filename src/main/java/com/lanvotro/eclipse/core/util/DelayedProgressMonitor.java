/*
 * Wraps the progress monitor taken from the owning DelayedProgressDialog, forwarding each call to
 * it, and opens the dialog only once work is still being reported after a delay. The deadline and
 * an opened flag live in the dialog and are read and written through its static accessors, so
 * every monitor built for that dialog shares them. The first reporting call that sees a negative
 * start time sets the deadline to now plus the dialog's delay. Each later reporting call opens the
 * dialog once the current time has passed that deadline.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.core.runtime.IProgressMonitor;

class DelayedProgressMonitor implements IProgressMonitor {
    IProgressMonitor delegate;
    private final DelayedProgressDialog owner;

    DelayedProgressMonitor(DelayedProgressDialog owner) {
        this.owner = owner;
        // The delegate is fetched at construction, so the owner must already be able to supply its
        // monitor at that point.
        this.delegate = DelayedProgressDialog.getSuperProgressMonitor(this.owner);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IProgressMonitor#beginTask(java.lang.String, int)
     */
    public void beginTask(String name, int totalWork) {
        this.delegate.beginTask(name, totalWork);
        this.openIfSlow();
    }

    /**
     * With a delay of 800 ms and a first call at time T, the deadline becomes T+800 and the dialog
     * opens on the first reporting call after that. If no call comes after the deadline, the
     * dialog never opens.
     */
    private void openIfSlow() {
        if (DelayedProgressDialog.getStartTime(this.owner) < 0) {
            DelayedProgressDialog.setStartTime(this.owner, System.currentTimeMillis()
                    + DelayedProgressDialog.getDelay(this.owner));
        }
        if (!DelayedProgressDialog.isOpened(this.owner)
                && System.currentTimeMillis() > DelayedProgressDialog.getStartTime(this.owner)) {
            this.owner.open();
            // The flag is set right after opening, so later calls skip the open even though the
            // deadline stays passed.
            DelayedProgressDialog.setOpened(this.owner, true);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IProgressMonitor#done()
     */
    public void done() {
        this.delegate.done();
        this.openIfSlow();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IProgressMonitor#internalWorked(double)
     */
    public void internalWorked(double work) {
        this.delegate.internalWorked(work);
        this.openIfSlow();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IProgressMonitor#isCanceled()
     */
    public boolean isCanceled() {
        // The cancel methods only forward and never open the dialog.
        return this.delegate.isCanceled();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IProgressMonitor#setCanceled(boolean)
     */
    public void setCanceled(boolean value) {
        this.delegate.setCanceled(value);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IProgressMonitor#setTaskName(java.lang.String)
     */
    public void setTaskName(String name) {
        this.delegate.setTaskName(name);
        this.openIfSlow();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IProgressMonitor#subTask(java.lang.String)
     */
    public void subTask(String name) {
        this.delegate.subTask(name);
        this.openIfSlow();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IProgressMonitor#worked(int)
     */
    public void worked(int work) {
        this.delegate.worked(work);
        this.openIfSlow();
    }
}
