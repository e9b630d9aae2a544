package com.lanvotro.eclipse.core.host;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** The workbench tests' perspective: the editor area alone. */
public class TestPerspective implements IPerspectiveFactory {
    public void createInitialLayout(IPageLayout layout) {
    }
}
