/*
 * Dispatches selection events for a ListFieldEditor. The add button adds an item, the remove
 * button removes one through a static helper, and a selection in the editor's list refreshes the
 * button states. Events from any other widget are ignored.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

/**
 * Defines the actions that should be performed when one of the buttons is
 * selected.
 */
class DialogSelectionAdapter extends SelectionAdapter {
  private final ListFieldEditor owner;

  DialogSelectionAdapter(ListFieldEditor owner) {
    this.owner = owner;
  }

  public void widgetSelected(SelectionEvent event) {
    Widget widget = event.widget;
    if (widget == ListFieldEditor.getAddButtonOf(owner)) {
      owner.addItem();
    } else if (widget == ListFieldEditor.getRemoveButtonOf(owner)) {
      ListFieldEditor.runRemoveItem(owner);
    } else if (widget == owner.list) {
      owner.updateButtons();
    }
  }
}
