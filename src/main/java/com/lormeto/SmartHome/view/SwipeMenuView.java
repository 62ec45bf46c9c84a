/*
 * A row that reveals a menu by swiping. onMeasure gives the first child the full width and sums
 * the other visible children's widths into menuWidth. onLayout places those other children side by
 * side just past the right edge for a left swipe, or just left of 0 otherwise. A horizontal drag
 * is intercepted and scrolls the view by up to menuWidth. On release it snaps fully open or
 * closed.
 */
package com.lormeto.SmartHome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Row whose first child fills the width; the other children are a menu that a horizontal swipe reveals. */
public class SwipeMenuView extends ViewGroup {
    private boolean leftSwipe = true;
    private float downX;
    private int menuWidth;

    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuView setIos(boolean ios) {
        return this;
    }

    public SwipeMenuView setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        return this;
    }

    public void quickClose() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The row is as tall as its tallest visible child.
        int w = MeasureSpec.getSize(widthSpec), h = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            // The menu children are measured with the parent's own width spec, so they take their
            // natural width.
            measureChild(c, i == 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : widthSpec, heightSpec);
            if (i > 0) menuWidth += c.getMeasuredWidth();
            h = Math.max(h, c.getMeasuredHeight());
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For a right swipe the menu children start at -menuWidth, so they end exactly at the
        // content's left edge.
        int x = leftSwipe ? 0 : -menuWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            int left = i == 0 ? 0 : x;
            c.layout(left, 0, left + c.getMeasuredWidth(), c.getMeasuredHeight());
            // Left swipe with content 300 and menus of 80 and 60: the menus go at 300 and 380.
            // Right swipe: they go at -140 and -60.
            if (i == 0) x = leftSwipe ? c.getMeasuredWidth() : -menuWidth;
            else x += c.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        // Only a move more than 20 px from the down point is taken from the children, so taps
        // still reach them.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // dx is positive when the finger moves in the direction that reveals the menu.
        float dx = downX - ev.getX();
        if (!leftSwipe) dx = -dx;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The scroll is clamped to 0 to menuWidth, then given the sign the side needs.
                scrollTo((int) ((leftSwipe ? 1 : -1) * Math.max(0, Math.min(menuWidth, dx))), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With menuWidth 140 the threshold is 70: a 80 px swipe opens fully and a 60 px
                // swipe closes.
                scrollTo(dx > menuWidth / 2 ? (leftSwipe ? menuWidth : -menuWidth) : 0, 0);
                return true;
        }
        return true;
    }
}
