/*
 * An AppBarLayout behaviour whose scrolling can be switched off. While shouldScroll is false, it
 * refuses nested scrolls from the content and ignores drags on the bar itself; setScrollBehavior
 * toggles this at run time.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomAppBarLayoutBehavior extends AppBarLayout.Behavior {
    /**
     * False by default, so the bar stays fixed until setScrollBehavior(true) is called.
     */
    private boolean shouldScroll = false;
    public CustomAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return this.shouldScroll;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout abl, MotionEvent ev) {
        if (shouldScroll) {
            return super.onTouchEvent(parent, abl, ev);
        } else {
            return false;
        }
    }

    public void setScrollBehavior(boolean shouldScroll) {
        this.shouldScroll = shouldScroll;
    }

}
