/*
 * Forwards every event it receives to the Spinner's verifyInput; the event type is not checked
 * here.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class PrimaryEventListener implements Listener
{
    private final Spinner target;
    
    PrimaryEventListener(Spinner spinner)
    {
	target = spinner;
    }
    
    public void handleEvent(Event event)
    {
	target.verifyInput(event);
    }
}
