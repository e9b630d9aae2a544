/*
 * Runs a task while every shell of a display shows the system wait cursor, then puts back the
 * default cursor only on the shells this call changed. Each call takes a fresh Integer id from a
 * static counter and stores it as shell data under cursorDataKey. A shell that already holds an id
 * from an outer, still running call is skipped. The cleanup compares ids by identity, so a nested
 * call leaves the outer call's shells busy. With no display given and none current on the thread,
 * the task just runs with no cursor change.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BusyCursor {
    final static String cursorDataKey;
    final static String cursorTag;
    /**
     * Source of per-call ids; the static block starts it at 1 and each call increments it once,
     * with no synchronization.
     */
    static int busyCount;
    static {
        cursorDataKey = decode(toChars(""));
        cursorTag = decode(toChars(""));
        busyCount = 1;
    }
    public static void runWithBusyCursor ( Display display, ThrowingTask task )
            throws Exception
    {
        // SWT.error with ERROR_NULL_ARGUMENT throws IllegalArgumentException, so a null task never
        // runs.
        if ( task == null ) SWT.error ( SWT.ERROR_NULL_ARGUMENT );
        if ( display == null )
        {
            display = Display.getCurrent();
            if ( display == null )
            {
                task.call();
                return;
            }
        }
        // A new Integer object is made on purpose: the check in the finally block uses ==, so only
        // this exact object marks this call's shells.
        Integer busyId = new Integer(busyCount);
        busyCount++;

        Cursor waitCursor = display.getSystemCursor(SWT.CURSOR_WAIT);
        Shell[] shells = display.getShells ();
        
        //change the cursor to the wait cursor for all untagged shells
        for ( int i = 0; i < shells.length; i++ ) {
            // A non-null value means an enclosing call already owns this shell's cursor, so the
            // shell is left as it is.
            if(shells[i].getData(BusyCursor.cursorDataKey) == null) {
                shells[i].setCursor(waitCursor);
                shells[i].setData(BusyCursor.cursorDataKey, busyId);
            }
        }
        try {
            task.call();
        } finally {
            // The shell list is fetched again because the task may have opened or closed shells;
            // shells opened during the task carry no id and are not reset.
            shells = display.getShells ();
            for ( int i = 0; i < shells.length; i++ ) {
                if( shells[i].getData(BusyCursor.cursorDataKey) == busyId ) {
                    shells[i].setCursor(null);
                    shells[i].setData(BusyCursor.cursorDataKey, null);
                }
            }
        }
    }

    // Masks the only character of a one-character string before decoding.
    private static char[] toChars ( String s )
    {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode ( char[] chars )
    {
        // Each character is XORed with a key chosen by its position modulo 5; for example index 7
        // gives 7 % 5 = 2, so key 59 is used.
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }
}
