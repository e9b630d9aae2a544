package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.IJavaElement;

/**
 * "Holds" a Java element.
 */
public interface JavaElementHolder {
	/**
	 * Answers the associated {@link IJavaElement}
	 * 
	 * @return an {@link IJavaElement}
	 */
	public IJavaElement getJavaElement();
}
