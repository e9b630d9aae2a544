/*
 * Lets a Runnable hand back a value. run calls call and keeps either its result or the Exception
 * it throws, for the getters to return afterwards.
 */
package com.lanvotro.eclipse.core.util;

public abstract class ResultRunnable implements Runnable {

    private Object result = null;
    private Exception error = null;

    /**
     * Final, so subclasses put their work in call. Errors and other non-Exception throwables still
     * propagate out of run.
     */
    public final void run() {

        try {
            result = call();
        } catch (Exception e) {
            error = e;
        }

    }

    public Exception getError() {
        return error;
    }

    public Object getResult() {
        return result;
    }

    public abstract Object call() throws Exception;
}
