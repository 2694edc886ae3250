package com.jalvora.id_786945507204269993.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * A card that inflates its own layout. The title and a progress wheel share the space, and
 * showSpinner and hideSpinner swap which one is visible.
 */
public class APSButtonWithSpinner extends CardView {

    private CardView root;
    private ProgressWheel progressWheel;
    private CustomTextView tvTitle;


    public APSButtonWithSpinner (Context context) {

        super(context);
        init();

    }

    public APSButtonWithSpinner (Context context, AttributeSet attrs) {

        super(context, attrs);
        init();

    }

    public APSButtonWithSpinner (Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init();

    }

    /**
     * Every constructor calls this. The layout must contain all three ids, or later calls fail on
     * null views.
     */
    private void init () {

        //inflate layout from xml file into this view

        inflate(getContext(), R.layout.view_button_with_spinner, this);

        //get references

        progressWheel = findViewById(R.id.viewButtonSpinnerSpinner);
        tvTitle = findViewById(R.id.viewButtonSpinnerTextViewTitle);
        root = findViewById(R.id.viewButtonSpinnerRoot);

    }

    /**
     *
     * @return return title CustomTextView
     */

    public CustomTextView getTitleView () {

        return tvTitle;

    }

    /**
     * set spinner view visibility hidden and title visible
     */

    public void hideSpinner () {

        // INVISIBLE rather than GONE keeps the button's size unchanged while toggling.
        progressWheel.setVisibility(INVISIBLE);
        tvTitle.setVisibility(VISIBLE);

    }

    /**
     *
     * @return true if the spinner is visible
     */

    public boolean isCurrentlySpinning () {

        return progressWheel.getVisibility() == VISIBLE;

    }

    /**
     * set background color
     *
     * @param color integer color for background
     */

    @Override
    public void setBackgroundColor(int color) {

        // Colours the inner root card, not this card's own background.
        root.setCardBackgroundColor(color);

    }

    /**
     * set background color
     *
     * @param color String in hex value for background
     */

    public void setBackgroundColor (String color) {

        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // otherwise.
        root.setCardBackgroundColor(Color.parseColor(color));

    }

    /**
     * set color for text and background as well as spinner
     *
     * @param colors Colors for button
     */

    public void setColor (JsonHelper.Colors colors) {

        tvTitle.setTextColor(Color.parseColor(colors.getButtonText()));
        root.setCardBackgroundColor(Color.parseColor(colors.getButtonBackground()));
        // The spinner reuses the text colour so it reads on the same background.
        setSpinnerColor(colors.getButtonText());

    }

    /**
     * set font properties
     *
     * @param fontProperties FontProperties to set
     */

    public void setFontProperties (JsonHelper.FontProperties fontProperties) {

        tvTitle.setFontStyle(fontProperties.getName());
        // The size is interpreted in dp.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  fontProperties.getSize());

    }

    /**
     * set spinner color
     *
     * @param color Integer
     */

    public void setSpinnerColor (@ColorInt int color) {

        // This also starts the wheel spinning, but its visibility is left unchanged.
        progressWheel.spin();
        progressWheel.setBarColor(color);

    }

    /**
     * set spinner color
     *
     * @param color color as hex String
     */

    public void setSpinnerColor (String color) {

        setSpinnerColor(Color.parseColor(color));

    }

    /**
     * set spinner view visibility visible and title hidden
     */

    public void showSpinner () {

        progressWheel.setVisibility(VISIBLE);
        tvTitle.setVisibility(INVISIBLE);

    }

}
