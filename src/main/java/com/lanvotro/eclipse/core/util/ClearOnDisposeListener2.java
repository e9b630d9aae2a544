/*
 * Clears the owning ListFieldEditor's add button, remove button and button panel references when a
 * widget this listener is registered on is disposed.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ClearOnDisposeListener2 implements DisposeListener {
    private final ListFieldEditor owner;

    ClearOnDisposeListener2(ListFieldEditor editor) {
        this.owner = editor;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
     */
    public void widgetDisposed(DisposeEvent event) {
		// All three go through the editor's static setters rather than field writes, and all three
		// are cleared together in the one dispose callback.
		ListFieldEditor.setAddButton(owner, null);
		ListFieldEditor.setRemoveButton(owner, null);
		ListFieldEditor.setButtonPanel(owner, null);
    }
}
