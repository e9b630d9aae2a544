/*
 * When the widget it listens to is disposed, it calls ShellOwner.setButtonOf with its stored owner
 * and null; the event's contents are not read.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class OwnerClearListener implements DisposeListener{
    private final ShellOwner owner;
    OwnerClearListener(ShellOwner owner)
    {
        this.owner = owner;
    }
    public void widgetDisposed ( DisposeEvent event )
    {
        ShellOwner.setButtonOf(this.owner, null);
    }
}
