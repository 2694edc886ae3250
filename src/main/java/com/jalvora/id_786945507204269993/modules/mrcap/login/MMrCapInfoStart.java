/*
 * Builds the opening page of the login flow in code. It also supplies the page, text and button
 * builders that other screens of this package reuse. The page is built once: a scroll view holding
 * a centred vertical column, whose continue button swaps in the customer confirmation fragment.
 * The design is fetched in onCreate, and onCreateView depends on that order.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;

/**
 * First screen of the login flow: what the customer area offers, and a button on to the
 * customer question (MMrCAPConfirmCustomer).
 */
public class MMrCapInfoStart extends MainFragment {

    JsonHelper.DesignHelper jsonHelper;
    ScrollView scrollView;

    public static MMrCapInfoStart newInstance() {
        return new MMrCapInfoStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so onCreateView can use it. It is not read again, so the page keeps the design
        // from when the fragment was created.
        jsonHelper = super.getLayoutHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (scrollView == null) {
            // The retained instance keeps scrollView across configuration changes, so the else
            // branch reuses the built page instead of building it again.
            setRetainInstance(true);
            JsonHelper.Content content = jsonHelper.getContent();
            LinearLayout linearLayout = createPage(getActivity(), content);
            // createPage returns the inner column; its parent is the scroll view that becomes this
            // fragment's view.
            scrollView = (ScrollView) linearLayout.getParent();
            linearLayout.addView(createText(getActivity(), content.getFonts().getTitle(), content.getColors().getTitle(), getString(R.string.mrcap_info_start_title)));
            linearLayout.addView(createText(getActivity(), content.getFonts().getText(), content.getColors().getText(), getString(R.string.mrcap_info_start_text)));
            linearLayout.addView(createButton(getActivity(), content, getString(R.string.mrcap_info_continue), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves on to the customer question.
                    switchFragmentInContainer(MMrCAPConfirmCustomer.newInstance(), "confirm", true);
                }
            }));
        } else {
            // The retained view may still sit in the container of an earlier view hierarchy, so it
            // must be detached before it is returned again.
            ViewGroup vg = (ViewGroup) scrollView.getParent();
            if (vg != null) {
                vg.removeView(scrollView);
            }
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return scrollView;
    }

    /**
     * Left empty because the page takes its design once in onCreateView and needs no redraw.
     */
    @Override
    public void onRedrawView(APSModuleClasses module) {
    }

    /**
     * A scrolling page in the foreground colour; returns its vertical content layout.
     */
    static LinearLayout createPage(Context context, JsonHelper.Content content) {
        // fillViewport stretches the column to at least the visible height, so short pages still
        // fill the background.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(Color.parseColor(content.getColors().getForeground()));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The padding is a fifteenth of the screen size's X value, e.g. 1080 gives 72 px on every
        // side.
        int padding = Units.getScreenSize(context).getX() / 15;
        linearLayout.setPadding(padding, padding, padding, padding);
        scrollView.addView(linearLayout);
        return linearLayout;
    }

    static CustomTextView createText(Context context, JsonHelper.FontProperties font, String color, String text) {
        CustomTextView textView = new CustomTextView(context);
        // Full width with 10 dp margins on every side, and the text centred within it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = Units.dpToPx(context, 10);
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setFontStyle(font.getName());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
        textView.setTextColor(Color.parseColor(color));
        textView.setText(text);
        return textView;
    }

    static CustomTextView createButton(Context context, JsonHelper.Content content, String text, View.OnClickListener listener) {
        // Reuses createText with the button font and colours, and upper-cases the label.
        CustomTextView button = createText(context, content.getFonts().getButton(), content.getColors().getButtonText(), text.toUpperCase());
        // Replaces the wrap-content height from createText with a fixed 55 dp, so the label is
        // centred in a taller bar.
        button.getLayoutParams().height = Units.dpToPx(context, 55);
        button.setBackgroundColor(Color.parseColor(content.getColors().getButtonBackground()));
        button.setOnClickListener(listener);
        return button;
    }
}
