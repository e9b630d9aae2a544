/*
 * Tests the custom field editors by placing them on a preference page over a preference store from
 * SwtTestSupport and driving their widgets with synthetic events. Each test fills the store, opens
 * a Page with the editors that an Editors callback creates, changes the widgets, then calls
 * page.ok() and reads the store back. SWT sends no events when a selection is made from code, so
 * the list helper and the combo steps fire Selection themselves. The After method closes the
 * page's dialog when it is still open.
 */
package com.lanvotro.eclipse.core.util;

import static com.lanvotro.eclipse.core.util.SwtTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/** The field editors inside a preference page, driven through their widgets. */
public class FieldEditorsTest {
    /**
     * A fresh store for each test, so stored values never carry over between tests.
     */
    private final PreferenceStore store = SwtTestSupport.store();
    private Page page;

    @After
    public void closeDialog() {
        // Closes only when a test opened a page and its dialog still has a shell.
        if (page != null && page.dialog.getShell() != null) {
            page.dialog.close();
        }
    }

    private Page open(Editors editors) {
        // The page is kept in the field so closeDialog can find it.
        return page = new Page(store, editors);
    }

    private static void select(List list, int index) {
        // List.select sends no event, so the Selection the editor listens for is fired by hand.
        list.select(index);
        list.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void comboSelectionSetsTheValueFiresAndStores() {
        // The stored 2 matches the "two" entry, which the combo shows on load.
        store.setValue("size", 2);
        final Object[][] items = {{"one", new Integer(1)}, {"two", new Integer(2)}, {"three", new Integer(3)}};
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                return new FieldEditor[] {new ComboFieldEditor("size", "Size", items, parent)};
            }
        });
        ComboFieldEditor editor = (ComboFieldEditor) page.editors[0];
        Combo combo = editor.getCombo(null);
        assertEquals("two", combo.getText());
        Events events = new Events();
        editor.setPropertyChangeListener(events);
        // Selecting "three" gives one change event, from 2 to 3. After page.ok() the store holds
        // 3.
        combo.select(2);
        combo.notifyListeners(SWT.Selection, new Event());
        assertEquals(1, events.events.size());
        assertEquals(new Integer(2), events.events.get(0).getOldValue());
        assertEquals(new Integer(3), events.events.get(0).getNewValue());
        page.ok();
        assertEquals(3, store.getInt("size"));
    }

    @Test
    public void comboLoadsAndStoresEachValueType() {
        // One item table for each value type. The store holds each second entry, so loading is
        // checked through the shown label and storing by picking the first entry.
        final Object[][][] typed = {
            {{"yes", Boolean.TRUE}, {"no", Boolean.FALSE}},
            {{"long", new Long(5)}, {"longer", new Long(6)}},
            {{"float", new Float(1.5f)}, {"more", new Float(2.5f)}},
            {{"double", new Double(0.25)}, {"more", new Double(0.5)}},
            {{"a", "alpha"}, {"b", "beta"}}};
        store.setValue("b", false);
        store.setValue("l", 6L);
        store.setValue("f", 2.5f);
        store.setValue("d", 0.5);
        store.setValue("s", "beta");
        final String[] names = {"b", "l", "f", "d", "s"};
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                FieldEditor[] editors = new FieldEditor[typed.length];
                for (int i = 0; i < typed.length; i++) {
                    editors[i] = new ComboFieldEditor(names[i], names[i], typed[i], parent);
                }
                return editors;
            }
        });
        for (int i = 0; i < typed.length; i++) {
            // typed[i][1][0] is the label of the second entry.
            assertEquals(names[i], typed[i][1][0], ((ComboFieldEditor) page.editors[i]).getCombo(null).getText());
            Combo combo = ((ComboFieldEditor) page.editors[i]).getCombo(null);
            combo.select(0);
            combo.notifyListeners(SWT.Selection, new Event());
        }
        page.ok();
        assertTrue(store.getBoolean("b"));
        assertEquals(5L, store.getLong("l"));
        assertEquals(1.5f, store.getFloat("f"), 0f);
        assertEquals(0.25, store.getDouble("d"), 0);
        assertEquals("alpha", store.getString("s"));
    }

    @Test
    public void comboFallsBackToTheFirstEntryForUnknownLabelsAndValues() {
        // 9 matches no entry, so the editor falls back to the first value, 1, and stores it. The
        // unknown label "seven" maps to 1 as well.
        store.setValue("size", 9);
        final Object[][] items = {{"one", new Integer(1)}, {"two", new Integer(2)}};
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                return new FieldEditor[] {new ComboFieldEditor("size", "Size", items, parent)};
            }
        });
        ComboFieldEditor editor = (ComboFieldEditor) page.editors[0];
        assertEquals(new Integer(1), editor.getValueFor("seven"));
        assertEquals(new Integer(1), ComboFieldEditor.getValueOf(editor));
        page.ok();
        assertEquals(1, store.getInt("size"));
    }

    @Test
    public void fileListAddsRemovesMovesAndStores() {
        store.setValue("files", "/a" + File.pathSeparator + "/b");
        // chooseDirectory is overridden to return "/c", so no native dialog opens.
        final String[] chosen = {"/c"};
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                FileListFieldEditor editor = new FileListFieldEditor(null, "files", "Files", store, parent) {
                    protected String chooseDirectory() {
                        return chosen[0];
                    }
                };
                editor.setSeparator(File.pathSeparator);
                return new FieldEditor[] {editor};
            }
        });
        FileListFieldEditor editor = (FileListFieldEditor) page.editors[0];
        List list = FileListFieldEditor.getFileList(editor);
        assertArrayEquals(new String[] {"/a", "/b"}, list.getItems());
        // With "/a" selected, the new directory is inserted after it, giving /a, /c, /b.
        select(list, 0);
        press(FileListFieldEditor.getAddDirectoryButton(editor));
        assertArrayEquals(new String[] {"/a", "/c", "/b"}, list.getItems());
        // Moving /b up swaps it with /c, and the selection follows it to index 1, so the remove
        // below takes /b.
        select(list, 2);
        press(FileListFieldEditor.getMoveUpButton(editor));
        assertArrayEquals(new String[] {"/a", "/b", "/c"}, list.getItems());
        assertEquals(1, list.getSelectionIndex());
        press(FileListFieldEditor.getRemoveButton(editor));
        assertArrayEquals(new String[] {"/a", "/c"}, list.getItems());
        page.ok();
        String sep = File.pathSeparator;
        // The stored value ends with a separator after every entry.
        assertEquals("/a" + sep + "/c" + sep, store.getString("files"));
    }

    @Test
    public void fileListButtonsFollowTheSelectionAtTheEnds() {
        store.setValue("files", "/a;/b;/c");
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                FileListFieldEditor editor = new FileListFieldEditor(null, "files", "Files", store, parent);
                editor.setSeparator(";");
                return new FieldEditor[] {editor};
            }
        });
        FileListFieldEditor editor = (FileListFieldEditor) page.editors[0];
        List list = FileListFieldEditor.getFileList(editor);
        Button up = FileListFieldEditor.getMoveUpButton(editor);
        Button down = FileListFieldEditor.getMoveDownButton(editor);
        Button remove = FileListFieldEditor.getRemoveButton(editor);
        // At the first item only Up is disabled, and at the last only Down.
        select(list, 0);
        assertFalse(up.getEnabled());
        assertTrue(down.getEnabled());
        assertTrue(remove.getEnabled());
        select(list, 2);
        assertTrue(up.getEnabled());
        assertFalse(down.getEnabled());
        // Enabling every button sets the selection rules aside, so the presses below show that the
        // moves themselves refuse to go past the ends.
        editor.setEnabled(true, page.parent);
        press(down);
        select(list, 0);
        press(up);
        assertArrayEquals("nothing moves past the ends", new String[] {"/a", "/b", "/c"}, list.getItems());
        // join ends each item with the separator, and split drops the empty pieces that leading
        // and doubled separators leave.
        assertEquals("/a;/b;/c;", editor.join(list.getItems()));
        assertArrayEquals(new String[] {"/a", "/b"}, editor.split(";/a;;/b"));
    }

    @Test
    public void fileListWithoutSeparatorKeepsTheStoredValueWhole() {
        store.setValue("files", "/a;/b");
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                return new FieldEditor[] {new FileListFieldEditor(null, "files", "Files", store, parent)};
            }
        });
        FileListFieldEditor editor = (FileListFieldEditor) page.editors[0];
        // No separator was set, so the stored value stays a single item.
        assertArrayEquals(new String[] {"/a;/b"}, FileListFieldEditor.getFileList(editor).getItems());
        assertEquals("", FileListFieldEditor.getAddFileButton(editor).getText());
    }

    /** A list of words: the caller's join, parse and prompt. */
    static class WordsEditor extends ListFieldEditor {
        /**
         * The value promptNewItem returns. Null adds nothing, as the list test checks.
         */
        String next;

        WordsEditor(Composite parent) {
            super("words", "Words", parent);
        }

        protected String join(String[] items) {
            return String.join(",", items);
        }

        protected String[] parse(String stringList) {
            // String.split on an empty string gives one empty element, so the empty value is
            // mapped to no items instead.
            return stringList.length() == 0 ? new String[0] : stringList.split(",");
        }

        protected String promptNewItem() {
            return next;
        }
    }

    @Test
    public void listAddsAfterTheSelectionRemovesAndStores() {
        store.setValue("words", "x,z");
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                return new FieldEditor[] {new WordsEditor(parent)};
            }
        });
        WordsEditor editor = (WordsEditor) page.editors[0];
        // Remove is disabled until an item is selected.
        assertFalse(editor.getRemoveButton().getEnabled());
        select(editor.getList(), 0);
        assertTrue(editor.getRemoveButton().getEnabled());
        // The new word is added after the selected x.
        editor.next = "y";
        press(editor.getAddButton());
        assertArrayEquals(new String[] {"x", "y", "z"}, editor.getList().getItems());
        editor.next = null;
        // A null prompt leaves the three items as they are.
        press(editor.getAddButton());
        assertEquals(3, editor.getList().getItemCount());
        // Removing z leaves "x,y" for page.ok() to store.
        select(editor.getList(), 2);
        press(editor.getRemoveButton());
        page.ok();
        assertEquals("x,y", store.getString("words"));
    }

    @Test
    public void labelFillsTheGridChangesTextAndIsClearedOnDispose() {
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                // With the ranged integer editor beside it on the page, the label is expected to
                // span two grid columns.
                return new FieldEditor[] {new LabelFieldEditor("l", "Hello", parent),
                    new RangedIntegerFieldEditor("n", "Number", parent)};
            }
        });
        LabelFieldEditor editor = (LabelFieldEditor) page.editors[0];
        Label label = editor.getLabel(page.parent);
        assertEquals("Hello", label.getText());
        assertEquals(2, ((GridData) label.getLayoutData()).horizontalSpan);
        editor.setLabelText("Bye");
        assertEquals("Bye", label.getText());
        // Setting text on a disposed label must not fail, and getLabel then builds a new one.
        label.dispose();
        editor.setLabelText("gone");
        Label fresh = editor.getLabel(page.parent);
        assertNotSame(label, fresh);
        assertFalse(fresh.isDisposed());
    }

    @Test
    public void rangedIntegerReportsEachKindOfInvalidValue() {
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                RangedIntegerFieldEditor editor = new RangedIntegerFieldEditor("port", "Port", parent);
                editor.setValidRange(1, 10);
                editor.setLabelName("Port");
                return new FieldEditor[] {editor};
            }
        });
        RangedIntegerFieldEditor editor = (RangedIntegerFieldEditor) page.editors[0];
        Text text = editor.getTextControl(page.parent);
        // Each case pairs an input with its expected message: the label name followed by the bound
        // that was crossed, 1 or 10, or the name alone for text that is not a number.
        String[][] cases = {{"0", "Port1"}, {"11", "Port10"}, {"ten", "Port"}};
        for (int i = 0; i < cases.length; i++) {
            text.setText(cases[i][0]);
            // Validation runs on key release, so the event is sent after the text is set.
            text.notifyListeners(SWT.KeyUp, new Event());
            assertFalse(cases[i][0], editor.isValid());
            assertEquals(cases[i][1], editor.getErrorMessage());
        }
        // 10 is the upper bound and counts as valid, so the page is valid too.
        text.setText("10");
        text.notifyListeners(SWT.KeyUp, new Event());
        assertTrue(editor.isValid());
        assertTrue(page.isValid());
    }

    @Test
    public void checkBoxWithItsOwnStoreLoadsTogglesFiresAndStores() {
        final PreferenceStore own = SwtTestSupport.store();
        own.setValue("flag", true);
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                // LABEL_AS_TEXT puts the label on the button itself, as the text check shows. The
                // editor reads from and writes to own, not the page's store.
                return new FieldEditor[] {new ShellOwner("flag", "Flag", ShellOwner.LABEL_AS_TEXT, own, parent)};
            }
        });
        ShellOwner editor = (ShellOwner) page.editors[0];
        assertTrue(editor.isChecked());
        assertEquals("Flag", editor.getButton().getText());
        Events events = new Events();
        editor.setPropertyChangeListener(events);
        press(editor.getButton());
        assertFalse(editor.isChecked());
        assertTrue(editor.isValid());
        assertEquals(1, events.events.size());
        assertEquals(Boolean.TRUE, events.events.get(0).getOldValue());
        assertEquals(Boolean.FALSE, events.events.get(0).getNewValue());
        page.ok();
        assertFalse(own.getBoolean("flag"));
        // The page's store has no flag, so the value went only to own.
        assertFalse(store.contains("flag"));
    }

    @Test
    public void checkBoxValidationShowsItsErrorMessage() {
        store.setValue("flag", false);
        open(new Editors() {
            public FieldEditor[] create(Composite parent) {
                return new FieldEditor[] {new ShellOwner("flag", "Flag", "must be set", parent) {
                    // validate is overridden to require the box to be checked.
                    protected boolean validate() {
                        return getButton().getSelection();
                    }
                }};
            }
        });
        ShellOwner editor = (ShellOwner) page.editors[0];
        assertFalse(editor.isValid());
        Events events = new Events();
        editor.setPropertyChangeListener(events);
        press(editor.getButton());
        assertTrue(editor.isValid());
        // The one press gives two events, and the first carries the value change from false to
        // true.
        assertEquals(2, events.events.size());
        assertEquals(Boolean.FALSE, events.events.get(0).getOldValue());
        assertEquals(Boolean.TRUE, events.events.get(0).getNewValue());
        press(editor.getButton());
        assertFalse(editor.isValid());
        // Once unchecked again, the page shows the editor's message as its error.
        assertEquals("must be set", page.getErrorMessage());
        editor.loadDefault();
        assertFalse(editor.isChecked());
    }
}
