/*
 * Handles a selection in a ComboFieldEditor's drop-down. The combo's text is mapped to a value
 * through the editor and stored, and the editor is marked as no longer showing its default. A
 * value-changed event carrying the old and new values is then fired under the fixed property name
 * held in encodedString.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Defines the actions that should be performed when the drop down is selected.
 */
class TextSelectionAdapter extends SelectionAdapter {
  private static String encodedString = decodeString(decodeChars(""));

  private final ComboFieldEditor owner;

  TextSelectionAdapter(ComboFieldEditor owner) {
    this.owner = owner;
  }

  public void widgetSelected(SelectionEvent event) {
    // The previous value must be read before setValueOf, so that the event can report both the old
    // and the new value.
    Object prevValue = ComboFieldEditor.getValueOf(owner);
    String text = ComboFieldEditor.getComboOf(owner).getText();
    ComboFieldEditor.setValueOf(owner, owner.getValueFor(text));
    ComboFieldEditor.setPresentsDefaultOf(owner, false);
    ComboFieldEditor.fireValueChangedOf(owner, encodedString, prevValue, ComboFieldEditor.getValueOf(owner));
  }

  /**
   * Only a one-character input has its char XORed with 20 before decodeString.
   */
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 20;

    return chars;
  }

  /**
   * XORs each char with one of five keys, chosen by the index modulo 5, and interns the result.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++)
      chars[i] ^= i % 5 == 0 ? 64 : i % 5 == 1 ? 79 : i % 5 == 2 ? 114 : i % 5 == 3 ? 49 : 20;

    return new String(chars).intern();
  }
}
