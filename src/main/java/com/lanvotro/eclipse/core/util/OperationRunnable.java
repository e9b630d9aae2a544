/*
 * Lets a progress operation run where only a Runnable is accepted. run delegates to
 * DelayedProgressDialog.runSuper with the stored fork and cancel flags. An
 * InvocationTargetException or InterruptedException is stored in slot 0 of the matching
 * caller-supplied array instead of escaping run.
 */
package com.lanvotro.eclipse.core.util;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * {@link Runnable} that runs an operation through the owning {@link DelayedProgressDialog}
 * and stores any exception it throws in the given holder arrays.
 */
class OperationRunnable implements Runnable {
  private final boolean fork;

  private final boolean cancellable;

  private final IRunnableWithProgress operation;

  /**
   * One-element holders shared with the creator. Slot 0 is written only when the matching
   * exception occurs, so otherwise it keeps whatever the creator put there.
   */
  private final InvocationTargetException[] invocationErrors;

  private final InterruptedException[] interruptErrors;

  private final DelayedProgressDialog owner;

  OperationRunnable(DelayedProgressDialog owner, boolean fork, boolean cancelable, IRunnableWithProgress runnable,
      InvocationTargetException[] invocationErrors, InterruptedException[] interruptErrors) {
    this.owner = owner;
    this.fork = fork;
    this.cancellable = cancelable;
    this.operation = runnable;
    this.invocationErrors = invocationErrors;
    this.interruptErrors = interruptErrors;
  }

  public void run() {
    try {
      DelayedProgressDialog.runSuper(owner, fork, cancellable, operation);
    } catch (InvocationTargetException e) {
      invocationErrors[0] = e;
    } catch (InterruptedException e) {
      interruptErrors[0] = e;
    }

  }
}
