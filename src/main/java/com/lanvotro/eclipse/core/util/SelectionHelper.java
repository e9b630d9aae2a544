/*
 * Static wrappers over JDT's SelectionConverter and PluginUtils. They turn a workbench part or
 * editor into a structured selection, the Java element behind the editor input, or the element or
 * type at the text selection. The private helpers carry a reconcile flag that the public entry
 * points always set to true, and the private constructor prevents instances.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.actions.SelectionConverter;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * Provides helper methods for retrieving Java elements and selections
 * from workbench parts and editors.
 */
public class SelectionHelper
{
    private SelectionHelper()
    {
    }
    
    public static IStructuredSelection getStructuredSelection(IWorkbenchPart part)
        throws JavaModelException
    {
        return SelectionConverter.getStructuredSelection(part);
    }

    public static IJavaElement[] getSelectedElements(
            IStructuredSelection selection)
    {
        return SelectionConverter.getElements(selection);
    }

    public static IJavaElement getEditorElement(AbstractTextEditor editor)
            throws JavaModelException
    {
        return getEditorElementOrNull(editor, true);
    }

    private static IJavaElement getEditorElementOrNull(
            AbstractTextEditor editor, boolean reconcile)
            throws JavaModelException
    {
        // The input element is resolved before the selection is read.
        IJavaElement element = getEditorPartElementOrNull(editor, reconcile);
        ISelection sel = editor.getSelectionProvider().getSelection();
        // The cast requires the selection provider to supply a text selection; any other kind
        // throws ClassCastException.
        return getElementAtSelection(element, (ITextSelection) sel);
    }

    /**
     * Returns the {@link IType} corresponding to the current selection
     * in the given {@link JavaEditor}.
     */
    public static IType getEditorType(JavaEditor javaEditor)
            throws JavaModelException
    {
        return SelectionConverter.getTypeAtOffset(javaEditor);
    }

    public static IJavaElement getEditorPartElement(IEditorPart editor)
    {
        return getEditorPartElementOrNull(editor, true);
    }

    private static IJavaElement getEditorPartElementOrNull(
            IEditorPart editor, boolean reconcile)
    {
        // A null editor yields null without reaching PluginUtils.
        if (editor == null)
        {
            return null;
        }
        return PluginUtils.getEditorInputJavaElement(editor, reconcile);
    }

    public static IJavaElement getElementAtSelection(IJavaElement element,
            ITextSelection textSelection) throws JavaModelException
    {
        return SelectionConverter.getElementAtOffset(element, textSelection);
    }
}
