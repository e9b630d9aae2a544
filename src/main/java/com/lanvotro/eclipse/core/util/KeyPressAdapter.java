package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * adapter that passes key presses on to its owner.
 *
 */
class KeyPressAdapter extends KeyAdapter {
    private final CachedWidgetOwner owner;

    KeyPressAdapter(CachedWidgetOwner owner) {
        this.owner = owner;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    public void keyPressed(KeyEvent event) {
        CachedWidgetOwner.handleKeyPress(owner);
    }


}
