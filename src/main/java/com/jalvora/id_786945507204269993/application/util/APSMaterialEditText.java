/*
 * An EditText from the MaterialEditText library whose typeface is loaded from the app's "fonts/"
 * assets. A font name is mapped to an asset file through string resources, with Roboto variants as
 * fallbacks.
 */
package com.jalvora.id_786945507204269993.application.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.jalvora.id_786945507204269993.R;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * A wrapper class for the MaterialEditText library. This wrapper class
 * can be used to set a specific font type.
 */

public class APSMaterialEditText extends MaterialEditText {
    /**
     * The default asset file name used by init. Field initializers run after super() returns, so
     * this value is already set when the constructors call init.
     */
    private String fontStyle = "Roboto.ttf";

    public APSMaterialEditText(Context context) {
        super(context);
        init(null);
    }

    public APSMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public APSMaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The default typeface is applied only when inflated with attributes and not in the layout
     * editor. The one-argument constructor passes null, so it keeps the library's default font
     * until setFontStyle is called.
     */
    private void init(AttributeSet attrs) throws NullPointerException {
        if (attrs != null && !isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontStyle);
            setTypeface(typeface);
        }
    }

    public void setFontStyle(String fontStyle) {

        //set the font style:
        String font = fontStyle.toLowerCase().replace("-", "_");
        // Example: "Roboto-Bold" becomes "roboto_bold", and that name is looked up as a string
        // resource. getIdentifier returns 0 when no such resource exists.
        int res = getContext().getResources().getIdentifier(font, "string", getContext().getPackageName());

        if (res != 0 && res != -1) {
            this.fontStyle = getContext().getString(res);
        } else if (fontStyle.contains("bold")) {
            this.fontStyle = getContext().getString(R.string.roboto_bold);
        } else if (fontStyle.contains("light")) {
            this.fontStyle = getContext().getString(R.string.roboto_light);
        } else {
            this.fontStyle = getContext().getString(R.string.roboto);
        }

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + this.fontStyle);
        setTypeface(typeface);
    }
}
