/*
 * Stand-in for the type selection dialog of Eclipse 3.0/3.1, which no Eclipse 3.3 jar holds.
 * It keeps the members the library calls and hands the work on to the served TypeSelectionDialog2.
 */
package org.eclipse.jdt.internal.ui.dialogs;

import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

public class TypeSelectionDialog extends TypeSelectionDialog2 {

    public TypeSelectionDialog(Shell parent, IRunnableContext context, int elementKinds, IJavaSearchScope scope) {
        super(parent, false, context, scope, elementKinds);
    }

    /** When set, the dialog searches before any filter is typed: the pattern "*" matches every type. */
    public void setMatchEmptyString(boolean matchEmptyString) {
        if (matchEmptyString) {
            setFilter("*");
        }
    }
}
