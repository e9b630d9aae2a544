package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/**
 * A buttons metrics, can be used to dynamically size buttons to 
 * their label.
 *
 */
public class ButtonMetrics {
    
	private FontMetrics fFontMetrics;

	/**
	 * Create a new metrics using the given control.
	 * @param control
	 */
	public ButtonMetrics(Control control) {
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		fFontMetrics= gc.getFontMetrics();
		gc.dispose();		
	}
	
	/**
	 * Returns the number of pixels corresponding to the specified height
	 * in characters.
	 * 
	 * @see Dialog#convertHeightInCharsToPixels(FontMetrics, int)
	 */
	public int heightInCharsToPixels(int chars) {
		return Dialog.convertHeightInCharsToPixels(fFontMetrics, chars);
	}
	
	/**
	 * Returns the number of pixels corresponding to the specified width
	 * in dialog units.
	 * 
	 * @see Dialog#convertHorizontalDLUsToPixels(FontMetrics, int)
	 */
	public int horizontalDlusToPixels(int dlus) {
		return Dialog.convertHorizontalDLUsToPixels(fFontMetrics, dlus);
	}
	
	/**
	 * Returns the number of pixels corresponding to the specified height
	 * in dialog units.
	 * 
	 * @see Dialog#convertVerticalDLUsToPixels(FontMetrics, int)
	 */
	public int verticalDlusToPixels(int dlus) {
		return Dialog.convertVerticalDLUsToPixels(fFontMetrics, dlus);
	}
	
	/**
	 * Returns the number of pixels corresponding to the specified width
	 * in characters.
	 * 
	 * @see Dialog#convertWidthInCharsToPixels(FontMetrics, int)
	 */
	public int widthInCharsToPixels(int chars) {
		return Dialog.convertWidthInCharsToPixels(fFontMetrics, chars);
	}
}
