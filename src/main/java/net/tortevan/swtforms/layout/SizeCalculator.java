/*
 * Provides three shared size kinds, looked up by exact name through fromName, which returns null
 * when nothing matches. maxWidth uses the instance's identity to choose one of three supplied
 * ControlMeasure strategies and returns the largest measure over a list of SWT controls. Names
 * come from a decoded string table that is filled at class initialization, before the Sizes holder
 * creates the constants.
 */
package net.tortevan.swtforms.layout;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class SizeCalculator implements Size
{
	private final String name;

	// Rolling XOR key for the string table; declared first so it is set before the table is decoded.
	private static final int [] pattern = {
		19, 4, 87, 51, 74
	};

	private static String[] encodedStrings =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
	};

	/** The sizes, named by the table entries that fromName maps to them. */
	static final class Sizes
	{
		static final SizeCalculator MINIMUM = new SizeCalculator(encodedStrings[2]);
		static final SizeCalculator PREFERRED = new SizeCalculator(encodedStrings[0]);
		static final SizeCalculator MAXIMUM = new SizeCalculator(encodedStrings[1]);
	}

	private SizeCalculator(String name)
	{
		this.name = name;
	}

	static SizeCalculator fromName(String name)
    {
		// Comparison is case-sensitive, unlike AlignmentParser.fromString, and a null name throws
		// NullPointerException.
		if(name.equals("") || name.equals(encodedStrings[2]))
			return Sizes.MINIMUM;
		if(name.equals("") || name.equals(encodedStrings[0]))
			return Sizes.PREFERRED;
		if(name.equals("") || name.equals(encodedStrings[1]))
			return Sizes.MAXIMUM;
		
        // Callers must handle null for names that match nothing.
        return null;
    }

	public int maxWidth(Composite parent, List children, ControlMeasure minMethod, ControlMeasure prefMethod, ControlMeasure maxMethod)
	{
		// Identity comparison works because the only instances are the three in Sizes; for
		// example, PREFERRED selects prefMethod.
		ControlMeasure method = (this == Sizes.MINIMUM) ? minMethod : 
		           (this == Sizes.PREFERRED ) ? prefMethod : maxMethod;
		// Starting at 0 makes an empty list return 0 and clamps negative measures to 0.
		int width = 0;

		for(Iterator i = children.iterator(); i.hasNext();)
		{
			// The raw List must hold Control objects, or the cast throws ClassCastException.
			// Example: measures of 10, 25 and 7 give 25.
			Control control = (Control)i.next();
			width = Math.max(width, method.measure(control));
		}

		return width;
	}

	public String toString()
	{
		// Yields only the first character, and an empty name would throw
		// StringIndexOutOfBoundsException.
		return name.substring(0, 1);
	}

	// A one-character string gets an extra XOR on its character.
	private static char[] decodeChars(String encoded) {
		char [] data = encoded.toCharArray();

		// With decodeString's first key 19, a lone character is XORed by 0x4a ^ 19 = 89 overall.
		if(data.length == 1)
			data[0] ^= 0x4a;

		return data;
	}

	private static String decodeString(char [] key) {
		char [] buffer = key;
		int counter = 0;

		while(buffer.length > counter) {
			buffer[counter] ^= pattern[counter++ % pattern.length];
		}

		// Interned so that each table entry is a canonical instance.
		return new String(buffer).intern();
	}

}
