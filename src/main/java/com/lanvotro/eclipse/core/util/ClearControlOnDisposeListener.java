/*
 * Sets the owning ListFieldEditor's list field to null whenever a widget this listener is
 * registered on is disposed, writing the package-private field directly.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ClearControlOnDisposeListener implements DisposeListener {
    private final ListFieldEditor owner;

    ClearControlOnDisposeListener(ListFieldEditor editor) {
        this.owner = editor;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
     */
    public void widgetDisposed(DisposeEvent event) {
        owner.list = null;
    }
}
