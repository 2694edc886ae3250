/*
 * Collects an email address and asks the social API to start a password change for it.
 * `onClickDone`, triggered by the button or the keyboard's Done action, validates the address and
 * sends a PUT with `{"email": ...}`. It shows a spinner until `onRestRequestCallback` receives the
 * reply under request code 5566331. An HTTP 200 reply, or a tap on the "already have a code" link,
 * moves on to `SocialResetPasswordFragment`. Styling comes from the layout helper and is applied
 * in `updateUI`, both when the view is first built and on every redraw.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSMaterialEditText;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.jalvora.id_786945507204269993.views.APSButtonWithSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialForgotPasswordFragment extends MainFragment {
    /**
     * Must be set before `updateUI` runs, because every styling call reads from it.
     */
    JsonHelper.DesignHelper design;
    @BindView(R.id.social_forgotPasswordTopLayout)
    LinearLayout llHeaderLayout;
    @BindView(R.id.social_forgotPasswordHeaderIcon)
    IonIconsTextView headerIcon;
    @BindView(R.id.social_forgotPasswordIconCircleView)
    View circleView;
    @BindView(R.id.social_forgotPasswordHeaderText)
    CustomTextView headerTextView;
    @BindView(R.id.social_forgotPasswordBottomLayout)
    RelativeLayout foreground;
    @BindView(R.id.social_forgotPasswordInputEmail)
    APSMaterialEditText inputEmail;
    @BindView(R.id.social_forgotPasswordIconEmail)
    IonIconsTextView iconEmail;
    @BindView(R.id.social_forgotPasswordTextViewAlreadyHaveCode)
    CustomTextView tvCode;
    @BindView(R.id.social_forgotPasswordButtonDone)
    APSButtonWithSpinner buttonDone;
    /**
     * The inflated view is cached, so when the fragment's view is rebuilt, for example on
     * returning from the back stack, the same view is reused without re-inflating or rebinding.
     */
    View root;
    /**
     * Attached to the email field in `updateUI`, so pressing Done on the keyboard submits exactly
     * like the button.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The soft keyboard's Done action may arrive without a key event
            if (actionId == EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                onClickDone();
                handled = true;
            }
            return handled;
        }
    };

    @OnClick(R.id.social_forgotPasswordTextViewAlreadyHaveCode)
    void onClickAlreadyHaveCode() {
        goToSocialResetFragment();
    }

    @OnClick(R.id.social_forgotPasswordButtonDone)
    void onClickDone() {

        // While the spinner shows, a request is in flight and further taps are ignored; the
        // spinner is hidden again in the callback.
        if (!buttonDone.isCurrentlySpinning()) {

            String inputEmailValue = inputEmail.getText().toString().trim();

            // The pattern requires at least one character on each side of an `@`. For example,
            // `a@b` passes, while `@b` and `ab` fail and show the error.
            if (!inputEmailValue.matches(".+?@.+")) {
                inputEmail.setError("Not a valid email");
            } else {

                buttonDone.showSpinner();
                // The endpoint is four string resources concatenated in this order.
                String connectionURL = getString(R.string.social_api_url)
                        + getString(R.string.api_social_endusers)
                        + getString(R.string.api_social_change_password) + getString(R.string.api_social_change_password_request);
                JSONObject body = new JSONObject();
                try {
                    body.put("email", inputEmailValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Rest.Builder restBuilder = new Rest.Builder(getActivity(), connectionURL, getAppId())
                        .method("PUT")
                        .body(body);
                // The request code 5566331 is what `onRestRequestCallback` checks to recognise
                // this reply.
                restRequest(restBuilder, getTag(), 5566331);
            }
        }
    }

    /**
     * Opens the reset screen with an int `style` argument under the tag `social_reset`, passing
     * true as the third argument.
     */
    private void goToSocialResetFragment() {
        SocialResetPasswordFragment resetPassword = new SocialResetPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("style", 129878);
        resetPassword.setArguments(args);
        switchFragmentInContainer(resetPassword, "social_reset", true);
    }

    private void styleCircle(String colorCode) {
        // The cast requires the circle view's background to be a `GradientDrawable`; the stroke
        // width of 1 is in pixels.
        GradientDrawable gd = (GradientDrawable) circleView.getBackground();
        gd.setStroke(1, Color.parseColor(colorCode));
    }

    /**
     * The label, hint, text, base and primary colours all use the input-text colour; only the
     * underline uses the input-background colour.
     */
    private void styleEditText(APSMaterialEditText editText, String hint) {

        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        editText.setFontStyle(design.getContent().getFonts().getText().getName());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        editText.setFloatingLabelTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setFloatingLabelText(hint);
        editText.setHint(hint);
        editText.setHintTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setUnderlineColor(Color.parseColor(design.getContent().getColors().getInputBackground()));
        editText.setBaseColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setPrimaryColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
    }

    /**
     * Safe to run repeatedly: each call overwrites the same properties and re-sets the same editor
     * listener.
     */
    private void updateUI() {
        styleEditText(inputEmail, getString(R.string.social_email));
        styleCircle(design.getContent().getColors().getButtonText());

        inputEmail.setOnEditorActionListener(onEditorActionListener);

        iconEmail.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        foreground.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        buttonDone.setFontProperties(design.getContent().getFonts().getButton());
        buttonDone.setColor(design.getContent().getColors());
        buttonDone.getTitleView().setText(getString(R.string.social_done));


        llHeaderLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));
        headerIcon.setText(getString(R.string.ion_ios_email_outline));
        headerIcon.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));

        headerTextView.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        headerTextView.setFontStyle(design.getContent().getFonts().getButton().getName());
        tvCode.setFontProperties(design.getContent().getFonts().getText());
        tvCode.setColor(design.getContent().getColors().getLink());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The design is refreshed on every call, but styling is only reapplied when the root is
        // inflated for the first time.
        design = getLayoutHelper();
        if (root == null) {
            root = inflater.inflate(R.layout.social_forgot_password, container, false);
            ButterKnife.bind(this, root);
            updateUI();
        }
        // The base class's return value is ignored; the cached root is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onRedrawView(APSModuleClasses appModule) {
        super.onRedrawView(appModule);
        // Re-reads the design before restyling, so new colours and fonts reach the already-built
        // views.
        design = getLayoutHelper();
        updateUI();
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int mainFragmentRequestCode) {
        super.onRestRequestCallback(responses, mainFragmentRequestCode);

        // Only replies carrying this fragment's request code are handled here; others are left to
        // the base class.
        if (mainFragmentRequestCode == 5566331) {
            // The spinner is hidden whatever the outcome, so the user can retry after a failure.
            buttonDone.hideSpinner();
            Response res = responses.get(0);
            // Any status other than 200 leaves the user on this screen with no message.
            if (res.getResponseCode() == HttpURLConnection.HTTP_OK) {
                goToSocialResetFragment();
            }

        }
    }
}
