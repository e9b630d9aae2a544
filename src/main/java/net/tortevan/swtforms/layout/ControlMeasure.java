package net.tortevan.swtforms.layout;

import org.eclipse.swt.widgets.Control;

/**
 * Measures one extent of a control.
 */
interface ControlMeasure {
    int measure(Control control);
}
