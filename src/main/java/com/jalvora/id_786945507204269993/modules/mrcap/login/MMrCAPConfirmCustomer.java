/*
 * Shows a two-part welcome screen. The first part invites existing customers to continue to
 * registration; the second lets others go straight to the app menu, which records the skip in
 * shared preferences and restarts the task at the grid menu. The whole view is built in code on
 * the first onCreateView and kept through setRetainInstance. On later calls the retained scroll
 * view is detached from its old parent and returned again. A single click listener tells the two
 * buttons apart by the Integer tags set on them, and every font and colour comes from the design
 * content fetched in onCreate.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppGridMenu;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.ScreenSize;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;

public class MMrCAPConfirmCustomer extends MainFragment {

    /**
     * Fetched from MainFragment in onCreate; onCreateView reads its content on every call,
     * including when the view is reused.
     */
    JsonHelper.DesignHelper jsonHelper;
    /**
     * Null means the view has not been built yet; once built, the retained fragment keeps it
     * across activity recreation.
     */
    ScrollView scrollView;

    /**
     * Both buttons share this listener, and each must carry an Integer tag, because the unboxing
     * cast fails on a missing or non-Integer tag.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag = (Integer) view.getTag();
            switch(tag) {
                // Tag 911 is set on the continue button for existing customers.
                case 911:
                    MMrCapRegister fragment = MMrCapRegister.newInstance();
                    // Opens the registration screen through the container switch inherited from
                    // MainFragment.
                    switchFragmentInContainer(fragment, "invalid", true);
                    break;
                case 112:
                    // Writes the skip flag to the private "jalvora" preferences file; apply()
                    // saves it asynchronously, before the new activity starts.
                    SharedPreferences prefs = getActivity().getSharedPreferences("jalvora", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("mrcap_has_skipped_login", true);
                    prefsEditor.apply();
                    Intent intent = new Intent(getActivity(), MainViewAppGridMenu.class);
                    // NEW_TASK together with CLEAR_TASK discards the current task, so Back from
                    // the grid menu cannot return to this login flow.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
            }
        }
    };

    public static MMrCAPConfirmCustomer newInstance() {
        return new MMrCAPConfirmCustomer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonHelper = super.getLayoutHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JsonHelper.Content content = jsonHelper.getContent();

        ScreenSize screenSize = Units.getScreenSize(getActivity());
        int padding;
        int buttonHeight;
        int buttonWidth;
        int viewMargin;
        // Padding is one fifteenth of the screen width in pixels; a 1080px-wide screen gets 72px
        // on every side.
        padding = screenSize.getX() / 15;
        buttonHeight = Units.dpToPx(getActivity(), 55);
        // The width is converted to dp to compare it with the 680dp cap. At density 3, a 1080px
        // screen is 360dp, so its buttons are full width. At density 2, a 1600px screen is 800dp,
        // so its buttons are fixed at 680dp, which is 1360px.
        int realScreenWidth = Units.pxToDp(getActivity(), screenSize.getX());
        if (realScreenWidth > 680) {
            buttonWidth = Units.dpToPx(getActivity(), 680);
        } else {
            buttonWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        viewMargin = Units.dpToPx(getActivity(), 10);

        if (scrollView == null) {

            // Retaining the instance keeps scrollView alive through configuration changes, so this
            // branch runs only once per fragment.
            this.setRetainInstance(true);
            scrollView = new ScrollView(getActivity());
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Filling the viewport stretches the container to the scroll view's height even when
            // the content is short.
            scrollView.setFillViewport(true);
            scrollView.setForegroundGravity(Gravity.CENTER_HORIZONTAL);
            scrollView.setBackgroundColor(Color.parseColor(content.getColors().getForeground()));

            LinearLayout linearLayoutContainer = new LinearLayout(getActivity());
            linearLayoutContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayoutContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
            linearLayoutContainer.setBackgroundColor(Color.parseColor(content.getColors().getForeground()));
            linearLayoutContainer.setPadding(padding, padding, padding, padding);

            // This one LayoutParams object is shared by the header and body text views, so any
            // change to it affects all of them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(viewMargin, viewMargin, viewMargin, viewMargin);

            CustomTextView textViewHeaderText = new CustomTextView(getActivity());
            textViewHeaderText.setLayoutParams(params);
            textViewHeaderText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            textViewHeaderText.setFontStyle(content.getFonts().getTitle().getName());
            textViewHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content.getFonts().getTitle().getSize());
            textViewHeaderText.setTextColor(Color.parseColor(content.getColors().getTitle()));
            textViewHeaderText.setText(getString(R.string.mrcap_exclusive_honored_customers));

            CustomTextView textViewFirstBread = new CustomTextView(getActivity());
            textViewFirstBread.setLayoutParams(params);
            textViewFirstBread.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            textViewFirstBread.setFontStyle(content.getFonts().getText().getName());
            textViewFirstBread.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content.getFonts().getText().getSize());
            textViewFirstBread.setTextColor(Color.parseColor(content.getColors().getText()));
            textViewFirstBread.setText(getString(R.string.mrcap_login_info));

            // Both buttons share these params, giving them the same size and vertical margins.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            buttonParams.setMargins(0, viewMargin, 0, viewMargin);
            CustomTextView textViewButtonCustomer = new CustomTextView(getActivity());
            textViewButtonCustomer.setLayoutParams(buttonParams);
            textViewButtonCustomer.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            textViewButtonCustomer.setFontStyle(content.getFonts().getButton().getName());
            textViewButtonCustomer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content.getFonts().getButton().getSize());
            textViewButtonCustomer.setBackgroundColor(Color.parseColor(content.getColors().getButtonBackground()));
            textViewButtonCustomer.setTextColor(Color.parseColor(content.getColors().getButtonText()));
            textViewButtonCustomer.setText(getString(R.string.mrcap_info_continue).toUpperCase());

            CustomTextView textViewSecondHeader = new CustomTextView(getActivity());
            textViewSecondHeader.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            textViewSecondHeader.setLayoutParams(params);
            textViewSecondHeader.setFontStyle(content.getFonts().getTitle().getName());
            textViewSecondHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content.getFonts().getTitle().getSize());
            textViewSecondHeader.setTextColor(Color.parseColor(content.getColors().getTitle()));
            textViewSecondHeader.setText(getString(R.string.mrcap_not_yet_customer));

            CustomTextView textViewSecondBread = new CustomTextView(getActivity());
            textViewSecondBread.setLayoutParams(params);
            textViewSecondBread.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            textViewSecondBread.setText(getString(R.string.mrcap_login_second_bread));
            textViewSecondBread.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content.getFonts().getText().getSize());
            textViewSecondBread.setTextColor(Color.parseColor(content.getColors().getText()));

            CustomTextView textViewButtonNotCustomer = new CustomTextView(getActivity());
            textViewButtonNotCustomer.setLayoutParams(buttonParams);
            textViewButtonNotCustomer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textViewButtonNotCustomer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content.getFonts().getButton().getSize());
            textViewButtonNotCustomer.setFontStyle(content.getFonts().getButton().getName());
            textViewButtonNotCustomer.setBackgroundColor(Color.parseColor(content.getColors().getButtonBackground()));
            textViewButtonNotCustomer.setTextColor(Color.parseColor(content.getColors().getButtonText()));
            textViewButtonNotCustomer.setText(getString(R.string.mrcap_button_menu).toUpperCase());

            // The order of the addView calls sets the top-to-bottom order on screen.
            scrollView.addView(linearLayoutContainer);
            linearLayoutContainer.addView(textViewHeaderText);
            linearLayoutContainer.addView(textViewFirstBread);
            linearLayoutContainer.addView(textViewButtonCustomer);
            linearLayoutContainer.addView(textViewSecondHeader);
            linearLayoutContainer.addView(textViewSecondBread);
            linearLayoutContainer.addView(textViewButtonNotCustomer);

            // These tag values must match the cases in onClickListener's switch; a button with any
            // other value does nothing when clicked.
            textViewButtonCustomer.setTag(911);
            textViewButtonNotCustomer.setTag(112);

            textViewButtonCustomer.setOnClickListener(onClickListener);
            textViewButtonNotCustomer.setOnClickListener(onClickListener);

        } else {
            /* detach the retained view from its previous parent before reuse */
            ViewGroup vg = (ViewGroup) (scrollView.getParent());
            // A view that still has a parent cannot be added to the new container; doing so throws
            // IllegalStateException.
            if(vg != null) {
                vg.removeView(scrollView);
            }
        }
        // The superclass runs its own onCreateView, but its returned view is ignored in favour of
        // the retained scroll view.
        super.onCreateView(inflater, container, savedInstanceState);
        return scrollView;
    }

    @Override
    public void onRedrawView(APSModuleClasses module) {
    }


}
