package net.tortevan.swtforms.layout;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * A size of a column or row, measured over its controls.
 */
interface Size {
    int maxWidth(Composite parent, List children, ControlMeasure minMethod, ControlMeasure prefMethod,
            ControlMeasure maxMethod);
}
