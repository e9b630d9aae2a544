/*
 * Keeps check boxes in an SWT tree consistent when the user toggles an item. The new checked state
 * is copied to every descendant, then the item and each ancestor up to the root is recomputed from
 * its leaves. A node becomes unchecked, checked, or checked and grayed. `setCheckedRecursive` and
 * `clearGrayed` are public and can be called on their own.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class TreeCheckListener implements Listener {
    public void handleEvent(Event event) {
        // Only a check-box toggle carries `SWT.CHECK` as detail; other selection events are
        // ignored.
        if (event.detail != SWT.CHECK) {
            return;
        }
        if (event.item instanceof TreeItem) {
            TreeItem ti = (TreeItem) event.item;
            // Descendants are set before ancestors are recomputed, so the recomputation sees the
            // new leaf states.
            setCheckedRecursive(ti, ti.getChecked());
            updateAncestors(ti);
        }
    }
    
    /**
     * Sets only the descendants, not the item itself, and leaves their grayed flags as they were.
     */
    public void setCheckedRecursive(TreeItem item, boolean checked) {
        TreeItem[] children = item.getItems();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].setChecked(checked);
                setCheckedRecursive(children[i], checked);
            }
        }
    }

    /**
     * Only leaves decide the result; a leaf counts only if it is checked and not grayed. A parent
     * with leaves A checked and B unchecked gives false, whatever the parent's own flags are.
     */
    private boolean isAllChecked(TreeItem item) {
        TreeItem[] children = item.getItems();
        if (children == null || children.length == 0) {
            return item.getChecked() && !item.getGrayed();
        }
        for (int i = 0; i < children.length; i++) {
            if (!isAllChecked(children[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the grayed flag on every item in each given subtree; a null array ends that branch.
     */
    public void clearGrayed(TreeItem[] items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            items[i].setGrayed(false);
            clearGrayed(items[i].getItems());
        }
    }

    /**
     * Only the checked flag is read, so a checked but grayed leaf counts as not unchecked.
     */
    private boolean isAllUnchecked(TreeItem item) {
        TreeItem[] children = item.getItems();
        if (children == null || children.length == 0) {
            return !item.getChecked();
        }
        for (int i = 0; i < children.length; i++) {
            if (!isAllUnchecked(children[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each check scans the whole subtree. With leaves checked and unchecked, neither check holds,
     * so the item becomes checked and grayed. All leaves checked gives checked and not grayed.
     */
    private void updateState(TreeItem item) {
        boolean allChecked = isAllChecked(item);
        if (isAllUnchecked(item)) {
            item.setChecked(false);
            item.setGrayed(false);
        } else if (!allChecked) {
            item.setChecked(true);
            item.setGrayed(true);
        } else {
            item.setChecked(true);
            item.setGrayed(false);
        }
    }

    /**
     * Starts with the item itself, so a checked leaf becomes checked and not grayed, then climbs
     * parent by parent to the root, rescanning each ancestor's subtree.
     */
    public void updateAncestors(TreeItem item) {
        updateState(item);
        if (item.getParentItem() != null) {
            updateAncestors(item.getParentItem());
        }
    }
}
