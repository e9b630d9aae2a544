/*
 * Static helpers for Java elements: label text and images come from JavaElementLabelProvider, and
 * methods are rendered by reflection using names held in encodedNames. renderMethod picks one of
 * two helper class names by PluginUtils.isEclipse30().
 */
package com.lanvotro.eclipse.core.util;

import java.lang.reflect.Method;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.swt.graphics.Image;

public class JavaElementUtils {
	/**
	 * Distinct single bits, so they can be OR-ed into one long flags value.
	 */
	public static final long FLAG_BIT_128 = 128;

	public static final long FLAG_BIT_1 = 1;

	static Class firstParameterType;

	static Class lastParameterType;

	/**
	 * Renders the given method into the buffer by reflectively invoking a
	 * static helper whose class depends on the running Eclipse version.
	 */
	public static void renderMethod(IMethod element, long flags,
			StringBuffer buf) throws Exception {
			Class helperClass = null;
			if( PluginUtils.isEclipse30() ) {
				helperClass = Class.forName(encodedNames[1]);
			} else {
				helperClass = Class.forName(encodedNames[4]);
			}
			// Looks up a static method taking (first type, long, last type); the two parameter
			// types are loaded on first use and reused afterwards.
			Method helper = helperClass.getDeclaredMethod(encodedNames[3],
					new Class[] {
							firstParameterType == null ? (firstParameterType = loadClass(encodedNames[2])) : firstParameterType,
							long.class,
							lastParameterType == null ? (lastParameterType = loadClass(encodedNames[0])) : lastParameterType });
			// The null target makes this a static call; flags is boxed as a Long, and reflection
			// failures propagate as the declared Exception.
			helper.invoke(null, new Object[] { element, new Long(flags), buf });
	}

	public static String getElementText(IJavaElement javaElement) {
		return new JavaElementLabelProvider().getText(javaElement);
	}
	
	public static Image getElementImage(IJavaElement javaElement) {
		return new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT).getImage(javaElement);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an unchecked error that keeps the original as
			// its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXoredChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '+';
		return chars;
	}

	private static String decodeChars(char[] in) {
		char[] out = in;
		for (int i = 0, len = out.length; len > i; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 'm';
				break;
			case 1:
				mask = '[';
				break;
			case 2:
				mask = 'g';
				break;
			case 3:
				mask = 'j';
				break;
			default:
				mask = '+';
				break;
			}
			out[i] = (char) (out[i] ^ mask);
		}
		return new String(out).intern();
	}

	/**
	 * Built during class initialization: indices 0 and 2 give the parameter types, 1 and 4 the
	 * helper class names, and 3 the method name.
	 */
	private static String[] encodedNames = new String[] {
			decodeChars(toXoredChars("")),
			decodeChars(toXoredChars("")),
			decodeChars(toXoredChars("")),
			decodeChars(toXoredChars("")),
			decodeChars(toXoredChars("")),
	};
}
