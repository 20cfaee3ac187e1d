/*
 * Receives the navigation item that was chosen.
 */
package org.dalneto.android.callbacks;

import org.dalneto.android.models.WnycNavItem;

public interface NavigationItemSelectedCallback {
    void onItemSelected(WnycNavItem item);
}
