package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Widget;

/**
 * Owner of a cached input widget, told by its listeners of key presses, focus
 * changes and the widget's disposal.
 */
abstract class CachedWidgetOwner {
    /** The cached widget; <code>null</code> once disposed. */
    Widget widget;

    /** Recomputes whether the owner's current value is valid. */
    abstract void refreshValidState();

    /** Takes the widget's current value as the owner's value. */
    abstract void updateValue();

    static void onFocusLost(CachedWidgetOwner owner) {
        owner.refreshValidState();
    }

    static void handleKeyPress(CachedWidgetOwner owner) {
        owner.refreshValidState();
    }
}
