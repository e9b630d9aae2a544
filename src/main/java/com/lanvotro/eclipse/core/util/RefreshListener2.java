package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * listener for focusing the text of the adjoined spinner.
 *
 */
class RefreshListener2 implements Listener {
    private final Spinner spinner;

    RefreshListener2(Spinner spinner) {
        this.spinner = spinner;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    public void handleEvent(Event event) {
        this.spinner.focusText();
    }

}
