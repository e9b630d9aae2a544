package com.lanvotro.common.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ArrayUtil {
    public static final Set EMPTYSET = Collections.EMPTY_SET;

    private ArrayUtil() {
    }

    /** @return a new array of the same component type holding the element followed by the array's elements */
    public static Object[] cons(Object first, Object[] rest) {
        Object[] result = (Object[]) Array.newInstance(rest.getClass().getComponentType(), rest.length + 1);
        result[0] = first;
        System.arraycopy(rest, 0, result, 1, rest.length);
        return result;
    }

    public static Set toSet(String[] values) {
        return new HashSet(Arrays.asList(values));
    }
}
