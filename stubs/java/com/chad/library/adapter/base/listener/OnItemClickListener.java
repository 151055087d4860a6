// Small replacement for BaseRecyclerViewAdapterHelper's item click listener: a tap on a row of the
// RecyclerView it is added to calls SimpleOnItemClick with that row's adapter position (a tap on a
// clickable view inside the row is left to that view).
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;

    public abstract void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (detector == null) {
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && !hitsClickable(child, e.getX() - child.getLeft(), e.getY() - child.getTop())) {
                        int position = rv.getChildAdapterPosition(child);
                        if (position != RecyclerView.NO_POSITION) {
                            SimpleOnItemClick((BaseQuickAdapter) rv.getAdapter(), child, position);
                        }
                    }
                    return true;
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    /** A tap on a clickable view inside the row (a button) is that view's, not the row's. */
    private static boolean hitsClickable(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View c = group.getChildAt(i);
                if (c.getVisibility() == View.VISIBLE && x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()
                        && (c.isClickable() || hitsClickable(c, x - c.getLeft(), y - c.getTop()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
