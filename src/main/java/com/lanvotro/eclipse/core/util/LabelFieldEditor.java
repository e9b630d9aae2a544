/*
 * Places a static, wrapping text label in a preference page; it has no input and stores nothing.
 * `doFillIntoGrid` puts an empty spacer composite, sized from one font line, above the label, and
 * both span every column. Load and store methods do nothing. The label is created lazily by
 * `getLabel` with a dispose listener attached, and `setLabelOf` lets package classes replace or
 * clear it.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A field editor for a non-input, static label.
 * 
 * 
 */
public class LabelFieldEditor extends FieldEditor {

    /**
     * Null until `getLabel` first runs, normally from `doFillIntoGrid`.
     */
    private Label label;
    
    /**
     * Creates a new object.
     */
    protected LabelFieldEditor() {
    }

    /**
     * Creates a new object and initializes it.
     * 
     * @param name
     * @param labelText
     * @param parent
     */
    public LabelFieldEditor(String name, String labelText, Composite parent) {
        // `init` must run first, since `createControl` leads to `doFillIntoGrid`, which reads
        // `getLabelText`.
        init(name, labelText);
        createControl(parent);
    }

    /** 
     * {@inheritDoc}
     */
    protected void adjustForNumColumns(int numColumns) {
        // Assumes `doFillIntoGrid` already created the label and set its `GridData`.
        GridData gd = (GridData)label.getLayoutData();
        gd.horizontalSpan = numColumns;
    }

    /** 
     * {@inheritDoc}
     */
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        // The spacer's height hint is one line of the parent's font, measured through a GC.
        Composite labelBox = new Composite(parent, SWT.NULL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL); 
        gd.horizontalSpan = numColumns;
        gd.verticalSpan = 3;           
        GC gc = new GC(parent);
        gd.heightHint = gc.getFontMetrics().getHeight();
        // The GC holds a native graphics resource, so it is disposed as soon as the height is
        // read.
        gc.dispose();
        labelBox.setLayoutData(gd);
        
        String labelString = getLabelText();
        // Uses this class's own label rather than the inherited label control.
        label = getLabel(parent);
        gd = new GridData(GridData.FILL_HORIZONTAL); 
        gd.horizontalSpan = numColumns;
        gd.verticalSpan = 3;           
        label.setLayoutData(gd);
        // A null label text leaves the label blank.
        if (labelString != null) {
            label.setText(labelString);
        }
    }

    /** 
     * {@inheritDoc}
     */
    protected void doLoad() {
    }

    /** 
     * {@inheritDoc}
     */
    protected void doLoadDefault() {
    }

    /** 
     * {@inheritDoc}
     */
    public void store() {
    }

    /** 
     * {@inheritDoc}
     */
    protected void doStore() {
    }

    /**
     * Returns the label, creating it on first use.
     */
    protected Label getLabel(Composite parent) {
        // Reuse requires the same parent; `checkParent` asserts that the label's parent equals the
        // given one.
        if (label == null) {
            label = new Label(parent, SWT.LEFT | SWT.WRAP);
            label.setFont(parent.getFont());
            label.addDisposeListener(new LabelDisposeListener(this));
        } else {
            checkParent(label, parent);
        }
        return label;
    }

    /** 
     * {@inheritDoc}
     */
    public int getNumberOfControls() {
        // A single control, because the label spans all columns itself.
        return 1;
    }
    
    public void setFocus() {
    }
    
    public void setLabelText(String text) {
        // Before the label exists this does nothing.
        if (label != null) {
            label.setText(text);
        }
    }
    
    public void setEnabled(boolean enabled, Composite parent) {
        // Creates the label under `parent` if it does not exist yet.
        getLabel(parent).setEnabled(enabled); 
    }

    // Accessor used by the label's dispose listener.
    static Label setLabelOf(LabelFieldEditor editor, Label newLabel) {
        return editor.label = newLabel;
    }
}
