/*
 * Lets a caller stop children from getting touches by calling setChildClickable(false). While the
 * flag is false, onInterceptTouchEvent claims every event, so no child ever receives it, and
 * onTouchEvent then consumes it, so it is not passed up to parents either. setChildClickable(true)
 * restores normal delivery.
 */
package com.sdk.douyou.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can keep touches from its children, e.g. while a request runs.
 */
public class ChildClickableLinearLayout extends LinearLayout {

    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is false the superclass is never consulted, and the gesture is intercepted
        // from its very first event.
        return !childClickable || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !childClickable || super.onTouchEvent(event);
    }
}
