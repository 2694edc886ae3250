/*
 * A TextView that, outside the layout editor, swaps its typeface for one loaded from the bundled
 * ionicons.ttf asset; all three constructors funnel into init, which ignores its attrs argument.
 */
package com.jalvora.id_786945507204269993.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IonIconsTextView extends TextView {

    public IonIconsTextView(Context context) {
        super(context);
        // Skipped in the layout editor, so the preview keeps the default typeface and never reads
        // the asset.
        if (!isInEditMode())
            init(null);
    }

    public IonIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init(attrs);
    }

    public IonIconsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            init(attrs);
    }

    private void init(AttributeSet attrs) {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "ionicons.ttf");
        if (myTypeface != null) {
            setTypeface(myTypeface);
        }
    }


}
