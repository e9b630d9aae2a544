/*
 * Numeric spinner composite made of a text field and up and down arrow buttons, where the value
 * field is the step that increment adds and decrement subtracts. Typed input is filtered on
 * Verify, arrow keys on Traverse step the number, and setDisplayValue clamps every shown number to
 * minimum..maximum. Each step fires SWT.Selection to listeners added through addSelectionListener.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

public class Spinner extends Composite {
	private static final int BUTTON_WIDTH = 16;
	private Text textField;
	private Button upButton;
	private Button downButton;
	private int minimum;
	private int maximum;
	private int value;

	public Spinner(Composite parent, int style) {
		super(parent, style);

		// The caller's style is passed to all three children as well as to the composite.
		textField = new Text(this, style | SWT.SINGLE | SWT.BORDER);
		upButton = new Button(this, style | SWT.ARROW | SWT.UP);
		downButton = new Button(this, style | SWT.ARROW | SWT.DOWN);

		textField.addListener(SWT.Verify, new PrimaryEventListener(this));
		textField.addListener(SWT.Traverse, new SecondaryEventListener(this));
		upButton.addListener(SWT.Selection, new RefreshListener(this));
		downButton.addListener(SWT.Selection, new CloseListener(this));
		addListener(SWT.Resize, new HideListener(this));
		addListener(SWT.FocusIn, new RefreshListener2(this));

		textField.setFont(getFont());

		// set up default parameters
		minimum = 0;
		maximum = 9;
		value = 1;

		setDisplayValue(minimum);
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Only the children change: the text becomes read-only rather than disabled, and the
	 * composite's own enabled state is left alone.
	 */
	public void setEnabled(boolean enabled) {
		textField.setEditable(enabled);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
	}

	public int getValue() {
		return value;
	}

	void verifyInput(Event event) {
		try {
			// the empty string is accepted; anything else must parse as an
			// integer
			if (event.text == null || !(event.text.equals("")))
				Integer.parseInt(event.text);
		} catch (NumberFormatException e) {
			// A null text also lands here, since parseInt rejects null; a lone fragment such as
			// "-" is refused too.
			event.doit = false; // cancel event
		}
	}

	void handleKeyDown(Event event) {
		switch (event.detail) {
		case SWT.TRAVERSE_ARROW_PREVIOUS:
			if (event.keyCode == SWT.ARROW_UP) {
				event.doit = true;
				// With detail set to zero no focus move happens, so the arrow key only steps the
				// number.
				event.detail = SWT.NULL;
				increment();
			}
			break;
		case SWT.TRAVERSE_ARROW_NEXT:
			if (event.keyCode == SWT.ARROW_DOWN) {
				event.doit = true;
				event.detail = SWT.NULL;
				decrement();
			}
			break;
		}
	}

	void increment() {
		int next;
		try {
			next = readText();
		} catch (NumberFormatException ex) {
			// Unparsable text restarts from the minimum, so the result is minimum plus step, e.g.
			// 0 + 1 = 1.
			next = getMinimum();
		}
		// With text "9", step 1 and maximum 9, the sum 10 is clamped back to 9.
		setDisplayValue(next + getValue());

		notifyListeners(SWT.Selection, new Event());
	}

	void decrement() {
		try {
			setDisplayValue(readText() - getValue());
		} catch (NumberFormatException ex) {
			// Unparsable text here shows the minimum itself, without subtracting the step.
			setDisplayValue(getMinimum());
		}

		notifyListeners(SWT.Selection, new Event());
	}

	void focusText() {
		textField.setFocus();
	}

	public void setFont(Font font) {
		super.setFont(font);
		textField.setFont(font);
	}

	public void setDisplayValue(int newValue) {
		if (newValue < minimum)
			newValue = minimum;
		else if (newValue > maximum)
			newValue = maximum;

		textField.setText(String.valueOf(newValue));
		textField.selectAll();
		textField.setFocus();
	}

	public int readText() {
		return Integer.parseInt(textField.getText());
	}

	public void setMaximum(int maximum) {
		checkWidget();
		this.maximum = maximum;
		layoutButtons();
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMinimum(int minimum) {
		// Unlike setMaximum, no layout is redone, and neither setter reclamps the number already
		// shown.
		this.minimum = minimum;
	}

	public int getMinimum() {
		return minimum;
	}

	void layoutButtons() {
		Point size = computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Layout uses the preferred size rather than the current bounds; for a height of 21,
		// halfHeight is 10 and the down button starts at y 11.
		int buttonX = size.x - BUTTON_WIDTH;
		int halfHeight = size.y / 2;

		textField.setBounds(0, 0, buttonX, size.y);
		upButton.setBounds(buttonX, 0, BUTTON_WIDTH, halfHeight);
		downButton.setBounds(buttonX, size.y - halfHeight, BUTTON_WIDTH,
				halfHeight);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Calculate size of text field for size of max value
		GC gc = new GC(textField);
		// The width fits the maximum's digits, e.g. "100" for a maximum of 100; the GC is disposed
		// right after measuring.
		Point textSize = gc.textExtent(String.valueOf(maximum));
		gc.dispose();

		Point size = textField.computeSize(textSize.x, textSize.y);
		int width = size.x + BUTTON_WIDTH;
		int height = size.y;

		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;

		return new Point(width, height);
	}

	public void addSelectionListener(SelectionListener listener) {
		if (listener == null)
			throw new SWTError(SWT.ERROR_NULL_ARGUMENT);

		// TypedListener routes the Selection events that increment and decrement send to
		// widgetSelected.
		addListener(SWT.Selection, new TypedListener(listener));
	}
}
