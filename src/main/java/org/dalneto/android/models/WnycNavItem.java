/*
 * Navigation menu entries, each tied to a string resource for its displayed label. Labels are
 * resolved through a Context and can be mapped back to the entry.
 */
package org.dalneto.android.models;

import android.content.Context;

import org.dalneto.android.R;

public enum WnycNavItem {
    HOME(R.string.nav_item_home),
    SAVED(R.string.nav_item_saved),
    HISTORY(R.string.nav_item_history),
    NEWS(R.string.nav_item_news),
    SETTINGS(R.string.nav_item_settings),
    DONATE(R.string.nav_item_donate),
    FEEDBACK(R.string.nav_item_feedback),
    ;

    private final int uiNameResId;

    WnycNavItem(int resId) {
        uiNameResId = resId;
    }

    public String getUiName(Context context) {
        // A non-positive resource id gives null rather than a resource lookup.
        return uiNameResId <= 0 ? null : context.getResources().getString(uiNameResId);
    }

    /**
     * Linear search over all entries comparing resolved labels, so the result depends on the
     * Context's locale. Returns null if nothing matches.
     */
    public static WnycNavItem fromUiName(Context context, String uiName) {
        for (WnycNavItem navItem : WnycNavItem.values()) {
            String curItemName =  navItem.getUiName(context);
            if (curItemName != null && curItemName.equals(uiName)) {
                return navItem;
            }
        }
        return null;
    }
}
