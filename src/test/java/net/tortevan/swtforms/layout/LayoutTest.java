/*
 * JUnit 4 tests for the AlignmentParser, SizeCalculator and Margins types of the layout package.
 * The size test creates a real SWT shell and labels on the default display, so it needs a display
 * to run, and it disposes the shell at the end.
 */
package net.tortevan.swtforms.layout;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Alignments, sizes and margins of the layout fragment (their names are hidden, so all are empty). */
public class LayoutTest {

    @Test
    public void alignmentsParseFromTheirNames() {
        assertSame(AlignmentParser.Alignments.FIRST, AlignmentParser.fromString(""));
        assertEquals("", AlignmentParser.Alignments.SEVENTH.toString());
        // THIRD passes checkNotOne but fails checkNotZero, while FIFTH fails checkNotOne.
        assertTrue(AlignmentParser.checkNotOne(AlignmentParser.Alignments.THIRD));
        assertFalse(AlignmentParser.checkNotZero(AlignmentParser.Alignments.THIRD));
        assertFalse(AlignmentParser.checkNotOne(AlignmentParser.Alignments.FIFTH));
        try {
            AlignmentParser.fromString("LEFT");
            fail();
        } catch (IllegalArgumentException expected) {
            // The rejected text becomes the exception's message unchanged.
            assertEquals("LEFT", expected.getMessage());
        }
    }

    @Test
    public void sizesMeasureTheWidestControlByTheirMethod() {
        Shell shell = new Shell(Display.getDefault());
        Label narrow = new Label(shell, SWT.NONE);
        narrow.setText("a");
        Label wide = new Label(shell, SWT.NONE);
        wide.setText("a much wider label");
        // Measures a control by its preferred width, computed with no size hint in either
        // direction.
        ControlMeasure preferred = new ControlMeasure() {
            public int measure(Control control) {
                return control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
            }
        };
        // Measures every control as zero wide.
        ControlMeasure none = new ControlMeasure() {
            public int measure(Control control) {
                return 0;
            }
        };
        SizeCalculator minimum = SizeCalculator.fromName("");
        assertSame(SizeCalculator.Sizes.MINIMUM, minimum);
        // With the preferred-width measure in the first slot, MINIMUM returns the wide label's
        // width, the larger of the two.
        assertEquals(wide.computeSize(SWT.DEFAULT, SWT.DEFAULT).x,
                minimum.maxWidth(shell, Arrays.asList(narrow, wide), preferred, none, none));
        // With zero only in the third slot, MAXIMUM returns 0, so it reads a different measure
        // than MINIMUM does.
        assertEquals(0, SizeCalculator.Sizes.MAXIMUM.maxWidth(shell, Arrays.asList(narrow, wide), preferred, preferred, none));
        // An empty control list gives 0 rather than an exception.
        assertEquals(0, minimum.maxWidth(shell, Arrays.asList(), preferred, none, none));
        // An unknown name returns null, whereas AlignmentParser.fromString throws.
        assertNull(SizeCalculator.fromName("pref"));
        // Disposing the shell also disposes its labels and frees their system resources.
        shell.dispose();
    }

    @Test
    public void marginsCompareHashPrintAndCloneByValue() {
        Margins margins = new Margins(1, 2, 3, 4);
        Margins same = new Margins(1, 2, 3, 4);
        assertEquals(margins, same);
        assertEquals(margins.hashCode(), same.hashCode());
        // Swapping the first two values changes both equality and the hash, so the hash depends on
        // the order of the fields.
        assertFalse(margins.equals(new Margins(2, 1, 3, 4)));
        assertFalse(margins.hashCode() == new Margins(2, 1, 3, 4).hashCode());
        // Comparing with an object of another type gives false rather than a ClassCastException.
        assertFalse(margins.equals("1,2,3,4"));
        // toString is the class name followed by the four values with no separators.
        assertEquals(Margins.class.getName() + "1234", margins.toString());
        // clone returns a separate object that is equal by value.
        Margins copy = (Margins) margins.clone();
        assertNotSame(margins, copy);
        assertEquals(margins, copy);
    }
}
