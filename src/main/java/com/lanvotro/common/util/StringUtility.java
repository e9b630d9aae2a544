package com.lanvotro.common.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class StringUtility {
    private StringUtility() {
    }

    /** @return true when the string is null or has no characters (it is not trimmed) */
    public static boolean nullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Splits the string at any of the separator characters; empty pieces are dropped. */
    public static String[] split(String s, String separators) {
        StringTokenizer tokenizer = new StringTokenizer(s, separators);
        ArrayList list = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            list.add(tokenizer.nextToken());
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
}
