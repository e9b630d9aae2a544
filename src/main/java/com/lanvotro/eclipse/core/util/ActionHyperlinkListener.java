/*
 * Runs the owning hyperlink's action each time the link is activated, using that hyperlink's
 * package-visible action field.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

class ActionHyperlinkListener extends HyperlinkAdapter {
    private final ActionHyperlink owner;

    ActionHyperlinkListener(ActionHyperlink owner) {
        this.owner = owner;
    }

    public void linkActivated(HyperlinkEvent event) {
        owner.action.run();
    }
}
