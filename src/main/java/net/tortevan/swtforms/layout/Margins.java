/*
 * Holds a cell's column, row and their spans as public mutable ints, with value equality over all
 * four fields, a matching hash, a shallow clone and a text form whose separators come from a
 * decoded string table.
 */
package net.tortevan.swtforms.layout;

import java.io.Serializable;

class Margins implements Cloneable, Serializable
{
	private static final long serialVersionUID = -2272572637695466749L;

	// Rolling XOR key for the string table; declared first so it is set before the table is decoded.
	private static final int [] pattern = {
		115, 33, 52, 56, 8
	};

	private static String[] encodedStrings =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	/**
	 * These fields are public and mutable, so a Margins stored as a hash key must not change while
	 * it is stored.
	 */
	public int columnSpan;
	public int rowSpan;
	public int column;
	public int row;

	public Margins(int column, int row, int columnSpan, int rowSpan)
	{
		this.column = column;
		this.row = row;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
	}

	public boolean equals(Object obj)
	{
		// instanceof rejects null and accepts subclasses, which are then compared on these four
		// fields alone.
		if(obj instanceof Margins)
		{
			Margins other = (Margins)obj;

			return column == other.column && row == other.row && columnSpan == other.columnSpan && rowSpan == other.rowSpan;
		}
		else
		{
			return false;
		}
	}

	// Combines the four values with nested Cantor pairings.
	public int hashCode()
	{
		// Example: column 1, row 2, columnSpan 1, rowSpan 1 gives cols 2 and rows 3, then rows 8
		// and cols 4, and a result of 12 * 13 / 2 + 4 = 82. Large values overflow and wrap, which
		// still gives equal objects equal hashes.
		int cols = column + rowSpan;
		int rows = row + columnSpan;

		rows = rows * (rows + 1) / 2 + row;
		cols = cols * (cols + 1) / 2 + column;

		return (rows + cols) * (rows + cols + 1) / 2 + cols;
	}

	public String toString()
	{
		// Table entries sit between the values, in the order column, row, columnSpan, rowSpan.
		return getClass().getName() + encodedStrings[1] + column + encodedStrings[0] + row +
		encodedStrings[3] + columnSpan + encodedStrings[2] + rowSpan + "";
	}

	public Object clone()
	{
		try
		{
			// Copies the four ints field by field.
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// This cannot be reached because the class is Cloneable, so the checked exception is
			// turned into an Error.
			throw new InternalError();
		}
	}

	// A one-character string gets an extra XOR on its character.
	private static char[] decodeChars(String encoded) {
		char [] data = encoded.toCharArray();

		// With decodeString's first key 115, a lone character is XORed by 8 ^ 115 = 123 overall.
		if(data.length == 1)
			data[0] ^= 2 * 2 * 2;

		return data;
	}

	private static String decodeString(char [] key) {
		char [] buffer = key;
		int counter = 0;

		while(buffer.length > counter) {
			// Same rolling XOR, cycling through the five keys of this class's own pattern.
			buffer[counter] ^= pattern[counter++ % pattern.length];
		}

		return new String(buffer).intern();
	}
}
