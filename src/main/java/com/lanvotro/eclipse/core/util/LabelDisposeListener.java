package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * a listener class that clears the labelControl when the associated
 * label control is disposed
 */

class LabelDisposeListener implements DisposeListener {
	private final LabelFieldEditor editor;

	LabelDisposeListener(LabelFieldEditor labelEditor) {
		this.editor = labelEditor;
	}

	public void widgetDisposed(DisposeEvent event) {
		LabelFieldEditor.setLabelOf(editor, null);
	}
}
