package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ListDisposeListener implements DisposeListener {
    private final FileListFieldEditor panel;
    
    ListDisposeListener(FileListFieldEditor panel) {
        this.panel = panel;       
    }
    
    public void widgetDisposed(DisposeEvent event) {
        FileListFieldEditor.setFileList(panel, null);
    }
}
