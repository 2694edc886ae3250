package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the swipe tabs that tells its listener when it is attached to the window and when
 * it has laid out its pages for the first time.
 */
public class ViewPagerSwipeTabs extends ViewPager {

    private OnAttachedToWindowListener onAttachedToWindowListener;
    private boolean didFirstLayout = false;

    public interface OnAttachedToWindowListener {
        void onAttached();

        void onFirstLayout();
    }

    public ViewPagerSwipeTabs(Context context) {
        super(context);
    }

    public ViewPagerSwipeTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAttachedToWindowListener(OnAttachedToWindowListener onAttachedToWindowListener) {
        this.onAttachedToWindowListener = onAttachedToWindowListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onAttachedToWindowListener != null) {
            onAttachedToWindowListener.onAttached();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!didFirstLayout && onAttachedToWindowListener != null) {
            didFirstLayout = true;
            onAttachedToWindowListener.onFirstLayout();
        }
    }
}
