/*
 * Adapter that presents TypeSelectionDialog2 through ReflectiveDialog's methods. It searches
 * either the given project or a caller-supplied scope, with a ProgressMonitorDialog as the
 * progress context. Its setters forward to differently named dialog setters.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public class TypeSelectionDialog2Adapter extends ReflectiveDialog {

	TypeSelectionDialog2 dialog;

	public TypeSelectionDialog2Adapter(Shell parent, IJavaProject project) {
		ProgressMonitorDialog progress = new ProgressMonitorDialog(parent);
		dialog = new TypeSelectionDialog2(parent, false,
				progress, SearchEngine.createJavaSearchScope(
						new IJavaElement[] { project }), 0);
	}
	
	public TypeSelectionDialog2Adapter(Shell parent, IJavaProject project, IJavaSearchScope scope) {
		ProgressMonitorDialog progress = new ProgressMonitorDialog(parent);
		dialog = new TypeSelectionDialog2(parent, false,
				progress, scope, 0);
	}

	public void setInputText(String inputText) {
		dialog.setTitle(inputText);
	}

	public void setLabel(String label) {
		// setLabel sets the dialog's filter text, while setFilter sets its message.
		dialog.setFilter(label);
	}

	public Object[] getSelection() {
		return dialog.getResult();
	}

	public void setFilter(String filter) {
		dialog.setMessage(filter);
	}

	public int getSelectionCount() {
		// Returns open()'s return code, the window's OK or CANCEL value, not a number of selected
		// items.
		return dialog.open();
	}

	public IType getSelectedType() {
		Object firstResult = dialog.getFirstResult();
		// A null or non-type first result yields null.
		if (firstResult instanceof IType)
			return (IType) firstResult;
		return null;
	}

}
