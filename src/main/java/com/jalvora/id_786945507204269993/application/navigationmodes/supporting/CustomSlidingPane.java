package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * The sliding menu's pane layout: the menu is the first child, the module content the second.
 */
public class CustomSlidingPane extends SlidingPaneLayout {

    public CustomSlidingPane(Context context) {
        super(context);
    }

    public CustomSlidingPane(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSlidingPane(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
