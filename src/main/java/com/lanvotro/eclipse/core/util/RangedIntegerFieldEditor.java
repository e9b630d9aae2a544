/*
 * Validates integer text against its own copy of the valid range. Once setLabelName has been
 * called, its error messages start with that label and take one of three suffixes: too small, too
 * large or unparsable. Without a label name, the base class check runs unchanged. setValidRange
 * keeps the base editor's range and the local bounds in step.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * An integer field editor that, once a label name is set, reports
 * out-of-range and invalid values with messages prefixed by that name.
 */
public class RangedIntegerFieldEditor extends IntegerFieldEditor
{
    /**
     * The defaults span the whole int range, so until setValidRange is called any parseable value
     * passes.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    private String labelName;
    /**
     * Message suffixes built once at class initialization. Index 0 is used when the value is too
     * large, 1 when it is too small and 2 when the text is unparsable.
     */
    private static String[] encodedStrings = 
    {decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")) };
    
    public RangedIntegerFieldEditor() {}
    
    public RangedIntegerFieldEditor(String name, String labelText,
				    Composite composite)
    {
	super(name, labelText, composite);
    }
    
    public RangedIntegerFieldEditor(String name, String labelText,
				    Composite composite, int textLimit)
    {
	super(name, labelText, composite, textLimit);
    }
    
    public void setValidRange(int min, int max)
    {
	super.setValidRange(min, max);
	minValue = min;
	maxValue = max;
    }
    
    public void setLabelName(String labelName)
    {
	this.labelName = labelName;
    }
    
    protected boolean checkState()
    {
	if (labelName == null)
	    return super.checkState();
	Text text = getTextControl();
	// With no text control the state is invalid, and no message is set.
	if (text == null)
	    return false;
	String string = text.getText();
	try
	{
	    // Integer.valueOf does not trim, so " 5" counts as unparsable. For example, with range
	    // 1..10 the text "0" gives the label, suffix 1, then "1", and the text "11" gives the
	    // label, suffix 0, then "10".
	    int value = Integer.valueOf(string).intValue();
	    if (value >= minValue && value <= maxValue)
	    {
		clearErrorMessage();
		return true;
	    }
	    if (value < minValue)
		setErrorMessage(new StringBuffer().append(labelName).append
				(encodedStrings[1]).append(minValue).append
				("").toString());
	    else
		setErrorMessage(new StringBuffer().append(labelName).append
				(encodedStrings[0]).append(maxValue).append
				("").toString());
	    showErrorMessage();
	    return false;
	}
	catch (NumberFormatException e)
	{
	    if (labelName != null)
		setErrorMessage(new StringBuffer().append(labelName).append
				(encodedStrings[2]).toString());
	    showErrorMessage();
	    return false;
	}
    }
    
    private static char[] encodeChars(String string)
    {
	char[] cs = string.toCharArray();
	// Only a one-character input is changed, by XOR with a fixed mask; any other length comes back
	// as its unchanged char array.
	if (cs.length == 1)
	    cs[0] ^= 0x66;
	return cs;
    }
    
    private static String decodeString(char[] cs)
    {
	int length = cs.length;
	for (int index = 0; index < length; index++)
	{
	    char c = cs[index];
	    // Each character is XORed with one of five masks chosen by index mod 5, modifying the
	    // array in place; the result is interned.
	    switch (index % 5)
	    {
	    case 0:
		c = (char) (c ^ 0x58);
		break;
	    case 1:
		c = (char) (c ^ 0x36);
		break;
	    case 2:
		c = (char) (c ^ 0xe);
		break;
	    case 3:
		c = (char) (c ^ 0x4e);
		break;
	    default:
		c = (char) (c ^ 0x66);
	    }
	    cs[index] = c;
	}
	return new String(cs).intern();
    }
}
