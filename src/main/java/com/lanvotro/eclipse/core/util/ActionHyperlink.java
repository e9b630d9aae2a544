/*
 * Hyperlink widget that fronts a JFace Action: it shows an image built from the action's
 * descriptor, plus the tooltip or, when StringUtility.nullOrEmpty rejects it, the action text.
 * Clicking runs the action through ActionHyperlinkListener, and the widget copies the action's
 * enabled state whenever the watched property changes.
 */
package com.lanvotro.eclipse.core.util;

import com.lanvotro.common.util.StringUtility;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class ActionHyperlink extends ImageHyperlink implements
		IPropertyChangeListener {

	Action action;

	private Image image;

	private static String watchedPropertyName = decodeChars(toXoredChars(""));

	public ActionHyperlink(Composite parent, Action action) {
		super(parent, SWT.NONE);
		// The image is created for this widget alone and freed in dispose, so the action must have
		// an image descriptor.
		setImage(image = action.getImageDescriptor().createImage());
		setText(StringUtility.nullOrEmpty(action.getToolTipText()) ? action
				.getText() : action.getToolTipText());
		this.action = action;
		addHyperlinkListener(new ActionHyperlinkListener(this));
		action.addPropertyChangeListener(this);
	}

	public void dispose() {
		super.dispose();
		// Removing the listener stops the action from calling back into this disposed widget.
		action.removePropertyChangeListener(this);
		image.dispose();
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals(watchedPropertyName))
			setEnabled(action.isEnabled());
	}

	private static char[] toXoredChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'q';
		return chars;
	}

	/**
	 * Each character is XORed in place with one of five masks chosen by index modulo 5, e.g. index
	 * 6 uses 'H', and the result is interned.
	 */
	private static String decodeChars(char[] input) {
		char[] out = input;
		for (int i = 0, len = out.length; len > i; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 'v';
				break;
			case 1:
				mask = 'H';
				break;
			case 2:
				mask = ':';
				break;
			case 3:
				mask = 'E';
				break;
			default:
				mask = 'q';
				break;
			}
			out[i] = (char) (out[i] ^ mask);
		}
		return new String(out).intern();
	}
}
