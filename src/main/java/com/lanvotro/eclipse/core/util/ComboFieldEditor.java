/*
 * Shows a read-only drop-down of label/value rows and saves the chosen row's value as a typed
 * preference. The constructor stores the rows before `createControl`, which reaches
 * `doFillIntoGrid` and so `getCombo`, where the combo is filled from those rows. The type of the
 * first row's value picks which typed store getter `doLoad` and `doLoadDefault` use. `setValue2`
 * then selects the row whose value equals the loaded one. `doStore` writes `value` by its own
 * runtime type. Package-level static accessors let other classes read and change `value` and the
 * combo, and fire change events.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A drop-down combo box.
 * The items in the drop-down list are presented as String elements
 * 
 */
public class ComboFieldEditor extends FieldEditor {
    /**
     * Rows of {label, value}, each checked by the constructor to have exactly two entries;
     * `doLoad` and `doLoadDefault` read row 0, so loading needs at least one row.
     */
    private Object[][] items;
    /**
     * Null until `getCombo` first runs during `doFillIntoGrid`; `setValue2` depends on it
     * existing.
     */
    private Combo combo;
    /**
     * Current value written by `doStore`; a null here makes `doStore` reset the preference to its
     * default.
     */
    private Object value;
    
    
    public ComboFieldEditor(String name, String labelText, Object labelAndValues[][], Composite parent) {
        init(name, labelText);
        Assert.isTrue(isValidItems(labelAndValues));
        // Must be assigned before `createControl`, because `getCombo` reads the rows to fill the
        // combo.
        items = labelAndValues;
        createControl(parent);
    }

    // Final because they are called from the constructor.
    protected final void createControl(Composite parent) {
        super.createControl(parent);
    }

    protected final void init(String name, String labelText) {
        super.init(name, labelText);
    }

    /**
     * Rejects a null array, a null row, or any row whose length is not 2; an empty array passes.
     */
    private boolean isValidItems(Object[][] items) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            Object[] item = items[i];
            if (item == null || item.length != 2) {
                return false; 
            }
        }
        return true;
    }

    /**
     * Gives the label one column and the combo the rest, for example 3 columns gives label 1 and
     * combo 2. With no label control the combo takes all 3; with one column or fewer both span 1.
     */
    protected void adjustForNumColumns(int numColumns) {
        if (numColumns > 1) {
            Control control = getLabelControl();
            int comboSpan = numColumns;
            if (control != null) {
                ((GridData) control.getLayoutData()).horizontalSpan = 1;
                comboSpan--;
            }
            ((GridData) combo.getLayoutData()).horizontalSpan = comboSpan; 
        }
        else {
            Control control = getLabelControl();
            if (control != null) {
                ((GridData) control.getLayoutData()).horizontalSpan = 1; 
            }
            ((GridData) combo.getLayoutData()).horizontalSpan = 1;  
        }
    }
    
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        int comboLayoutSpan = 1;
        if (numColumns > 1) {
            // For 3 columns the combo spans 2, leaving 1 for the label created just below.
            comboLayoutSpan = numColumns - 1;
        }
        Control labelControl = getLabelControl(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = 1;
        labelControl.setLayoutData(gd);
        Control comboControl = getCombo(parent);
        gd = new GridData();
        gd.horizontalSpan = comboLayoutSpan;
        gd.horizontalAlignment = GridData.FILL;
        comboControl.setLayoutData(gd);
        comboControl.setFont(parent.getFont());
    }
    
    /**
     * Only row 0's value type chooses the getter, and `setValue2` matches by `equals`, so a row
     * whose value has another type never matches. For example, a stored Integer 5 does not equal a
     * row value of Long 5. With assertions disabled, an unsupported type leaves `value` unchanged.
     */
    protected void doLoad() {
        if (items[0][1] instanceof Boolean) {
            setValue2(Boolean.valueOf(getPreferenceStore().getBoolean(getPreferenceName())));
        } else if (items[0][1] instanceof Integer) {
            setValue2(new Integer(getPreferenceStore().getInt(getPreferenceName())));
        } else if (items[0][1] instanceof Long) {
            setValue2(new Long(getPreferenceStore().getLong(getPreferenceName())));
        } else if (items[0][1] instanceof Float) {
            setValue2(new Float(getPreferenceStore().getFloat(getPreferenceName())));
        } else if (items[0][1] instanceof Double) {
            setValue2(new Double(getPreferenceStore().getDouble(getPreferenceName())));
        } else if (items[0][1] instanceof String) {
            setValue2(getPreferenceStore().getString(getPreferenceName()));
        } else {
            assert false;
        }
    }
    
    /**
     * Same dispatch as `doLoad`, but reads the store's default for this preference instead of its
     * current value.
     */
    protected void doLoadDefault() {
        if (items[0][1] instanceof Boolean) {
            setValue2(Boolean.valueOf(getPreferenceStore().getDefaultBoolean(getPreferenceName())));
        } else if (items[0][1] instanceof Integer) {
            setValue2(new Integer(getPreferenceStore().getDefaultInt(getPreferenceName())));
        } else if (items[0][1] instanceof Long) {
            setValue2(new Long(getPreferenceStore().getDefaultLong(getPreferenceName())));
        } else if (items[0][1] instanceof Float) {
            setValue2(new Float(getPreferenceStore().getDefaultFloat(getPreferenceName())));
        } else if (items[0][1] instanceof Double) {
            setValue2(new Double(getPreferenceStore().getDefaultDouble(getPreferenceName())));
        } else if (items[0][1] instanceof String) {
            setValue2(getPreferenceStore().getDefaultString(getPreferenceName()));
        } else {
            assert false;
        }
    }
  

    /**
     * Dispatches on the runtime type of `value`, not on row 0, and throws
     * `UnsupportedOperationException` for any other type.
     */
    protected void doStore() {
        if (value == null) {
            getPreferenceStore().setToDefault(getPreferenceName());
            return;
        }
        if (value instanceof Integer) {
            getPreferenceStore().setValue(getPreferenceName(), ((Integer) value).intValue());
        } else if (value instanceof Long) {
            getPreferenceStore().setValue(getPreferenceName(), ((Long) value).longValue());
        } else if (value instanceof Double) {
            getPreferenceStore().setValue(getPreferenceName(), ((Double) value).doubleValue());
        } else if (value instanceof Float) {
            getPreferenceStore().setValue(getPreferenceName(), ((Float) value).floatValue());
        } else if (value instanceof Boolean) {
            getPreferenceStore().setValue(getPreferenceName(), ((Boolean) value).booleanValue());
        }else if (value instanceof String) {
            getPreferenceStore().setValue(getPreferenceName(), (String) value);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public int getNumberOfControls() {
        // The label and the combo.
        return 2;
    }
    
    /**
     * Creates the combo only once; later calls return it unchanged whatever parent is passed.
     * Adding each label at index i keeps combo index i aligned with row i.
     */
    public Combo getCombo(Composite parent) {
        if (combo == null) {
            combo = new Combo(parent, SWT.READ_ONLY);
            combo.setFont(parent.getFont());
            for (int i = 0; i < items.length; i++) {
                combo.add(items[i][0].toString(), i);
            }
            combo.addSelectionListener(new TextSelectionAdapter(this));
        }
        return combo;
    }
    
    /**
     * `String.equals` only matches a row whose label is a `String` with the same characters; with
     * no match, row 0's value is returned.
     */
    protected Object getValueFor(String label) {
        for (int i = 0; i < items.length; i++) {
            Object[] item = items[i];
            if (label.equals(item[0])) {
                return item[1];
            }
        }
        return items[0][1];
    }
    
    /**
     * Needs a non-null `value` and an existing combo. The first row with an equal value wins. With
     * rows {"Low",1},{"High",2} and value 3, nothing matches, so `value` becomes 1 and "Low" is
     * shown.
     */
    protected void setValue2(Object value) {
        this.value = value;
        for (int i = 0; i < items.length; i++) {
            if (value.equals(items[i][1])) {
                // On a read-only combo, setting text equal to an item selects that item.
                combo.setText(items[i][0].toString());
                return;
            }
        }
        // With no rows, `value` keeps whatever was passed in and the combo text is left alone.
        if (items.length > 0) {
            this.value = items[0][1];
            combo.setText(items[0][0].toString());
        }
    }

    // Accessors used by the editor's listeners.

    static Object getValueOf(ComboFieldEditor editor) {
        return editor.value;
    }

    static Combo getComboOf(ComboFieldEditor editor) {
        return editor.combo;
    }

    /**
     * Assigns without touching the combo and returns the assigned value.
     */
    static Object setValueOf(ComboFieldEditor editor, Object newValue) {
        return editor.value = newValue;
    }

    static void setPresentsDefaultOf(ComboFieldEditor editor, boolean presentsDefault) {
        // Exposes the protected `setPresentsDefaultValue` to classes in this package.
        editor.setPresentsDefaultValue(presentsDefault);
    }

    static void fireValueChangedOf(ComboFieldEditor editor, String property, Object oldValue, Object newValue) {
        // Exposes the protected `fireValueChanged` to classes in this package.
        editor.fireValueChanged(property, oldValue, newValue);
    }
}
