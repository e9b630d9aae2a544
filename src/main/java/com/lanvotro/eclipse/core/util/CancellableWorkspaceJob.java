package com.lanvotro.eclipse.core.util;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * WorkspaceJob that watches its progress monitor from a separate thread while
 * {@link #runInWorkspaceEx(IProgressMonitor)} runs. When the monitor is
 * cancelled, the job is notified through the abstract
 * {@link #doCancel(IProgressMonitor)} method, which may do whatever it needs
 * to do to "cancel" itself.
 */
public abstract class CancellableWorkspaceJob extends WorkspaceJob {
	private static final int NO_TIMEOUT = -1;
	private static final int DEFAULT_TIMEOUT = 2000;
	private int timeout = NO_TIMEOUT;

	public CancellableWorkspaceJob(String name) {
		super(name);
	}

	public CancellableWorkspaceJob(String name, int timeout) {
		super(name);
		this.timeout = timeout;
	}

	private int getTimeout() {
		return timeout == NO_TIMEOUT ? DEFAULT_TIMEOUT : timeout;
	}

	// Called after each polling interval while the job is running.
	protected void onInterval() {
	}

	/**
	 * This method must handle a requested cancelation and do all things
	 * necessary to terminate the job.
	 * 
	 * @param monitor
	 *            The progress monitor passed to runInWorkspaceEx
	 */
	protected abstract void doCancel(IProgressMonitor monitor);

	protected abstract IStatus runInWorkspaceEx(IProgressMonitor monitor);

	public final IStatus runInWorkspace(IProgressMonitor monitor)
			throws CoreException {
		CancelMonitorThread cancelMonitor = new CancelMonitorThread(this,
				monitor);
		try {
			cancelMonitor.start();
			return runInWorkspaceEx(monitor);
		} finally {
			cancelMonitor.setCancelled(true);
			cancelMonitor.interrupt();
		}
	}

	static int timeoutOf(CancellableWorkspaceJob job) {
		return job.getTimeout();
	}
}
