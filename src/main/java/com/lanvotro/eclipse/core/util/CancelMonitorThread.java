/*
 * Watcher thread for a CancellableWorkspaceJob that runs until setCancelled(true) or an interrupt.
 * If the monitor reports cancellation it calls doCancel once and stops; otherwise it sleeps for
 * the job's timeout and then calls onInterval.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.core.runtime.IProgressMonitor;

class CancelMonitorThread extends Thread {
	IProgressMonitor monitor;
	private boolean cancelled = false;
	private final CancellableWorkspaceJob job;

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public CancelMonitorThread(CancellableWorkspaceJob job,
			IProgressMonitor monitor) {
		this.job = job;
		this.monitor = monitor;
	}

	public void run() {
		while (!isCancelled()) {
			if (monitor.isCanceled()) {
				job.doCancel(monitor);
				break;
			}

			try {
				sleep(CancellableWorkspaceJob.timeoutOf(job));
				job.onInterval();
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
