/*
 * Tests the custom SWT controls and helpers by building real widgets on a shell, feeding them
 * synthetic events and reading back the widget state. JUnit makes a new instance for each test, so
 * each test gets a fresh shell, and the After method disposes it along with the widgets built on
 * it. User input is imitated with notifyListeners rather than native clicks: arrow traversals on
 * the spinner's text, Selection events with a CHECK detail on tree items, and button presses
 * through press. The threading test runs the display's event loop itself so that work posted from
 * a worker thread can run on the UI thread.
 */
package com.lanvotro.eclipse.core.util;

import static com.lanvotro.eclipse.core.util.SwtTestSupport.*;
import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

/** The spinner, table viewer, tree check listeners and the SWT helpers on real widgets. */
public class ControlsTest {
    /**
     * Widgets the tests create are parented here, so disposing it after each test tears them down.
     */
    private final Shell shell = new Shell(display());

    @After
    public void dispose() {
        shell.dispose();
    }

    @Test
    public void spinnerStepsWithinItsRangeAndNotifies() {
        Spinner spinner = new Spinner(shell, SWT.NONE);
        spinner.setMaximum(5);
        spinner.setValue(2);
        final int[] selections = {0};
        spinner.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selections[0]++;
            }
        });
        // The spinner's children are expected in the order text, up button, down button.
        Text text = (Text) spinner.getChildren()[0];
        Button up = (Button) spinner.getChildren()[1];
        Button down = (Button) spinner.getChildren()[2];
        // The text starts at "0" even after setValue(2), and each step moves the value by two: up
        // gives 2, two more ups give 4 and then 6, which is capped at the maximum of 5.
        assertEquals("0", text.getText());
        press(up);
        assertEquals(2, spinner.readText());
        press(up);
        press(up);
        assertEquals("above the maximum stops at it", 5, spinner.readText());
        // Down from 5 gives 3, and the arrow keys on the text step the same way: 3 to 1, then 1 to
        // -1 capped at 0, then back up to 2.
        press(down);
        assertEquals(3, spinner.readText());
        arrow(text, SWT.TRAVERSE_ARROW_NEXT, SWT.ARROW_DOWN);
        assertEquals(1, spinner.readText());
        arrow(text, SWT.TRAVERSE_ARROW_NEXT, SWT.ARROW_DOWN);
        assertEquals("below the minimum stops at it", 0, spinner.readText());
        arrow(text, SWT.TRAVERSE_ARROW_PREVIOUS, SWT.ARROW_UP);
        assertEquals(2, spinner.readText());
        // Seven notifications: three up presses, one down press and three arrow keys. Steps that
        // hit a bound still notify.
        assertEquals(7, selections[0]);
        // This comes after the count check, so the press below is not among the seven.
        text.setText("");
        press(down);
        assertEquals("unreadable text falls back to the minimum", 0, spinner.readText());
    }

    /**
     * Sends a traversal the way SWT delivers an arrow key to the text. The spinner is expected to
     * consume it by resetting detail to SWT.NULL, which in SWT cancels the traversal so focus
     * stays in the spinner.
     */
    private static void arrow(Text text, int detail, int keyCode) {
        Event key = new Event();
        key.detail = detail;
        key.keyCode = keyCode;
        text.notifyListeners(SWT.Traverse, key);
        assertEquals(SWT.NULL, key.detail);
    }

    @Test
    public void spinnerRejectsNonDigits() {
        Spinner spinner = new Spinner(shell, SWT.NONE);
        Text text = (Text) spinner.getChildren()[0];
        text.setText("4");
        // The caret is placed after the "4", so each insert targets position 1. The letter is
        // refused and the digit goes through.
        text.setSelection(1);
        text.insert("x");
        assertEquals("4", text.getText());
        text.insert("2");
        assertEquals("42", text.getText());
    }

    /** A table label provider with colours and fonts per column. */
    static class RowLabels extends LabelProvider implements ITableLabelProvider, ColorProvider, FontProvider {
        /**
         * Column 0 gets the image and the bold font, column 1 the red foreground and blue
         * background. Every other cell gets null, which the test checks for the image of column 1.
         */
        final Image image = new Image(display(), 4, 4);
        final Color red = display().getSystemColor(SWT.COLOR_RED);
        final Color blue = display().getSystemColor(SWT.COLOR_BLUE);
        final Font font = new Font(display(), "Sans", 8, SWT.BOLD);

        public Image getColumnImage(Object element, int columnIndex) {
            return columnIndex == 0 ? image : null;
        }

        public String getColumnText(Object element, int columnIndex) {
            // Text such as "b.1" names both the element and the column, so the test can tell the
            // cells apart.
            return element + "." + columnIndex;
        }

        public Color getForeground(Object element, int columnIndex) {
            return columnIndex == 1 ? red : null;
        }

        public Color getBackground(Object element, int columnIndex) {
            return columnIndex == 1 ? blue : null;
        }

        public Font getFont(Object item, int index) {
            return index == 0 ? font : null;
        }
    }

    @Test
    public void labelledTableViewerSetsTextImageColourAndFontPerColumn() {
        LabelledTableViewer viewer = new LabelledTableViewer(shell, SWT.BORDER);
        Table table = viewer.getTable();
        // Both columns exist before the input is set, so the rows are built with two cells.
        new TableColumn(table, SWT.LEFT);
        new TableColumn(table, SWT.LEFT);
        RowLabels labels = new RowLabels();
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.setLabelProvider(labels);
        viewer.setInput(new String[] {"a", "b"});
        TableItem item = table.getItem(1);
        assertEquals("b.0", item.getText(0));
        assertEquals("b.1", item.getText(1));
        assertSame(labels.image, item.getImage(0));
        assertNull(item.getImage(1));
        assertEquals(labels.red.getRGB(), item.getForeground(1).getRGB());
        assertEquals(labels.blue.getRGB(), item.getBackground(1).getRGB());
        assertEquals(labels.font.getFontData()[0], item.getFont(0).getFontData()[0]);
        // testFindItem maps an element back to the row built for it.
        assertSame(item, viewer.testFindItem("b"));
    }

    @Test
    public void labelledTableViewerUsesAPlainLabelProviderForTheFirstColumn() {
        LabelledTableViewer viewer = new LabelledTableViewer(shell, SWT.BORDER);
        viewer.setContentProvider(new ArrayContentProvider());
        // No label provider is set, so the row text comes from the element's toString: 7 becomes
        // "7".
        viewer.setInput(new Object[] {new Integer(7)});
        assertEquals("7", viewer.getTable().getItem(0).getText());
    }

    /**
     * Builds a checkable tree with root over a and b, and a over a1 and a2. The items are returned
     * as root, a, a1, a2, b, so the tests index them as t[0] to t[4].
     */
    private static TreeItem[] tree(Shell shell, Listener listener) {
        Tree tree = new Tree(shell, SWT.CHECK);
        tree.addListener(SWT.Selection, listener);
        TreeItem root = new TreeItem(tree, SWT.NONE);
        TreeItem a = new TreeItem(root, SWT.NONE);
        TreeItem a1 = new TreeItem(a, SWT.NONE);
        TreeItem a2 = new TreeItem(a, SWT.NONE);
        TreeItem b = new TreeItem(root, SWT.NONE);
        return new TreeItem[] {root, a, a1, a2, b};
    }

    /**
     * setChecked alone sends no event, so a click on a checkbox is imitated by setting the state
     * and then firing Selection with detail CHECK on the item's tree, which is what the listener
     * under test handles.
     */
    private static void check(TreeItem item, boolean checked) {
        item.setChecked(checked);
        Event event = new Event();
        event.detail = SWT.CHECK;
        event.item = item;
        item.getParent().notifyListeners(SWT.Selection, event);
    }

    @Test
    public void treeCheckListenerChecksSubtreesAndGraysPartlyCheckedAncestors() {
        TreeItem[] t = tree(shell, new TreeCheckListener());
        // With a1 checked, a has one of its two children checked, so it is checked and grayed, and
        // root is too.
        check(t[2], true);
        assertTrue(t[1].getChecked() && t[1].getGrayed());
        assertTrue(t[0].getChecked() && t[0].getGrayed());
        // Checking a checks its other child a2 and clears its gray. Root stays gray while b is
        // unchecked.
        check(t[1], true);
        assertTrue(t[3].getChecked());
        assertTrue(t[1].getChecked() && !t[1].getGrayed());
        assertTrue(t[0].getGrayed());
        // Once b is checked every descendant of root is checked, so root loses its gray.
        // Unchecking root then clears the whole tree.
        check(t[4], true);
        assertTrue(t[0].getChecked() && !t[0].getGrayed());
        check(t[0], false);
        for (int i = 0; i < t.length; i++) {
            assertFalse(t[i].getChecked());
        }
    }

    @Test
    public void treeCheckListener2ChecksChildrenAndSetsTheParentsState() {
        TreeItem[] t = tree(shell, new TreeCheckListener2());
        // Same tree with the second listener: one checked child grays a, and both together make it
        // fully checked.
        check(t[2], true);
        assertTrue(t[1].getChecked() && t[1].getGrayed());
        check(t[3], true);
        assertTrue(t[1].getChecked() && !t[1].getGrayed());
        // Unchecking a clears both its children, and since b is also unchecked, root ends neither
        // checked nor grayed.
        check(t[1], false);
        assertFalse(t[2].getChecked() || t[3].getChecked());
        assertFalse(t[0].getChecked() || t[0].getGrayed());
        // Checking root reaches a and b and also the grandchild a1.
        check(t[0], true);
        assertTrue(t[1].getChecked() && t[4].getChecked());
        assertTrue("the whole subtree", t[2].getChecked());
    }

    @Test
    public void swtUtilsMeasuresLaysOutAndDerives() {
        Button button = new Button(shell, SWT.PUSH);
        button.setText("x");
        // For the one-letter text, the width is expected to equal 61 horizontal DLUs taken from
        // the button's own metrics.
        assertEquals(new ButtonMetrics(button).horizontalDlusToPixels(61), SwtUtils.getButtonWidth(button));
        assertSame(shell, SwtUtils.getShellOf(button));
        // A Menu is not a Control, yet its shell is found too.
        assertSame(shell, SwtUtils.getShellOf(new Menu(shell)));
        Label label = new Label(shell, SWT.NONE);
        // A span of 1 leaves the layout data as it was, null. A larger span creates GridData.
        SwtUtils.setHorizontalSpan(label, 1);
        assertNull(label.getLayoutData());
        SwtUtils.setHorizontalSpan(label, 3);
        assertEquals(3, ((GridData) label.getLayoutData()).horizontalSpan);
        // The derived font takes its bold style and height 14 from the arguments.
        Font bold = SwtUtils.deriveFontStyleAndHeight(button.getFont(), SWT.BOLD, 14);
        assertEquals(SWT.BOLD, bold.getFontData()[0].getStyle());
        assertEquals(14, bold.getFontData()[0].getHeight());
        // From grey 100, darkening more gives red 70 and lightening more gives 142.
        Color grey = new Color(display(), 100, 100, 100);
        assertEquals(70, SwtUtils.darkenColorMore(display(), grey).getRed());
        assertEquals(142, SwtUtils.lightenColorMore(display(), grey).getRed());
        Color black = new Color(display(), 0, 0, 0);
        assertEquals("black becomes the least grey", 24, SwtUtils.lightenColor(display(), black).getRed());
        // Mixed channels: red 250 is capped at 255, green 2 ends at 4 and blue 0 stays 0.
        Color lighter = SwtUtils.lightenColorMore(display(), new Color(display(), 250, 2, 0));
        assertEquals(255, lighter.getRed());
        assertEquals("a dark channel first rises to the least value", 4, lighter.getGreen());
        assertEquals(0, lighter.getBlue());
    }

    @Test
    public void ensureShellSizeGrowsADialogToTheMinimum() {
        // The subclass is anonymous because JFace's Dialog is abstract. Turning off blocking lets
        // open return, so the test can measure the shell.
        Dialog dialog = new Dialog(shell) {
        };
        dialog.setBlockOnOpen(false);
        dialog.open();
        // Width 1000 is more than the preferred width, so the shell grows to it. Height 10 is less
        // than the preferred height, which is expected to be kept.
        SwtUtils.ensureShellSize(dialog, 1000, 10);
        assertEquals(1000, dialog.getShell().getSize().x);
        assertEquals(dialog.getShell().computeSize(-1, -1).y, dialog.getShell().getSize().y);
        dialog.close();
    }

    @Test
    public void runSyncAndGetReturnsTheResultAndRethrowsTheErrorFromAnotherThread() throws Exception {
        // Results and errors pass from the worker thread to the test thread through atomic
        // references.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        // The test method runs on the display's thread, since it calls readAndDispatch below, so
        // this is the UI thread.
        final Thread ui = Thread.currentThread();
        Thread worker = new Thread() {
            public void run() {
                try {
                    // Called from the worker, the runnable is expected to run on the UI thread, so
                    // the result reads "on the UI thread".
                    result.set(SwtUtils.runSyncAndGet(new ResultRunnable() {
                        public Object call() {
                            return Thread.currentThread() == ui ? "on the UI thread" : "elsewhere";
                        }
                    }));
                    // An exception thrown inside the runnable is expected to reach the worker,
                    // which records it in error.
                    SwtUtils.runSyncAndGet(new ResultRunnable() {
                        public Object call() throws Exception {
                            throw new java.io.IOException("broken");
                        }
                    });
                } catch (Throwable t) {
                    error.set(t);
                }
                // runSync records the thread it ran on, and the async runnable appends to the
                // result only if that thread was the UI thread.
                final Thread[] ran = new Thread[1];
                SwtUtils.runSync(new Runnable() {
                    public void run() {
                        ran[0] = Thread.currentThread();
                    }
                });
                SwtUtils.runAsync(new Runnable() {
                    public void run() {
                        if (ran[0] == ui) {
                            result.set(result.get() + ", async too");
                        }
                    }
                });
            }
        };
        worker.start();
        // The worker's sync calls wait for the UI thread, so this loop dispatches events itself.
        // It stops once the worker has finished and the async append is visible, or after ten
        // seconds. Sleeping when there is nothing to dispatch avoids a busy spin.
        long end = System.currentTimeMillis() + 10000;
        while ((worker.isAlive() || !String.valueOf(result.get()).endsWith("too")) && System.currentTimeMillis() < end) {
            if (!display().readAndDispatch()) {
                Thread.sleep(5);
            }
        }
        assertEquals("on the UI thread, async too", result.get());
        assertEquals("broken", error.get().getMessage());
        // Called from the UI thread itself, the runnable's result comes back directly.
        Object same = SwtUtils.runSyncAndGet(new ResultRunnable() {
            public Object call() {
                return "direct";
            }
        });
        assertEquals("direct", same);
    }

    @Test
    public void busyCursorShowsWaitOnUntaggedShellsAndRestoresAfterFailure() throws Exception {
        final Shell tagged = new Shell(display());
        // A shell tagged with cursorDataKey is expected to be skipped, so its cursor stays null
        // during the task.
        tagged.setData(BusyCursor.cursorDataKey, new Integer(-1));
        final Object[] during = new Object[2];
        try {
            // The cursors are captured inside the task, and then the task throws so that the
            // restore path after a failure is checked.
            BusyCursor.runWithBusyCursor(display(), new ThrowingTask() {
                public void call() throws Exception {
                    during[0] = shell.getCursor();
                    during[1] = tagged.getCursor();
                    throw new IllegalStateException("task failed");
                }
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        assertSame(display().getSystemCursor(SWT.CURSOR_WAIT), during[0]);
        assertNull(during[1]);
        // After the failure, the untagged shell's cursor is back to null and its tag is gone
        // again.
        assertNull(shell.getCursor());
        assertNull(shell.getData(BusyCursor.cursorDataKey));
        tagged.dispose();
    }

    @Test
    public void buttonMetricsConvertsUnitsWithTheControlsFont() {
        Button button = new Button(shell, SWT.PUSH);
        // The font metrics are read from a GC on the button, so the expected values use the same
        // font that ButtonMetrics measures.
        GC gc = new GC(button);
        FontMetrics fm = gc.getFontMetrics();
        gc.dispose();
        ButtonMetrics metrics = new ButtonMetrics(button);
        assertEquals(10 * fm.getAverageCharWidth(), metrics.widthInCharsToPixels(10));
        assertEquals(2 * fm.getHeight(), metrics.heightInCharsToPixels(2));
        // Four horizontal DLUs make one average character width, and eight vertical DLUs make one
        // character height.
        assertEquals(fm.getAverageCharWidth(), metrics.horizontalDlusToPixels(4));
        assertEquals(fm.getHeight(), metrics.verticalDlusToPixels(8));
    }
}
