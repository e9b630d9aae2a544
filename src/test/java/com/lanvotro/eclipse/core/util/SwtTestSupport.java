/*
 * Helpers that let tests work real SWT and JFace widgets on the default display: a preference
 * store backed by a temporary file, a non-blocking preference dialog with one field-editor page, a
 * recorder of property change events, and functions that press buttons and search a control tree.
 * answerLater serves dialogs that run their own modal loop. It must be called before the call that
 * opens the dialog, because its timer fires only while that loop dispatches events. The widget
 * helpers must run on the display's thread, as SWT requires.
 */
package com.lanvotro.eclipse.core.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/** Drives real SWT widgets for the tests: a Display of its own, events sent as a user's would be. */
public class SwtTestSupport {
    /**
     * Display.getDefault creates the display on first use, which makes the calling thread its UI
     * thread.
     */
    public static Display display() {
        return Display.getDefault();
    }

    /** A preference store with a file of its own, which the preference dialog saves on OK. */
    public static PreferenceStore store() {
        try {
            // A real file is needed because the dialog saves the store on OK; deleteOnExit removes
            // the file when the JVM ends.
            java.io.File file = java.io.File.createTempFile("prefs", ".properties");
            file.deleteOnExit();
            return new PreferenceStore(file.getPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes field editors on a page's parent. */
    public interface Editors {
        FieldEditor[] create(Composite parent);
    }

    /** A preference dialog, open without blocking, with one field-editor page over the store. */
    public static class Page extends FieldEditorPreferencePage {
        /**
         * editors and parent stay null until the page's contents are created, when
         * createFieldEditors fills them.
         */
        public final PreferenceDialog dialog;
        public FieldEditor[] editors;
        public Composite parent;
        private final Editors factory;

        /**
         * setBlockOnOpen(false) makes open return at once, instead of spinning an event loop until
         * the dialog closes.
         */
        public Page(IPreferenceStore store, Editors factory) {
            super(GRID);
            this.factory = factory;
            // Set before open, because the field editors load their values from the page's store
            // when the page is built.
            setPreferenceStore(store);
            PreferenceManager manager = new PreferenceManager();
            manager.addToRoot(new PreferenceNode("page", this));
            dialog = new PreferenceDialog(new Shell(display()), manager);
            dialog.setBlockOnOpen(false);
            dialog.open();
        }

        protected void createFieldEditors() {
            parent = getFieldEditorParent();
            editors = factory.create(parent);
            for (int i = 0; i < editors.length; i++) {
                addField(editors[i]);
            }
        }

        /** Presses the dialog's OK button, which stores every editor. */
        public void ok() {
            // OK is found by its label anywhere in the dialog shell's control tree.
            press(findButton(dialog.getShell(), org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL));
        }
    }

    /** Records the property change events it is sent. */
    public static class Events implements IPropertyChangeListener {
        public final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();

        public void propertyChange(PropertyChangeEvent event) {
            events.add(event);
        }
    }

    public static void press(Widget widget) {
        // notifyListeners only sends the event and leaves the widget unchanged, so a check box is
        // toggled first, as a real click would; other buttons get the Selection event alone.
        if (widget instanceof Button && (((Button) widget).getStyle() & SWT.CHECK) != 0) {
            ((Button) widget).setSelection(!((Button) widget).getSelection());
        }
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Depth-first: each child is tested and then searched inside before the next sibling, so the
     * first Button whose text equals text exactly wins; returns null when none does, and text must
     * not be null.
     */
    public static Button findButton(Composite parent, String text) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Button && text.equals(((Button) children[i]).getText())) {
                return (Button) children[i];
            }
            if (children[i] instanceof Composite) {
                Button found = findButton((Composite) children[i], text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first order as findButton, returning the first control that is an instance of
     * type, subclasses included, or null.
     */
    public static <T extends Control> T find(Composite parent, Class<T> type) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                return type.cast(children[i]);
            }
            if (children[i] instanceof Composite) {
                T found = find((Composite) children[i], type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Checks a dialog that will open (a modal loop), then presses its button of that label. */
    public interface Check {
        void run(Shell dialog) throws Exception;
    }

    public static void answerLater(final String buttonLabel, final Check check, final List<Throwable> errors) {
        // The timer runs on the UI thread while the dialog's modal loop dispatches events. It
        // scans shells from the end of the array for a visible one carrying the button, runs check
        // on that shell, and collects any Throwable into errors, so nothing is thrown inside the
        // event loop. It then presses the button. If no shell has the button yet, it tries again
        // every 100 ms without a limit.
        display().timerExec(300, new Runnable() {
            public void run() {
                Shell[] shells = display().getShells();
                for (int i = shells.length - 1; i >= 0; i--) {
                    Button button = shells[i].isVisible() ? findButton(shells[i], buttonLabel) : null;
                    if (button != null) {
                        try {
                            if (check != null) {
                                check.run(shells[i]);
                            }
                        } catch (Throwable t) {
                            errors.add(t);
                        }
                        // Pressed even when check failed, so the dialog still closes and the
                        // caller's blocking call returns.
                        press(button);
                        return;
                    }
                }
                display().timerExec(100, this);
            }
        });
    }
}
