/*
 * Adapter that presents TypeSelectionDialog through ReflectiveDialog's methods, searching for
 * types in the given project or in a caller-supplied scope, with a ProgressMonitorDialog for
 * search progress. Callers set the title, filter and message through the setters, open the dialog
 * with getSelectionCount, and read getSelection or getSelectedType only after that.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public class TypeSelectionDialogAdapter extends ReflectiveDialog {

	TypeSelectionDialog dialog;

	public TypeSelectionDialogAdapter(Shell parent, IJavaProject project) {
		ProgressMonitorDialog progress = new ProgressMonitorDialog(parent);
		dialog = new TypeSelectionDialog(parent, progress,
				IJavaSearchConstants.TYPE, SearchEngine.createJavaSearchScope(
						new IJavaElement[] { project }));
		dialog.setMatchEmptyString(true); // ensure that UI will do search
	}
	
	public TypeSelectionDialogAdapter(Shell parent, IJavaProject project, IJavaSearchScope scope) {
		ProgressMonitorDialog progress = new ProgressMonitorDialog(parent);
		dialog = new TypeSelectionDialog(parent, progress,
				IJavaSearchConstants.TYPE, scope);
		dialog.setMatchEmptyString(true); // ensure that UI will do search
	}

	public void setInputText(String inputText) {
		dialog.setTitle(inputText);
	}

	public void setLabel(String label) {
		dialog.setFilter(label);
	}

	public Object[] getSelection() {
		return dialog.getResult();
	}

	public void setFilter(String filter) {
		// setFilter goes to the dialog message, and setLabel to its filter text.
		dialog.setMessage(filter);
	}

	public int getSelectionCount() {
		// The result is the dialog's return code, not a count of selected items.
		return dialog.open();
	}

	public IType getSelectedType() {
		Object firstResult = dialog.getFirstResult();
		if (firstResult instanceof IType)
			return (IType) firstResult;
		return null;
	}

}
