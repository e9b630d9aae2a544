/*
 * Routes selection events from a FileListFieldEditor's buttons and file list to the matching
 * static action on that editor. The add-directory, add-files, remove, move-up and move-down
 * buttons each run their operation, while a selection in the file list refreshes the button
 * states. One adapter instance is bound to one owner editor.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

/**
 * Defines the actions that should be performed when one of the buttons is selected.
 */
class ButtonSelectionAdapter extends SelectionAdapter {
	private final FileListFieldEditor owner;

	ButtonSelectionAdapter(FileListFieldEditor owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		Widget widget = e.widget;
		// Widgets are matched by identity against the owner's current controls, and an event from
		// any other widget is ignored.
		if (widget == FileListFieldEditor.getAddDirectoryButton(owner))
			FileListFieldEditor.runAddDirectory(owner);
		else if (widget == FileListFieldEditor.getAddFileButton(owner))
			FileListFieldEditor.runAddFiles(owner);
		else if (widget == FileListFieldEditor.getRemoveButton(owner))
			FileListFieldEditor.runRemoveSelected(owner);
		else if (widget == FileListFieldEditor.getMoveUpButton(owner))
			FileListFieldEditor.runMoveUp(owner);
		else if (widget == FileListFieldEditor.getMoveDownButton(owner))
			FileListFieldEditor.runMoveDown(owner);
		else if (widget == FileListFieldEditor.getFileList(owner))
			FileListFieldEditor.runUpdateButtons(owner);
	}
}
