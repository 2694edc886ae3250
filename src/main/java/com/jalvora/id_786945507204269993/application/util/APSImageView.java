/*
 * An ImageView that reports its visibility changes to one optional listener. The framework calls
 * onVisibilityChanged when this view or one of its ancestors changes visibility, and the listener
 * receives that value.
 */
package com.jalvora.id_786945507204269993.application.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class APSImageView extends ImageView {
    private OnVisibilityChangedListener onVisibilityChangedListener;

    public APSImageView(Context context) {
        super(context);
    }

    public APSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument ImageView constructor exists only from API 21 (Lollipop), hence the
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APSImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The super call runs first. The listener gets the visibility of changedView, which may be an
     * ancestor rather than this view.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if(onVisibilityChangedListener != null) {
            this.onVisibilityChangedListener.visibilityChanged(visibility);
        }
    }

    /**
     * Passing null removes the listener, and later changes are then not reported.
     */
    public void setOnVisibilityChangedListener(OnVisibilityChangedListener onVisibilityChangedListener) {
        this.onVisibilityChangedListener = onVisibilityChangedListener;
    }

    public interface OnVisibilityChangedListener {
        void visibilityChanged(int visibility);
    }
}
