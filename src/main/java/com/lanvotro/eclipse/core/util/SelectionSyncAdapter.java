/*
 * On each selection of the owner's button, passes the previous and current checked state to
 * updateState. It then stores the current state as the owner's last value, so the next event sees
 * the right previous state.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionSyncAdapter extends SelectionAdapter {
    private final ShellOwner owner;

    SelectionSyncAdapter(ShellOwner owner) {
        this.owner = owner;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        boolean selection = ShellOwner.getButtonOf(this.owner).getSelection();
        this.owner.updateState(ShellOwner.getLastValue(this.owner), selection);
        ShellOwner.setLastValue(this.owner, selection);
    }

}
