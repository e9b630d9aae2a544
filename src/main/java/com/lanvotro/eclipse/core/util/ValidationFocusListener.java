/*
 * Links focus changes to a CachedWidgetOwner: gaining focus refreshes its valid state, and losing
 * focus stores the current value and then runs the owner's static focus-lost hook.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ValidationFocusListener extends FocusAdapter
{
    private final CachedWidgetOwner owner;
    
    ValidationFocusListener(CachedWidgetOwner editor) 
    {
        this.owner = editor;
    }
    
    public void focusGained(FocusEvent e)
    {
        owner.refreshValidState();
    }
    
    public void focusLost(FocusEvent e)
    {
        // The value is updated first, so the focus-lost hook sees the new value.
        owner.updateValue();
        CachedWidgetOwner.onFocusLost(owner);
    }
}
