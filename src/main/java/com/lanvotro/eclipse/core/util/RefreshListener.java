/*
 * Calls the Spinner's increment on every event it receives, ignoring the event's contents.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class RefreshListener implements Listener
{
    private final Spinner target;
    
    RefreshListener(Spinner spinner)
    {
	target = spinner;
    }
    
    public void handleEvent(Event event)
    {
	target.increment();
    }
}
