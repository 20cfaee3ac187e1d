package org.dalneto.android.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Fork of TouchDelegate. Expects the parent view to extend a different area than the bounds provided. If a
 * touch event is picked up in the dead zone, generate a tap event on the parent (delegate) view.
 */
public class DualLayerTouchDelegate extends TouchDelegate {


    private Rect mSlopBounds;
    private Rect mBounds;
    private  View mDelegateView;
    private boolean mDelegateTargeted;
    private int mSlop;

    /**
     * Constructor
     *
     * @param bounds        The bounds in our coordinate system that should be the dead zone
     * @param delegateView  A child View that should receive motion events.
     */
    public DualLayerTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        mBounds = bounds;

        final int touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        mSlop = touchSlop;
        mSlopBounds = new Rect(bounds);
        mSlopBounds.inset(-touchSlop, -touchSlop);
        mDelegateView = delegateView;
    }

    /**
     * Will forward touch events to the delegate view if the motion event is
     * within the specified slop bounds.
     *
     * @param event The touch event to forward
     * @return True if the event was forwarded to the delegate, false otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        boolean sendToDelegate = false;
        boolean hit = true;
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // We are not within the dead zone, ignore the event
                if (!mBounds.contains(x, y)) {
                    break;
                } else {
                    // While touching a dead zone, delegate all touch events to our delegate
                    mDelegateTargeted = true;
                    sendToDelegate = true;
                    break;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // If we were touching prior to this, then capture the area (via mSlopBounds) to receive my event
                sendToDelegate = mDelegateTargeted;
                if (sendToDelegate) {
                    Rect slopBounds = mSlopBounds;
                    if (!slopBounds.contains(x, y)) {
                        hit = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = mDelegateTargeted;
                mDelegateTargeted = false;
                break;
        }

        if (sendToDelegate) {
            final View delegateView = mDelegateView;

            if (hit) {
                // Offset event coordinates to be in the delegate view's coordinate system,
                // then forward that event to the delegate view
                event.setLocation(delegateView.getWidth() / 2, delegateView.getHeight() / 2);
            } else {
                // Offset event coordinates to be outside the target view
                event.setLocation(-(mSlop * 2), -(mSlop * 2));
            }
            handled = delegateView.dispatchTouchEvent(event);
        }
        // After processing the final up touch event, reset our state
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mDelegateTargeted = false;
        }
        return handled;
    }
}
