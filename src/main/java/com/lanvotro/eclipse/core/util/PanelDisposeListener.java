package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class PanelDisposeListener implements DisposeListener {
    private final FileListFieldEditor panel;
    
    PanelDisposeListener(FileListFieldEditor panel) {
        this.panel = panel;       
    }
    
    public void widgetDisposed(DisposeEvent event) {
        panel.addDirectoryButton = null;
        panel.addFileButton = null;
        panel.removeButton = null;
        panel.upButton = null;
        panel.downButton = null;
        panel.buttonBox = null;
    }
}
