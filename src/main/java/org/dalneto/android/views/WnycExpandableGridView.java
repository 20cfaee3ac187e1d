/*
 * A GridView that, when marked expanded, measures itself at the full height of all its rows
 * instead of the height its parent offers. It also stores that height in its layout params.
 * Callers toggle the flag and rely on the next measure pass to apply it.
 */
package org.dalneto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WnycExpandableGridView extends GridView {

    /**
     * False by default, so the grid measures exactly like a plain GridView until setExpanded(true)
     * is called.
     */
    private boolean expanded = false;

    public WnycExpandableGridView(Context context) {
        super(context);
    }

    public WnycExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WnycExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Writing the measured height into the layout params pins it for later layout passes.
            // This needs non-null params, which means the view must already be attached to a
            // parent.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        // Does not request a layout, so the change takes effect only on the next measure pass.
        this.expanded = expanded;
    }
}
