package com.lanvotro.eclipse.core.host;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/** A view whose selection the tests set, as a user's click in a real view would. */
public class TestView extends ViewPart {
    private ListViewer viewer;

    public void createPartControl(Composite parent) {
        viewer = new ListViewer(parent);
        getSite().setSelectionProvider(viewer);
    }

    public void setFocus() {
        viewer.getControl().setFocus();
    }

    public void select(Object[] elements, ISelection selection) {
        viewer.setContentProvider(new org.eclipse.jface.viewers.ArrayContentProvider());
        viewer.setInput(elements);
        viewer.setSelection(selection);
    }
}
