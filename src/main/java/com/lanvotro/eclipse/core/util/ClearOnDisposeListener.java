/*
 * Dispose listener that, once its widget is disposed, sets the widget field of the
 * CachedWidgetOwner given at construction to null.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ClearOnDisposeListener implements DisposeListener {
    private final CachedWidgetOwner owner;

    ClearOnDisposeListener(CachedWidgetOwner owner) {
        this.owner = owner;
    }

    public void widgetDisposed(DisposeEvent e) {
        owner.widget = null;
    }

}
