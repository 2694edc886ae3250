package com.jalvora.id_786945507204269993.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;

/**
 * TextView with the app's asset fonts. Unless setShouldResize(false) is called, the text shrinks
 * until it fits the space the view is given.
 */
public class CustomTextView extends TextView {
    private boolean shouldResize = true;
    private float wantedTextSize;

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        wantedTextSize = getTextSize();
        // The layout editor preview cannot load asset fonts.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getString(R.string.roboto)));
        }
    }

    /**
     * @param fontStyle a font name such as "Roboto-Regular": lowercased, with '-' as '_', it names
     *                  the string resource holding the asset file under fonts/
     */
    public void setFontStyle(String fontStyle) {
        String font = fontStyle.toLowerCase().replace("-", "_");
        int res = getContext().getResources().getIdentifier(font, "string", getContext().getPackageName());

        String fontFile;
        if (res != 0) {
            fontFile = getContext().getString(res);
        } else if (font.contains("bold")) {
            fontFile = getContext().getString(R.string.roboto_bold);
        } else if (font.contains("light")) {
            fontFile = getContext().getString(R.string.roboto_light);
        } else {
            fontFile = getContext().getString(R.string.roboto);
        }
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile));
    }

    /**
     * Font and size (in dp) from the app's design.
     */
    public void setFontProperties(JsonHelper.FontProperties fontProperties) {
        setFontStyle(fontProperties.getName());
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontProperties.getSize());
    }

    /**
     * @param color text colour as "#RRGGBB" or "#AARRGGBB"
     */
    public void setColor(String color) {
        setTextColor(Color.parseColor(color));
    }

    public void setShouldResize(boolean shouldResize) {
        this.shouldResize = shouldResize;
        if (!shouldResize && getTextSize() != wantedTextSize) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, wantedTextSize);
        }
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        wantedTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!shouldResize || wantedTextSize <= 0) {
            return;
        }
        // The space the parent offers: the measured width when unbounded, no height limit when unbounded.
        int width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? getMeasuredWidth()
                : MeasureSpec.getSize(widthMeasureSpec)) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Largest size, down to half the wanted one, at which the text fits.
        float size = wantedTextSize;
        float minSize = wantedTextSize / 2;
        while (size > minSize && !fits(size, width, height)) {
            size -= 1;
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private boolean fits(float size, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        CharSequence text = getText();
        if (getMaxLines() == 1) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height && layout.getLineCount() <= getMaxLines();
    }
}
