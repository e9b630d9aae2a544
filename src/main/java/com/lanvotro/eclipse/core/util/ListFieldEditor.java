package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * A field editor for a list box, which is represented as an array of string.
 * The editor displays a list and a set of pushbuttons for adding or removing
 * items.
 */

public abstract class ListFieldEditor extends FieldEditor {

    /**
     * The list widget; <code>null</code> if none (before creation or after
     * disposal).
     */
    protected List list;

    /**
     * The panel to hold the buttons; <code>null</code> if none (before
     * creation or after disposal).
     */
    private Composite buttonPanel;

    /**
     * The Add button; <code>null</code> if none (before creation or after
     * disposal).
     */
    private Button addButton;

    /**
     * The Remove button; <code>null</code> if none (before creation or after
     * disposal).
     */
    private Button removeButton;

    /**
     * Selection listener; <code>null</code> if none (before creation or after
     * disposal).
     */
    private SelectionListener selectionListener;

    private static String[] strings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    /**
     * Creates a new list field editor
     */
    protected ListFieldEditor() {
    }

    /**
     * Creates a list field editor.
     *
     * @param name   the name of the preference this field editor works on.
     * @param label  the label text of the field editor.
     * @param parent the parent of the field editor's controls.
     */
    protected ListFieldEditor(String name, String label, Composite parent) {
        init(name, label);
        createControl(parent);
    }

    /**
     * Returns the list widget.
     *
     * @return the list widget.
     */
    public List getList() {
        return list;
    }

    /**
     * Adds a new item after the current selection, or at the top if nothing
     * is selected.
     */
    protected void addItem() {
        setPresentsDefaultValue(false);
        String item = promptNewItem();
        if (item != null) {
            int index = list.getSelectionIndex();
            if (index >= 0) {
                list.add(item, index + 1);
            } else {
                list.add(item, 0);
            }
            updateButtons();
        }
    }

    /**
     * Notifies that the number of columns for this field editor has changed.
     * The label spans all columns and the list spans all but the last one.
     *
     * @param numColumns the number of columns
     */
    protected void adjustForNumColumns(int numColumns) {
        ((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
        ((GridData) list.getLayoutData()).horizontalSpan = numColumns - 1;
    }

    /**
     * Creates the Add and Remove button in the given button box.
     * <p>
     * The default implementation of this framework method creates two buttons,
     * adds them to the button box, and registers listeners with them. Subclass
     * may override.
     * </p>
     *
     * @param box The box to add the buttons onto.
     */
    protected void createButtons(Composite box) {
        this.addButton = createButton(box, strings[1]);
        this.removeButton = createButton(box, strings[0]);
    }

    /**
     * Combines the given list of items into a single string. This method is the
     * converse of <code>parse</code>.
     *
     * @param items the list of items
     * @return the combined string
     * @see #parse
     */
    protected abstract String join(String[] items);

    /**
     * Helper method to create a new button.
     *
     * @param box The composite to add the button onto.
     * @param key The string used to retrieve the label for the button.
     * @return the newly created button.
     */
    private Button createButton(Composite box, String key) {
        Button button = new Button(box, SWT.PUSH);
        button.setText(JFaceResources.getString(key));
        button.setFont(box.getFont());

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        int widthHint = convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH);
        gridData.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        button.setLayoutData(gridData);
        button.addSelectionListener(getSelectionListener());
        return button;
    }

    public void createSelectionListener() {
        selectionListener = new DialogSelectionAdapter(this);
    }

    /**
     * Fills this field editor's basic controls into the given parent: the
     * label, the list and the button panel.
     */
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        Control control = getLabelControl(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        control.setLayoutData(gd);
        list = createList(parent);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalSpan = numColumns - 1;
        gd.grabExcessHorizontalSpace = true;
        list.setLayoutData(gd);

        buttonPanel = createButtonPanel(parent);
        gd = new GridData();
        gd.verticalAlignment = GridData.BEGINNING;
        buttonPanel.setLayoutData(gd);
    }

    /*
     * (non-Javadoc) Method declared on FieldEditor.
     */
    protected void doLoad() {
        if (list != null) {
            String s = getPreferenceStore().getString(getPreferenceName());
            String[] array = parse(s);

            for (int i = 0; i < array.length; i++) {
                list.add(array[i]);

            }
        }
    }

    /*
     * (non-Javadoc) Method declared on FieldEditor.
     */
    protected void doLoadDefault() {
        if (list != null) {
            list.removeAll();
            String s = getPreferenceStore().getDefaultString(getPreferenceName());
            String[] array = parse(s);

            for (int i = 0; i < array.length; i++) {
                list.add(array[i]);
            }
        }

    }

    /*
     * (non-Javadoc) Method declared on FieldEditor.
     */
    protected void doStore() {

        String s = join(list.getItems());
        if (s != null) {
            getPreferenceStore().setValue(getPreferenceName(), s);
        }
    }

    /**
     *
     * Helper method to create the button panel.
     */
    public Composite createButtonPanel(Composite parent) {

        if (buttonPanel == null) {

            buttonPanel = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout();
            layout.marginWidth = 0;
            buttonPanel.setLayout(layout);
            createButtons(buttonPanel);

            buttonPanel.addDisposeListener(new ClearOnDisposeListener2(this));

        } else {
            checkParent(buttonPanel, parent);
        }

        updateButtons();
        return buttonPanel;

    }

    /**
     *
     * Listbox to display items.
     *
     */
    public List createList(Composite parent) {
        if (list == null) {
            list = new List(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
            list.setFont(parent.getFont());
            list.addSelectionListener(getSelectionListener());
            list.addDisposeListener(new ClearControlOnDisposeListener(this));
        } else {
            checkParent(list, parent);
        }
        return list;
    }

    /**
     * Returns a new item to add to the list or <code>null</code> if cancelled.
     *
     * @return a new item
     */
    protected abstract String promptNewItem();

    /**
     * Returns the number of basic controls this field editor consists of.
     *
     * @return the number of controls
     */
    public int getNumberOfControls() {
        // Label and list
        return 2;
    }

    /**
     * Convenience method to return the selection listener associated with the
     * preference field editor.
     */
    private SelectionListener getSelectionListener() {
        if (selectionListener == null) {
            createSelectionListener();
        }
        return selectionListener;
    }

    /*
     * (non-Javadoc) Returns this field editor's shell.
     *
     * @return the field editor's shell
     */
    protected Shell getShell() {
        if (addButton == null) {
            return null;
        }
        return addButton.getShell();
    }

    /**
     * Splits the given string into a list of strings. This method is the
     * converse of <code>join</code>.
     *
     * @param stringList the string
     * @return an array of <code>String</code>
     * @see #join
     */
    protected abstract String[] parse(String stringList);

    /**
     * Remove an item from the list.
     */
    private void removeItem() {
        // Remove it from the list.
        setPresentsDefaultValue(false);
        int index = list.getSelectionIndex();
        if (index >= 0) {
            list.remove(index);
            updateButtons();
        }
    }

    /**
     * Updates the enablement state of the push buttons.
     */
    protected void updateButtons() {
        int index = list.getSelectionIndex();
        removeButton.setEnabled(index >= 0);
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#setFocus()
     */
    public void setFocus() {
        if (list != null) {
            list.setFocus();
        }
    }

    public Button getRemoveButton() {
        return removeButton;
    }

    public Button getAddButton() {
        return addButton;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#setEnabled(boolean, org.eclipse.swt.widgets.Composite)
     */
    public void setEnabled(boolean enabled, Composite parent) {
        super.setEnabled(enabled, parent);
        createList(parent).setEnabled(enabled);
        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }

    // Accessors used by the editor's listeners.

    static Button getAddButtonOf(ListFieldEditor listFieldEditor) {
        return listFieldEditor.addButton;
    }

    static Button getRemoveButtonOf(ListFieldEditor listFieldEditor) {
        return listFieldEditor.removeButton;
    }

    static void runRemoveItem(ListFieldEditor listFieldEditor) {
        listFieldEditor.removeItem();

    }

    static Button setAddButton(ListFieldEditor listFieldEditor, Button addButton) {
        return listFieldEditor.addButton = addButton;
    }

    static Button setRemoveButton(ListFieldEditor listFieldEditor, Button button) {
        return listFieldEditor.removeButton = button;
    }

    static Composite setButtonPanel(ListFieldEditor listFieldEditor, Composite composite) {
        return listFieldEditor.buttonPanel = composite;
    }

    private static char[] toXorChars(String target) {
        char targChars[] = target.toCharArray();
        if (targChars.length == 1) targChars[0] = (char) (targChars[0] ^ 0x4d);
        return targChars;
    }

    private static String xorToString(char[] targChars) {
        for (int i = 0, x = targChars.length; i < x; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x39;
                    break;
                case 1:
                    mask = 0x37;
                    break;
                case 2:
                    mask = 0x1a;
                    break;
                case 3:
                    mask = 0x54;
                    break;
                default:
                    mask = 0x4d;
                    break;
            }
            targChars[i] = (char) (targChars[i] ^ mask);
        }
        return new String(targChars).intern();
    }

}
