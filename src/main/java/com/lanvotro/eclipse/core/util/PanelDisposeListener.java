package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class PanelDisposeListener implements DisposeListener {
    private final FileListFieldEditor panel;
    
    PanelDisposeListener(FileListFieldEditor panel) {
        this.panel = panel;       
    }
    
    public void widgetDisposed(DisposeEvent event) {
        FileListFieldEditor.setAddDirectoryButton(panel, null);
        FileListFieldEditor.setAddFileButton(panel, null);
        FileListFieldEditor.setRemoveButton(panel, null);
        FileListFieldEditor.setMoveUpButton(panel, null);
        FileListFieldEditor.setMoveDownButton(panel, null);
        FileListFieldEditor.setButtonPanel(panel, null);
    }
}
