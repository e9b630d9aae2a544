/*
 * Passes each received event, unchanged, to the Spinner's handleKeyDown; the event type is not
 * checked here.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SecondaryEventListener implements Listener
{
    private final Spinner target;
    
    SecondaryEventListener(Spinner spinner)
    {
	target = spinner;
    }
    
    public void handleEvent(Event event)
    {
	target.handleKeyDown(event);
    }
}
