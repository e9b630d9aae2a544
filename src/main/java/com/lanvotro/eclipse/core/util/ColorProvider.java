package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.graphics.Color;

/**
 * Supplies foreground and background colors per element and per column index.
 */
public interface ColorProvider {
  public Color getForeground(Object element, int columnIndex);
  public Color getBackground(Object element, int columnIndex);
}
