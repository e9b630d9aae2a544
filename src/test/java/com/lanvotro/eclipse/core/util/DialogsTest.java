/*
 * Tests the list message dialog and the status dialog by opening them modally and letting
 * answerLater press a button by its label, after an optional check on the open dialog's shell.
 * Each answer is scheduled before the call that opens the dialog, since that call returns only
 * after a button is pressed. answerLater is handed the errors list, and the After method rethrows
 * its first entry after disposing the shell, so a problem recorded while a dialog was open still
 * fails the test.
 */
package com.lanvotro.eclipse.core.util;

import static com.lanvotro.eclipse.core.util.SwtTestSupport.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/** The list message dialog and the status dialog, answered by pressing their buttons. */
public class DialogsTest {
    private final Shell shell = new Shell(display());
    private final List<Throwable> errors = new ArrayList<Throwable>();

    @After
    public void dispose() throws Throwable {
        shell.dispose();
        if (!errors.isEmpty()) {
            throw errors.get(0);
        }
    }

    @Test
    public void listMessageDialogShowsItsItemsAndReturnsThePressedButton() {
        answerLater(IDialogConstants.CANCEL_LABEL, new Check() {
            public void run(Shell dialog) {
                assertEquals("Title", dialog.getText());
                assertArrayEquals(new String[] {"a", "b"}, find(dialog, org.eclipse.swt.widgets.List.class).getItems());
            }
        }, errors);
        // Cancel returns false and OK returns true. The Yes/No, OK-only and Close variants below
        // map their buttons the same way.
        assertFalse(ListMessageDialog.confirmOkCancel(shell, "Title", "Message", new String[] {"a", "b"}, 1));
        answerLater(IDialogConstants.OK_LABEL, null, errors);
        assertTrue(ListMessageDialog.confirmOkCancel(shell, "Title", "Message", new String[] {"a"}, 0));
        answerLater(IDialogConstants.NO_LABEL, null, errors);
        assertFalse(ListMessageDialog.confirmYesNo(shell, "Title", "Message", new String[0]));
        answerLater(IDialogConstants.YES_LABEL, null, errors);
        assertTrue(ListMessageDialog.confirmYesNo(shell, "Title", "Message", new String[0]));
        answerLater(IDialogConstants.OK_LABEL, null, errors);
        assertTrue(ListMessageDialog.showOk(shell, "Title", "Message", new String[0]));
        answerLater(IDialogConstants.CLOSE_LABEL, null, errors);
        assertTrue(ListMessageDialog.showClose(shell, "Title", "Message", new String[0], 0));
    }

    @Test
    public void statusDialogListsTheStatusTreeInItsDetails() {
        // With the mask ERROR | WARNING, the details list the error's message, then its
        // exception's message "cause", then the warning. The INFO child and the top message are
        // left out.
        MultiStatus status = new MultiStatus("p", 1, "top", null);
        status.add(new Status(IStatus.ERROR, "p", 2, "first", new IllegalStateException("cause")));
        status.add(new Status(IStatus.WARNING, "p", 3, "second", null));
        status.add(new Status(IStatus.INFO, "p", 4, "filtered out", null));
        answerLater(IDialogConstants.OK_LABEL, new Check() {
            public void run(Shell dialog) {
                assertEquals("Problem", dialog.getText());
                // The details text exists only after Show Details is pressed, and the button then
                // reads Hide Details.
                press(findButton(dialog, IDialogConstants.SHOW_DETAILS_LABEL));
                Text details = find(dialog, Text.class);
                assertEquals("first\ncause\nsecond\n", details.getText());
                assertNotNull(findButton(dialog, IDialogConstants.HIDE_DETAILS_LABEL));
            }
        }, errors);
        assertEquals(IDialogConstants.OK_ID,
                StatusDialog.openStatus(shell, "Problem", "It failed", status, IStatus.ERROR | IStatus.WARNING));
    }

    @Test
    public void statusDialogFollowsACoreExceptionsStatus() {
        Status inner = new Status(IStatus.ERROR, "p", 5, "inner", null);
        MultiStatus status = new MultiStatus("p", 1, "top", null);
        // The exception is a CoreException, so the details go on to the message of its nested
        // status, "inner".
        status.add(new Status(IStatus.ERROR, "p", 2, "outer", new CoreException(inner)));
        answerLater(IDialogConstants.OK_LABEL, new Check() {
            public void run(Shell dialog) {
                press(findButton(dialog, IDialogConstants.SHOW_DETAILS_LABEL));
                assertEquals("outer\ninner\n", find(dialog, Text.class).getText());
            }
        }, errors);
        StatusDialog.openStatus(shell, "Problem", null, status);
    }

    @Test
    public void statusDialogOpensOnlyForSeveritiesInTheMaskOrWhenEnabled() {
        Status warning = new Status(IStatus.WARNING, "p", 1, "careful", null);
        // A warning outside an ERROR mask returns Window.OK without a dialog. So does a
        // multi-status whose only child is outside the INFO mask.
        assertEquals(Window.OK, StatusDialog.openStatus(shell, "t", null, warning, IStatus.ERROR));
        MultiStatus mixed = new MultiStatus("p", 1, "top", null);
        mixed.add(warning);
        assertEquals(Window.OK, StatusDialog.openStatus(shell, "t", null, mixed, IStatus.INFO));
        // Only the test's own shell exists, so neither call opened a dialog.
        assertEquals(0, display().getShells().length - 1);
        // This is a static switch. It is reset in finally so that the other tests still get their
        // dialogs.
        StatusDialog.disabled = true;
        try {
            assertEquals(Window.OK, StatusDialog.openStatus(shell, "t", null, warning));
            assertEquals(1, display().getShells().length);
        } finally {
            StatusDialog.disabled = false;
        }
    }
}
