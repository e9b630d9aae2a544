/*
 * Field editor that keeps an ordered list of file and directory paths in one preference string.
 * doFillIntoGrid builds the label, then the list, then the button panel, and the panel's creation
 * calls updateButtons, which reads the list, so the list must exist first. Every button and the
 * list share one selection listener, which reaches the private actions through the static get and
 * run accessors at the end of the class. doStore joins the items with the separator after each
 * one, and doLoad and doLoadDefault split the stored string on the separator's characters.
 */
package com.lanvotro.eclipse.core.util;

import com.lanvotro.common.util.StringUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * A field editor that lets files and directories be added to an ordered
 * list.
 */
public class FileListFieldEditor extends FieldEditor {

    /**
     * The list widget; <code>null</code> if none (before creation or after
     * disposal).
     */
    private List fileList;

    /**
     * The button box containing the add, remove, up and down buttons;
     * <code>null</code> if none (before creation or after disposal).
     */
    private Composite buttonPanel;

    /**
     * The Add directory button.
     */
    private Button addDirectoryButton;

    /**
     * The Add file button.
     */
    private Button addFileButton;

    /**
     * The Remove button.
     */
    private Button removeButton;

    /**
     * The Up button.
     */
    private Button moveUpButton;

    /**
     * The Down button.
     */
    private Button moveDownButton;

    /**
     * Selection listener.
     */
    private SelectionListener selectionListener;

    /**
     * A default string.
     */
    public static final String EMPTY = "";

    /**
     * Delimiter text for join and split; it is read through getSeparator, which substitutes EMPTY
     * when it is unset.
     */
    private String separator;

    /**
     * Last directory chosen in the directory dialog; filled lazily from the project location by
     * getDirectoryPath and updated by chooseDirectory.
     */
    private String directoryPath;

    /**
     * Its location gives the first browse directory, so getDirectoryPath needs it set.
     */
    private IProject project;

    /**
     * Handed to super.setPreferenceStore whatever store a caller passes to setPreferenceStore.
     */
    IPreferenceStore preferenceStore;

    /**
     * Filter extensions.
     */
    public static final String[] FILTER_EXTENSIONS = {xorToString(toXorChars(""))};

    /**
     * Index 0 is used as the file dialog title as it stands, while indices 1 to 5 are keys passed
     * to JFaceResources.getString for the button texts.
     */
    private static String[] labels = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    public FileListFieldEditor(IProject project, String name, String labelText, IPreferenceStore preferenceStore,
                               Composite parent) {
        init(name, labelText);
        createControl(parent);
        // Assigned only after createControl has built the widgets, so code run during creation
        // sees project and preferenceStore as null.
        this.preferenceStore = preferenceStore;
        this.project = project;

    }

    private void addFiles() {
        // Clears the default flag before the dialog opens, so even a cancelled dialog leaves it
        // cleared.
        setPresentsDefaultValue(false);
        String[] files = chooseFiles(getShell());
        int index = fileList.getSelectionIndex();
        // Walking the names backwards while inserting each at the same slot keeps the dialog's
        // order: with the selection at 2 and names a, b, b goes to 3, then a goes to 3 and pushes
        // b to 4.
        for (int i = files.length - 1; i >= 0; i--) {
            if (index >= 0) {
                fileList.add(files[i], index + 1);
            } else {
                fileList.add(files[i], 0);
            }
        }
        updateButtons();
    }

    /**
     * Being static, it depends only on the given shell; it returns absolute paths, or an empty
     * array when the dialog is cancelled.
     */
    public static String[] chooseFiles(Shell shell) {
        FileDialog fd = new FileDialog(shell, SWT.MULTI);
        fd.setText(labels[0]);
        fd.setFilterExtensions(FILTER_EXTENSIONS);

        // open returns null on cancel; otherwise its return value is not used, since every
        // selected name is rebuilt below from the filter path.
        String firstFile = fd.open();
        if (firstFile == null) {
            return new String[0];
        }

        String path = fd.getFilterPath();
        String[] names = fd.getFileNames();

        for (int i = 0; i < names.length; i++) {
            // getFileNames gives bare names relative to the filter path, so each is joined to that
            // path: filter path /tmp and name a.txt become /tmp/a.txt.
            names[i] = new File(path, names[i]).getAbsolutePath();
        }

        return names;

    }

    /**
     * Places one directory the same way addFiles places files; when chooseDirectory returns null
     * for a cancel or a blank answer, the list and buttons are left alone.
     */
    private void addDirectory() {
        setPresentsDefaultValue(false);
        String newDirectory = chooseDirectory();
        if (newDirectory != null) {
            int index = fileList.getSelectionIndex();
            if (index >= 0) {
                fileList.add(newDirectory, index + 1);
            } else {
                fileList.add(newDirectory, 0);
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
        ((GridData) fileList.getLayoutData()).horizontalSpan = numColumns - 1;
    }

    /**
     * Creation order sets the top-to-bottom order in the panel's single-column GridLayout; the
     * label indices do not follow that order.
     */
    private void createButtons(Composite box) {
        addFileButton = createButton(box, labels[2]);
        addDirectoryButton = createButton(box, labels[1]);
        removeButton = createButton(box, labels[4]);
        moveUpButton = createButton(box, labels[3]);
        moveDownButton = createButton(box, labels[5]);
    }

    /**
     * Each button fills the panel width and is at least the standard dialog button width converted
     * from dialog units, or its own preferred text width when that is larger.
     */
    private Button createButton(Composite box, String key) {
        Button button = new Button(box, SWT.PUSH);
        button.setText(JFaceResources.getString(key));
        button.setFont(box.getFont());

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        int widthHint = convertHorizontalDLUsToPixels(button,
                IDialogConstants.BUTTON_WIDTH);
        gridData.widthHint = Math.max(widthHint,
                button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        button.setLayoutData(gridData);

        button.addSelectionListener(getSelectionListener());

        return button;
    }

    /**
     * Replaces the field only; widgets already built keep the listener they were given, because
     * getSelectionListener creates one only while the field is null.
     */
    public void createSelectionListener() {
        selectionListener = new ButtonSelectionAdapter(this);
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

        // createList returns the existing list when one is already built, only checking its
        // parent.
        fileList = createList(parent);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = GridData.FILL;
        // Leaves the last column for the button panel, matching adjustForNumColumns.
        gd.horizontalSpan = numColumns - 1;
        gd.grabExcessHorizontalSpace = true;
        fileList.setLayoutData(gd);

        buttonPanel = createButtonPanel(parent);
        gd = new GridData();
        // Keeps the buttons at the top beside a taller list.
        gd.verticalAlignment = GridData.BEGINNING;
        buttonPanel.setLayoutData(gd);
    }

    protected void doLoad() {

        // Skipped when the list has not been built or has been set to null; loaded entries are
        // appended after any already shown.
        if (fileList != null) {
            String s = getPreferenceStore().getString(getPreferenceName());
            String[] array = split(s);

            for (int i = 0; i < array.length; i++) {
                fileList.add(array[i]);

            }
        }
    }

    protected void doLoadDefault() {
        if (fileList != null) {
            // Cleared first so the defaults replace, rather than add to, the shown entries.
            fileList.removeAll();
            String s = getPreferenceStore().getDefaultString(getPreferenceName());
            String[] array = split(s);

            for (int i = 0; i < array.length; i++) {
                fileList.add(array[i]);
            }

        }
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doStore() {
        // join as written here never returns null, so the null check matters only for a subclass
        // override.
        String s = join(fileList.getItems());
        if (s != null) {
            getPreferenceStore().setValue(getPreferenceName(), s);
        }
    }

    private void moveDown() {
        moveSelected(false);
    }

    /**
     *
     * Helper method to create the button panel.
     */
    public Composite createButtonPanel(Composite parent) {

        // Builds the panel once, and later calls only check the parent. updateButtons at the end
        // reads fileList, so the list must be created before this runs, as doFillIntoGrid does.
        if (buttonPanel == null) {

            buttonPanel = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout();
            layout.marginWidth = 0;
            buttonPanel.setLayout(layout);
            createButtons(buttonPanel);

            buttonPanel.addDisposeListener(new PanelDisposeListener(this));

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
        // SWT.SINGLE keeps at most one selected item, which moveSelected relies on when it reads
        // value[0].
        if (fileList == null) {
            fileList = new List(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
                    | SWT.BORDER);
            fileList.setFont(parent.getFont());
            fileList.addSelectionListener(getSelectionListener());
            fileList
                    .addDisposeListener(new ListDisposeListener(this));
        } else {
            checkParent(fileList, parent);
        }

        return fileList;
    }

    /**
     * Returns the number of basic controls this field editor consists of.
     *
     * @return the number of controls
     */
    public int getNumberOfControls() {
        // Label and fileList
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
        // Null until the buttons exist; the add directory button's shell serves for the whole
        // editor.
        if (addDirectoryButton == null) {
            return null;
        }
        return addDirectoryButton.getShell();
    }

    /**
     * Combines the given list of items into a single string, appending the
     * separator after each item. This method is the converse of
     * <code>split</code>.
     *
     * @param items the list of items
     * @return the combined string
     * @see #split
     */
    protected String join(String[] items) {
        // A separator follows every item, the last included: items a and b with separator ; give
        // a;b;, and split drops the trailing empty piece on load. An item containing any separator
        // character comes back as several items.
        StringBuffer returnValue = new StringBuffer(EMPTY);

        for (int i = 0; i < items.length; i++) {
            returnValue.append(items[i]);
            returnValue.append(getSeparator());
        }

        return returnValue.toString();
    }

    /**
     * Ignores the given store and uses the preference store supplied at
     * construction.
     *
     * @param store the preference store
     */
    public void setPreferenceStore(IPreferenceStore store) {
        super.setPreferenceStore(preferenceStore);
    }

    protected String chooseDirectory() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        File directory = new File(getDirectoryPath());
        // The dialog starts in the remembered directory only if it still exists on disk.
        if (directory.exists()) {
            dialog.setFilterPath(getDirectoryPath());
        }
        String path = dialog.open();

        if (path != null) {
            path = path.trim();
            // A blank answer counts as a cancel and leaves the remembered directory unchanged.
            if (path.length() == 0) {
                return null;
            }
            // push the last directory referenced
            directoryPath = path;
        }

        return path;
    }

    protected String[] split(String s) {
        // StringTokenizer treats each character of the separator as a delimiter and skips empty
        // tokens, so with ; the string a;;b; yields a and b.
        StringTokenizer tokenizer = new StringTokenizer(s, getSeparator());
        ArrayList list = new ArrayList();
        while (tokenizer.hasMoreElements()) {
            list.add(tokenizer.nextElement());
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Returns the last chosen directory, defaulting to the project location.
     */
    public String getDirectoryPath() {
        // On the first call the project's location is turned into an absolute path and cached;
        // later calls return that cache or the last directory chosen.
        if (directoryPath == null) {
            IPath path = project.getLocation();
            File file = path.toFile();
            directoryPath = file.getAbsolutePath();
            return directoryPath;

        } else {
            return directoryPath;
        }
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public String getSeparator() {
        // Never returns null: a separator that StringUtility.nullOrEmpty reports as unset becomes
        // EMPTY.
        if (StringUtility.nullOrEmpty(separator)) {
            return EMPTY;
        }
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    private void removeSelected() {
        setPresentsDefaultValue(false);
        int index = fileList.getSelectionIndex();
        // Nothing changes without a selection, though the default flag is already cleared.
        if (index >= 0) {
            fileList.remove(index);

            // Selects the item above the removed one, or the new first item when the top one was
            // removed: removing b from a, b, c selects a.
            if (index > 0) {
                fileList.select(index - 1);
            } else if (fileList.getItemCount() > 0) {
                fileList.select(0);
            }

            updateButtons();
        }
    }

    private void updateButtons() {
        int index = fileList.getSelectionIndex();
        int size = fileList.getItemCount();
        // Remove needs a selection, Up needs one below the top and Down one above the bottom: with
        // three items and index 2 selected, Remove and Up are enabled and Down is disabled. The
        // add buttons are not touched here.
        removeButton.setEnabled(index >= 0);
        moveUpButton.setEnabled(size > 1 && index > 0);
        moveDownButton.setEnabled(size > 1 && index >= 0 && index < size - 1);
    }

    public void setFocus() {
        if (fileList != null) {
            fileList.setFocus();
        }
    }

    /**
     * Allow the list to be, somehow, ordered.
     */
    private void moveSelected(boolean up) {
        setPresentsDefaultValue(false);
        int index = fileList.getSelectionIndex();
        int newIndex = up ? index - 1 : index + 1;

        // Moves only when the target slot is inside the list: moving up from index 2 removes that
        // item, reinserts it at 1 and reselects it, while from index 0 nothing moves.
        if (index >= 0 && newIndex >= 0 && newIndex < fileList.getItemCount()) {
            String[] value = fileList.getSelection();
            fileList.remove(index);
            fileList.add(value[0], newIndex);
            fileList.setSelection(newIndex);
        }

        // Runs even when nothing moved, keeping the buttons in step with the selection.
        updateButtons();
    }

    private void moveUp() {
        moveSelected(true);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#setEnabled(boolean, org.eclipse.swt.widgets.Composite)
     */
    public void setEnabled(boolean enabled, Composite parent) {
        super.setEnabled(enabled, parent);
        // createList returns the existing list after a parent check; all five buttons must already
        // exist, and enabling turns every one on regardless of selection until the next
        // updateButtons.
        createList(parent).setEnabled(enabled);
        addDirectoryButton.setEnabled(enabled);
        addFileButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        moveUpButton.setEnabled(enabled);
        moveDownButton.setEnabled(enabled);
    }

    /**
     * Returns the input's characters, first XORing a lone character with the same mask xorToString
     * uses for positions 4, 9, and so on.
     */
    private static char[] toXorChars(String target) {
        char targChars[] = target.toCharArray();
        if (targChars.length == 1) targChars[0] = (char) (targChars[0] ^ 0x53);
        return targChars;
    }

    /**
     * XORs each character in place with a mask chosen by its position modulo 5 and returns the
     * interned result.
     */
    private static String xorToString(char[] targChars) {
        for (int i = 0, x = targChars.length; i < x; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x75;
                    break;
                case 1:
                    mask = 0x2;
                    break;
                case 2:
                    mask = 0x69;
                    break;
                case 3:
                    mask = 0x8;
                    break;
                default:
                    mask = 0x53;
                    break;
            }
            targChars[i] = (char) (targChars[i] ^ mask);
        }
        return new String(targChars).intern();
    }

    // Accessors used by the editor's listeners.

    static Button getAddDirectoryButton(FileListFieldEditor editor) {
        return editor.addDirectoryButton;
    }

    static void runAddDirectory(FileListFieldEditor editor) {
        editor.addDirectory();
    }

    static Button getAddFileButton(FileListFieldEditor editor) {
        return editor.addFileButton;
    }

    static void runAddFiles(FileListFieldEditor editor) {
        editor.addFiles();
    }

    static Button getRemoveButton(FileListFieldEditor editor) {
        return editor.removeButton;
    }

    static void runRemoveSelected(FileListFieldEditor editor) {
        editor.removeSelected();
    }

    static Button getMoveUpButton(FileListFieldEditor editor) {
        return editor.moveUpButton;
    }

    static void runMoveUp(FileListFieldEditor editor) {
        editor.moveUp();
    }

    static Button getMoveDownButton(FileListFieldEditor editor) {
        return editor.moveDownButton;
    }

    static void runMoveDown(FileListFieldEditor editor) {
        editor.moveDown();
    }

    static List getFileList(FileListFieldEditor editor) {
        return editor.fileList;
    }

    static void runUpdateButtons(FileListFieldEditor editor) {
        editor.updateButtons();
    }

    /**
     * Each setter stores the widget in the editor and returns it, so a caller can assign and use
     * it in one expression.
     */
    static Button setAddDirectoryButton(FileListFieldEditor editor, Button newAddDirectoryButton) {
        return editor.addDirectoryButton = newAddDirectoryButton;
    }

    static Button setAddFileButton(FileListFieldEditor editor, Button newAddFileButton) {
        return editor.addFileButton = newAddFileButton;
    }

    static Button setRemoveButton(FileListFieldEditor editor, Button newRemoveButton) {
        return editor.removeButton = newRemoveButton;
    }

    static Button setMoveUpButton(FileListFieldEditor editor, Button newMoveUpButton) {
        return editor.moveUpButton = newMoveUpButton;
    }

    static Button setMoveDownButton(FileListFieldEditor editor, Button newMoveDownButton) {
        return editor.moveDownButton = newMoveDownButton;
    }

    /**
     * Setting the panel to null makes the next createButtonPanel build a new one instead of
     * reusing it.
     */
    static Composite setButtonPanel(FileListFieldEditor editor, Composite newButtonPanel) {
        return editor.buttonPanel = newButtonPanel;
    }

    /**
     * A null list makes doLoad, doLoadDefault and setFocus skip their work, and the next
     * createList builds a new list.
     */
    static List setFileList(FileListFieldEditor editor, List newFileList) {
        return editor.fileList = newFileList;
    }

}
