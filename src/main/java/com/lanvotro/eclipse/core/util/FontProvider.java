/*
 * Callback that supplies an SWT Font for a given item and index.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.graphics.Font;

public interface FontProvider {

	public Font getFont(Object item, int index);
}
