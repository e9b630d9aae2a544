/*
 * When the widget it is registered on is disposed, clears the `FileListFieldEditor`'s references
 * to its add-directory, add-file, remove, move-up and move-down buttons and to the button panel.
 * All six are cleared through that class's static setters.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class PanelDisposeListener implements DisposeListener {
    /**
     * The editor whose button and panel references are cleared; fixed at construction.
     */
    private final FileListFieldEditor editor;
    
    PanelDisposeListener(FileListFieldEditor editor) {
        this.editor = editor;       
    }
    
    public void widgetDisposed(DisposeEvent event) {
        FileListFieldEditor.setAddDirectoryButton(editor, null);
        FileListFieldEditor.setAddFileButton(editor, null);
        FileListFieldEditor.setRemoveButton(editor, null);
        FileListFieldEditor.setMoveUpButton(editor, null);
        FileListFieldEditor.setMoveDownButton(editor, null);
        FileListFieldEditor.setButtonPanel(editor, null);
    }
}
