/*
 * Maps alignment text to one of seven shared instances, each holding its text and a mode of 0, 1
 * or 2. A decoded string table supplies both the names the constants carry and the words
 * fromString compares against after lower-casing the input. An unmatched name raises
 * IllegalArgumentException with a message built from other table entries. Callers then read the
 * mode through checkNotOne and checkNotZero, and the text through toString or firstChar.
 */
package net.tortevan.swtforms.layout;

public final class AlignmentParser
{
	private static final int ZERO_VALUE = 0;
	private static final int ONE_VALUE = 1;
	private static final int TWO_VALUE  = 2;

	private final String text;
	/**
	 * Mode 2 makes both checkNotOne and checkNotZero true, mode 0 fails only checkNotZero, and
	 * mode 1 fails only checkNotOne.
	 */
	private final int mode;

	// Rolling XOR key for the string table; declared first so it is set before the table is decoded.
	private static final int [] pattern = {
		121, 89, 54, 110, 113
	};

    /**
     * Filled during class initialization after pattern; each entry is decoded in place from its
     * literal and interned.
     */
    private static String[] encodedStrings = 
    { 
    	decodeString(decodeChars("")), decodeString(decodeChars("")),
    	decodeString(decodeChars("")), decodeString(decodeChars("")),
    	decodeString(decodeChars("")), decodeString(decodeChars("")),
    	decodeString(decodeChars("")), decodeString(decodeChars("")),
    	decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    
    /** The alignments, named by the table entries that fromString maps to them. */
    static final class Alignments
    {
        /**
         * These are created on first access of this holder, after the outer class has filled
         * encodedStrings; the modes given here decide what the two check methods answer.
         */
        static final AlignmentParser FIRST = new AlignmentParser(encodedStrings[1], TWO_VALUE);
        static final AlignmentParser SECOND = new AlignmentParser(encodedStrings[6], TWO_VALUE);
        static final AlignmentParser THIRD = new AlignmentParser(encodedStrings[0], ZERO_VALUE);
        static final AlignmentParser FOURTH = new AlignmentParser(encodedStrings[2], ZERO_VALUE);
        static final AlignmentParser FIFTH = new AlignmentParser(encodedStrings[7], ONE_VALUE);
        static final AlignmentParser SIXTH = new AlignmentParser(encodedStrings[5], ONE_VALUE);
        static final AlignmentParser SEVENTH = new AlignmentParser(encodedStrings[8], TWO_VALUE);
    }

    private AlignmentParser(String text, int mode)
    {
        this.text = text;
        this.mode = mode;
    }

    static AlignmentParser fromString(String alignmentString)
    {
        // Lower-casing uses the default locale, and a null argument throws NullPointerException
        // here; the tests below run in order and the first match wins.
        String lowercase = alignmentString.toLowerCase();
        if(lowercase.equals("") || lowercase.equals(encodedStrings[1]))
        {
            return Alignments.FIRST;
        }
        if(lowercase.equals("") || lowercase.equals(encodedStrings[6]))
        {
            return Alignments.SECOND;
        }
        if(lowercase.equals("") || lowercase.equals(encodedStrings[0]))
        {
            return Alignments.THIRD;
        }
        if(lowercase.equals("") || lowercase.equals(encodedStrings[2]))
        {
            return Alignments.FOURTH;
        }
        if(lowercase.equals("") || lowercase.equals(encodedStrings[7]))
        {
            return Alignments.FIFTH;
        }
        if(lowercase.equals("") || lowercase.equals(encodedStrings[5]))
        {
            return Alignments.SIXTH;
        }
        if(lowercase.equals("") || lowercase.equals(encodedStrings[8]))
        {
            return Alignments.SEVENTH;
        } 
        else
        {
            // The message puts the caller's original, un-lowered text between table entries.
            throw new IllegalArgumentException(encodedStrings[3] + alignmentString + encodedStrings[9] + encodedStrings[4]);
        }
    }

    public String toString()
    {
        return text;
    }

    public char firstChar()
    {
        // Throws StringIndexOutOfBoundsException if text is empty.
        return text.charAt(0);
    }
    
    private boolean isNotOne()
    {
        return mode != ONE_VALUE;
    }

    private boolean isNotZero()
    {
        return mode != ZERO_VALUE;
    }

    static boolean checkNotOne(AlignmentParser parser)
    {
    	// Returns true for the mode 0 and mode 2 instances, false for FIFTH and SIXTH.
    	return parser.isNotOne();
    }

    static boolean checkNotZero(AlignmentParser parser)
    {
    	// Returns false only for THIRD and FOURTH, the mode 0 instances.
    	return parser.isNotZero();
    }

    // A one-character string gets an extra XOR on its character.
    private static char[] decodeChars(String encoded) {
		// toCharArray gives a fresh array, which decodeString then alters in place.
		char [] data = encoded.toCharArray();

		// Combined with decodeString's first key 121, a lone character ends up XORed by 0x71 ^ 121
		// = 8 in total.
		if(data.length == 1)
			data[0] ^= 0x71;

		return data;
	}

	private static String decodeString(char [] key) {
		char [] buffer = key;
		int counter = 0;

		while(buffer.length > counter) {
			// Position i uses pattern[i % 5], so the sixth character reuses 121 and the seventh
			// 89; the post-increment advances counter before the next loop test.
			buffer[counter] ^= pattern[counter++ % pattern.length];
		}

		// Interning makes equal decoded strings share one instance.
		return new String(buffer).intern();
	}
}
