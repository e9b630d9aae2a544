package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * listener for instructing the adjoined spinner to decrement its position.
 *
 */
class CloseListener implements Listener {
    private final Spinner spinner;

    CloseListener(Spinner spinner) {
        this.spinner = spinner;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    public void handleEvent(Event event) {
        spinner.decrement();
    }

}
