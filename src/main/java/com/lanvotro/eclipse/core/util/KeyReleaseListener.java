/*
 * Asks the owning CachedWidgetOwner to recompute its value after every key release, whatever key
 * was released.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyReleaseListener extends KeyAdapter {
    private final CachedWidgetOwner owner;

    KeyReleaseListener(CachedWidgetOwner editor) {
        this.owner = editor;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
        // No filtering on the key is done here.
        this.owner.updateValue();
    }
}
