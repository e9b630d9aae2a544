/*
 * When the widget it is registered on is disposed, clears the file-list reference held by the
 * given `FileListFieldEditor`, through that class's static setter.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ListDisposeListener implements DisposeListener {
    /**
     * The editor whose file-list reference is cleared; fixed at construction.
     */
    private final FileListFieldEditor editor;
    
    ListDisposeListener(FileListFieldEditor editor) {
        this.editor = editor;       
    }
    
    public void widgetDisposed(DisposeEvent event) {
        FileListFieldEditor.setFileList(editor, null);
    }
}
