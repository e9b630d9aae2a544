package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class TreeCheckListener2 implements Listener {

  public TreeCheckListener2() {
  }

  // updates the states of checkboxes in a tree so that parent is checked if any
  //...children are checked, and vice versa.
  public void handleEvent(Event event) {

    if ( (event.detail == SWT.CHECK) && (event.item instanceof TreeItem)) {
      checkChildren( (TreeItem) event.item);
      updateParentState( (TreeItem) event.item);
    }
  }

  public void checkChildren(TreeItem element) {
    TreeItem[] items = element.getItems();
    if (items != null)
      for (int j = 0; j < items.length; j++) {
        items[j].setChecked(element.getChecked());
        checkChildren(items[j]);
      }

  }

  //update node gray state if node has no children checked(false)
  //update node checkbox and gray state if node has all children checked(true)
  //update node checkbox and check gray state if node has some children checked
  public void updateParentState(TreeItem node) {

    TreeItem parentNode = node.getParentItem();

    if (parentNode == null) {
      node.setGrayed(false);
      return;
    }

    if (parentNode.getItems() == null) {
      node.setGrayed(false);
      return;
    }

    TreeItem[] children = parentNode.getItems();

    boolean allSelected = true;
    boolean noneSelected = true;
    for (int i = 0; i < children.length; i++) {
      if ( ! (children[i].getChecked()))
        allSelected = false;
      else
        noneSelected = false;
    }

    if (noneSelected) {
      parentNode.setChecked(false);
      parentNode.setGrayed(false);
    }
    else if (!allSelected) {
      parentNode.setChecked(true);
      parentNode.setGrayed(true);
    }
    else {
      parentNode.setChecked(true);
      parentNode.setGrayed(false);
    }

  }
}
