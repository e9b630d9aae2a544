/*
 * When a menu is shown, scans its items for actions of one particular class name and runs them
 * through ReflectionHelper. Cascade items whose data is a MenuManager with an id starting with
 * menuIdPrefixes[0] have their action contribution items checked, one level deep only. Items whose
 * own data is an ActionContributionItem are checked directly.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class MenuShownAdapter extends MenuAdapter {
    /**
     * Built once at class load from toXorChars then xorToString. Entry 0 is matched as an id
     * prefix, and entry 1 is compared for equality with an action's class name.
     */
    private static String[] menuIdPrefixes = {xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    MenuShownAdapter() {
    }

    private void runIfCustom(ActionContributionItem item) {
        if (menuIdPrefixes[1].equals(item.getAction().getClass().getName())) {
            ReflectionHelper.runAction(item.getAction());
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.MenuListener#menuShown(org.eclipse.swt.events.MenuEvent)
     */
    public void menuShown(MenuEvent e) {
        MenuItem[] items = ((Menu) e.getSource()).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getStyle() == SWT.CASCADE && items[i].getData() instanceof MenuManager) {
                MenuManager menuManager = (MenuManager) items[i].getData();
                // The null check guards startsWith, since a MenuManager may have no id.
                if (menuManager.getId() != null && menuManager.getId().startsWith(menuIdPrefixes[0])) {
                    IContributionItem[] menuItems = menuManager.getItems();
                    for (int j = 0; j < menuItems.length; j++) {
                        if (menuItems[j] instanceof ActionContributionItem) {
                            runIfCustom((ActionContributionItem) menuItems[j]);
                        }
                    }
                }
            }
            if (items[i].getData() instanceof ActionContributionItem) {
                runIfCustom((ActionContributionItem) items[i].getData());
            }
        }
    }

    /**
     * A one-character input gets an XOR with 24 here before xorToString applies its positional
     * keys.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) { // a single char gets an extra xor
            chars[0] ^= 24;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int sz = chars.length;
        char cs[] = chars;
        for (int i = 0; i < sz; i++) {
            // The key depends on the position mod 5. For example, position 7 gives 7 % 5 = 2, so
            // that char is XORed with 96. The array is changed in place, and the interned result
            // lets equal strings share one instance.
            cs[i] ^= i % 5 == 0 ? 109 : i % 5 == 1 ? 5 : i % 5 == 2 ? 96 : i % 5 == 3 ? 5 : 24;
        }
        return new String(cs).intern();
    }
}
