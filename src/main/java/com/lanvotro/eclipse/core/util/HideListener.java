package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * listener that causes the Spinner's layout of its buttons.
 *
 */
class HideListener implements Listener {
    private final Spinner spinner;

    HideListener(Spinner spinner) {
        this.spinner = spinner;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    public void handleEvent(Event event) {
        spinner.layoutButtons();
    }

}
