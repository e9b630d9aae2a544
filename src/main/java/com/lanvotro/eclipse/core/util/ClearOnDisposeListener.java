package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ClearOnDisposeListener implements DisposeListener {
    private final CachedWidgetOwner p_owner;

    ClearOnDisposeListener(CachedWidgetOwner owner) {
        p_owner = owner;
    }

    public void widgetDisposed(DisposeEvent e) {
        p_owner.widget = null;
    }

}
