/*
 * Comparator over configuration elements whose two attribute names are built once at class load by
 * passing literals through toXorChars and then xorToString. The comparison reads the attribute at
 * index 1 first and falls back to index 0 only when those values are equal as strings.
 */
package com.lanvotro.eclipse.core.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Orders ConfigurationElements by the value of one attribute (a missing one
 * counts as empty) and, where those are equal, by the value of a second
 * attribute, using the default locale's collator.
 */
class ConfigurationElementComparator implements Comparator {

    /**
     * Made per comparator instance from the default locale in effect when the comparator is
     * created, so a later locale change does not affect an existing instance.
     */
    Collator collator = Collator.getInstance(Locale.getDefault());

    /**
     * Index 1 names the primary attribute and index 0 the tie-breaking one.
     */
    private static String[] attributeNames = {xorToString(toXorChars("")), xorToString(toXorChars(""))};

    public int compare(Object o1, Object o2) {
        // The comparator is raw, so any argument that is not an IConfigurationElement fails here
        // with ClassCastException.
        IConfigurationElement e1 = (IConfigurationElement) o1;
        IConfigurationElement e2 = (IConfigurationElement) o2;

        String primary1 = e1.getAttribute(attributeNames[1]);
        String primary2 = e2.getAttribute(attributeNames[1]);
        if (primary1 == null) primary1 = "";
        if (primary2 == null) primary2 = "";
        // Exact equality is tested before collation, so primaries that differ as strings but that
        // the collator ranks equal return 0 without consulting the secondary attribute.
        if (!primary1.equals(primary2)) {
            return collator.compare(primary1, primary2);
        }
        String secondary1 = e1.getAttribute(attributeNames[0]);
        String secondary2 = e2.getAttribute(attributeNames[0]);
        if (secondary1 == null) secondary1 = "";
        if (secondary2 == null) secondary2 = "";

        return collator.compare(secondary1, secondary2);
    }

    /**
     * Returns the input's characters, first XORing a lone character with the same mask xorToString
     * uses for positions 4, 9, and so on.
     */
    private static char[] toXorChars(String target) {
        char targChars[] = target.toCharArray();
        if (targChars.length == 1) targChars[0] = (char) (targChars[0] ^ 0x6b);
        return targChars;
    }

    /**
     * XORs each character in place with a mask chosen by its position modulo 5 and returns the
     * interned result.
     */
    private static String xorToString(char[] targChars) {
        for (int i = 0, x = targChars.length; i < x; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x60;
                    break;
                case 1:
                    mask = 0x11;
                    break;
                case 2:
                    mask = 0xf;
                    break;
                case 3:
                    mask = 0x33;
                    break;
                default:
                    mask = 0x6b;
                    break;
            }
            targChars[i] = (char) (targChars[i] ^ mask);
        }
        return new String(targChars).intern();
    }

}
