/*
 * Opens a yes/no question dialog on the given shell from run() and stores the answer in result[0],
 * so the caller can read it after run returns. The message differs per instance, while the title
 * is one static string shared by all instances and set once by the static block. The caller must
 * pass an array with at least one slot.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

class QuestionDialogRunnable implements Runnable {
    private final boolean[] result;
    private final Shell shell;
    private final String message;
    /**
     * Assigned in the static initializer, so it is set before any instance exists.
     */
    private static String title;
    QuestionDialogRunnable ( boolean[] result, Shell shell, String message )
    {
        this.result = result;
        this.shell = shell;
        this.message = message;
    }
    public void run ()
    {
        // MessageDialog.openQuestion blocks until the dialog closes and returns true only when the
        // user picks Yes.
        result[0] = MessageDialog.openQuestion(shell, title, message);
    }

    // Masks the only character of a one-character string before decoding.
    private static char[] toChars ( String s )
    {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode ( char[] chars )
    {
        // XORs each character with one of five keys chosen by its position modulo 5; for example
        // index 9 gives 9 % 5 = 4, which takes the default key 100.
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        title = decode(toChars(""));
    }

}
