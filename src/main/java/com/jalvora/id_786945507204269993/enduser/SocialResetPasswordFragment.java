/*
 * Shows a form for changing a user's password in one of two modes chosen by the "style" argument:
 * with a security key plus email, or with the current password of the user SocialUserManager holds
 * as current. onCreateView inflates and binds the layout once, and updateUI colours it from the
 * design helper and hides the fields the mode does not use. A click on the done button runs
 * areFieldsValid and, if every check passes, sends a PUT request through restRequest.
 * onRestRequestCallback tells the two requests apart by their request codes: the key mode moves to
 * the login screen on status 200, while the old-password mode saves the returned session as the
 * user and finishes the activity with RESULT_OK.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the bound views, the design helper and the chosen style as instance state; root and
 * layoutStyle persist across onCreateView calls, so inflating, binding and the first styling
 * happen once per instance.
 */
public class SocialResetPasswordFragment extends MainFragment {

    @BindView(R.id.social_resetPasswordHeaderIcon)
    IonIconsTextView headerIcon;
    @BindView(R.id.social_resetPasswordHeaderText)
    CustomTextView headerTextView;
    @BindView(R.id.social_resetPasswordIconCircleView)
    View circleView;
    @BindView(R.id.social_resetPasswordTopLayout)
    LinearLayout headerLayout;
    @BindView(R.id.social_resetPasswordBottomLayout)
    RelativeLayout foreground;

    @BindView(R.id.social_resetPasswordIconEmail)
    IonIconsTextView iconEmail;
    @BindView(R.id.social_resetPasswordInputEmail)
    APSMaterialEditText inputEmail;

    @BindView(R.id.social_resetPasswordIconSecurityKey)
    IonIconsTextView iconSecurityKey;
    @BindView(R.id.social_resetPasswordIconOldPassword)
    IonIconsTextView iconOldPassword;
    @BindView(R.id.social_resetPasswordInputSecurityKey)
    APSMaterialEditText inputSecurityKey;
    @BindView(R.id.social_resetPasswordInputOldPassword)
    APSMaterialEditText inputOldPassword;

    @BindView(R.id.social_resetPasswordIconNewPassword)
    IonIconsTextView iconNewPassword;
    @BindView(R.id.social_resetPasswordInputNewPassword)
    APSMaterialEditText inputNewPassword;
    @BindView(R.id.social_resetPasswordInputNewPasswordConfirm)
    APSMaterialEditText inputPasswordConfirm;

    @BindView(R.id.social_resetPasswordButtonDone)
    APSButtonWithSpinner buttonDone;

    /**
     * Inflated layout, kept after the first onCreateView so later calls return the same view
     * instead of inflating and binding again; it is also the anchor view for every Snackbar
     * message.
     */
    View root;

    /**
     * Source of the colours and fonts read by styleEditText, styleCircle and updateUI; it is
     * fetched again in onCreateView and onRedrawView before any restyling.
     */
    JsonHelper.DesignHelper design;

    //Different Layouts
    int layoutStyle;

    //Helper Class
    private class FieldInfo {
        /**
         * Starts true in the constructor and is only ever cleared by areFieldsValid, so one failed
         * check is enough to stop the request.
         */
        boolean success;
        String code;
        String email;
        String oldPassword;
        String newPassword;
        String confirmPassword;

        public FieldInfo() {
            success = true;
        }

        public String getCode() {
            return code;
        }

        public String getEmail() {
            return email;
        }

        public String getNewPassword() {
            return newPassword;
        }

        public String getOldPassword() {
            return oldPassword;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setConfirmPassword(String confirmPassword) {
            this.confirmPassword = confirmPassword;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setNewPassword(String newPassword) {
            this.newPassword = newPassword;
        }

        public void setOldPassword(String oldPassword) {
            this.oldPassword = oldPassword;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Load Design Helper
        design = getLayoutHelper();

        //SetupLayout
        if (layoutStyle == 0) {
            // A missing "style" argument falls back to 128987, the old-password layout. It is read
            // once per instance, so also by an instance the system recreates.
            layoutStyle = this.getArguments().getInt("style", 128987);
        }

        if (root == null) {
            // Inflate the layout for this fragment
            root = inflater.inflate(R.layout.social_reset_password, container, false);
            // Binding must happen before updateUI, which reads every bound view.
            ButterKnife.bind(this, root);
            updateUI();
        }

        // The parent's onCreateView runs only after root exists, on every call, while the inflate
        // and styling above run only on the first.
        super.onCreateView(inflater, container, savedInstanceState);

        return root;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // The design helper is fetched again after the parent handles the new module data, so
        // updateUI restyles every view with the new colours and fonts; the views must already be
        // bound.
        super.onRedrawView(moduleData);
        design = getLayoutHelper();
        updateUI();
    }

    //Setup Layout

    private FieldInfo areFieldsValid() {
        // Runs every check even after one fails, so each bad field gets its own error marker. All
        // values are trimmed first, so a password made only of spaces counts as empty. Example:
        // new password "abc12" with confirm "abc12" fails only the length check, since 5 < 6.
        FieldInfo fieldInfo = new FieldInfo();
        String email = inputEmail.getText().toString().trim();
        String code = inputSecurityKey.getText().toString().trim();
        String oldPassword = inputOldPassword.getText().toString().trim();
        String newPassword = inputNewPassword.getText().toString().trim();
        String confirmPassword = inputPasswordConfirm.getText().toString().trim();

        fieldInfo.setEmail(email);
        fieldInfo.setCode(code);
        fieldInfo.setOldPassword(oldPassword);
        fieldInfo.setNewPassword(newPassword);
        fieldInfo.setConfirmPassword(confirmPassword);

        // Only style 128987 requires the old password; any other style requires the security key
        // instead, as updateUI and onClickDone use it.
        if (layoutStyle != 128987) {
            if (code.length() < 1) {
                fieldInfo.setSuccess(false);
                inputSecurityKey.setError("");
            }
        } else {
            if (oldPassword.length() < 1) {
                fieldInfo.setSuccess(false);
                inputOldPassword.setError("");
            }
        }
        // The email field is hidden when changing with the old password
        if (layoutStyle != 128987 && !email.matches(".+@.+")) {
            // Reached when the email lacks at least one character on each side of an @: "a@b"
            // passes, while "@b" and "ab" fail.
            fieldInfo.setSuccess(false);
            inputEmail.setError("");
        }
        // The six-character minimum is checked in both styles and counts characters after
        // trimming.
        if (newPassword.length() < 6) {
            fieldInfo.setSuccess(false);
            inputNewPassword.setError("Password too short");
        }
        // Compared after trimming, so "secret1 " and "secret1" count as equal.
        if (!newPassword.equals(confirmPassword)) {
            fieldInfo.setSuccess(false);
            inputPasswordConfirm.setError("Passwords do not match");
        }
        return fieldInfo;
    }

    /**
     * Recolours only the one-pixel outline of the circle behind the header icon; the background
     * must be a GradientDrawable or the cast throws ClassCastException, and the colour must be a
     * string Color.parseColor accepts, such as "#FFFFFF".
     */
    private void styleCircle(String color) {
        GradientDrawable gd = (GradientDrawable) circleView.getBackground();
        gd.setStroke(1, Color.parseColor(color));

    }

    private void styleEditText(APSMaterialEditText editText, String labelText) {
        // The label text serves as both floating label and hint; the input text colour drives the
        // hint, label, base, primary and text colours, while the input background colour drives
        // only the underline.
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        editText.setFontStyle(design.getContent().getFonts().getText().getName());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        editText.setFloatingLabelTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setFloatingLabelText(labelText);
        editText.setHint(labelText);
        editText.setHintTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setUnderlineColor(Color.parseColor(design.getContent().getColors().getInputBackground()));

        editText.setBaseColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setPrimaryColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setTextColor(Color.parseColor(design.getContent().getColors().getInputText()));

    }

    private void updateUI() {
        styleEditText(inputEmail, "Email");
        styleEditText(inputSecurityKey, "Security Key");
        styleEditText(inputOldPassword, "Old Password");
        styleEditText(inputNewPassword, "New Password");
        styleEditText(inputPasswordConfirm, "Confirm Password");

        // Hidden views use INVISIBLE, so they still take up their space in the layout; nothing in
        // this method sets a view back to VISIBLE.
        if (layoutStyle == 128987) {
            inputSecurityKey.setVisibility(View.INVISIBLE);
            iconSecurityKey.setVisibility(View.INVISIBLE);
            iconEmail.setVisibility(View.INVISIBLE);
            inputEmail.setVisibility(View.INVISIBLE);

        } else {
            inputOldPassword.setVisibility(View.INVISIBLE);
            iconOldPassword.setVisibility(View.INVISIBLE);
        }

        iconSecurityKey.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        iconNewPassword.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        iconOldPassword.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        iconEmail.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

        // Each call resets the title and applies the button font and the whole colour set to the
        // done button.
        buttonDone.getTitleView().setText("Done");
        buttonDone.setFontProperties(design.getContent().getFonts().getButton());
        buttonDone.setColor(design.getContent().getColors());

        headerTextView.setFontStyle(design.getContent().getFonts().getButton().getName());
        headerTextView.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));

        headerIcon.setText(getString(R.string.ion_ios_locked_outline));
        headerIcon.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));

        // The circle outline uses the same button text colour as the header icon and header text
        // above it.
        styleCircle(design.getContent().getColors().getButtonText());

        foreground.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        headerLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));
    }

    //Perform Request

    void changePasswordWithCode() {
        // When validation fails nothing is sent and the spinner is not shown; the field errors are
        // the only feedback.
        FieldInfo fi = areFieldsValid();
        if (fi.isSuccess()) {
            buttonDone.showSpinner();
            // The endpoint is four string resources joined with no separator between them, so any
            // slashes must be inside the resources themselves.
            String url = getString(R.string.social_api_url) + getString(R.string.api_social_endusers) + getString(R.string.api_social_change_password) + getString(R.string.api_social_change_password_code);
            JSONObject body = new JSONObject();
            try {
                body.put("code", fi.getCode());
                body.put("email", fi.getEmail());
                body.put("new", fi.getNewPassword());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // No headers are set on this request; the body carries the code and email instead.
            Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId()).body(body).method("PUT");
            // 119988 is the request code onRestRequestCallback checks to pick the key-mode branch.
            restRequest(restBuilder, getTag(), 119988);
        }
    }

    void changePasswordWithOld() {
        FieldInfo fi = areFieldsValid();
        if (fi.isSuccess()) {
            buttonDone.showSpinner();
            String url = getString(R.string.social_api_url) + getString(R.string.api_social_endusers) + getString(R.string.api_social_change_password) + getString(R.string.api_social_change_password_old);
            // The auth header is built for the user SocialUserManager reports as current, and it
            // is sent along with the current and new passwords.
            SocialUserManager sum = new SocialUserManager(getActivity(), getAppId());
            SocialUser su = sum.getCurrentUser();
            ContentValues headers = sum.getAuthHeader(su);
            JSONObject body = new JSONObject();
            try {
                body.put("current", fi.getOldPassword());
                body.put("new", fi.getNewPassword());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId()).method("PUT").body(body).headers(headers);
            // 120099 routes the reply to the branch that saves the returned session.
            restRequest(restBuilder, getTag(), 120099);
        }
    }

    @OnClick(R.id.social_resetPasswordButtonDone)
    void onClickDone() {
        // Both this choice and the fields updateUI shows depend on the same comparison with
        // layoutStyle, so the request sent matches the fields the user could fill in.
        if (layoutStyle == 128987) {
            changePasswordWithOld();
        } else {
            changePasswordWithCode();
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        super.onRestRequestCallback(responses, requestCode);
        // Only the first response is read; both branches hide the spinner whatever the status, and
        // any status other than 200 leaves the form as it is with no message.
        Response res = responses.get(0);
        if (requestCode == 119988) {
            buttonDone.hideSpinner();
            if (res.getResponseCode() == 200) {
                Snackbar.make(root, "Password has been changed", Snackbar.LENGTH_LONG).show();
                SocialLoginFragment socLogin = new SocialLoginFragment();
                switchFragmentInContainer(socLogin, "social_login", false);
            }
        } else if (requestCode == 120099) {
            buttonDone.hideSpinner();
            if (res.getResponseCode() == 200) {
                SocialUserManager sum = new SocialUserManager(getActivity(), getAppId());
                try {
                    // Each of token, valid_until, name, username and device_uuid must be present:
                    // a missing key makes getString or getInt throw JSONException, so the user is
                    // not saved and the activity stays open.
                    JSONObject response = new JSONObject(res.getBody());
                    String token = response.getString("token");
                    int validUntil = response.getInt("valid_until");
                    String name = response.getString("name");
                    String userName = response.getString("username");
                    String uuid = response.getString("device_uuid");

                    // The role is fixed to "user", and the device uuid comes from the response
                    // body.
                    SocialUser newUser = new SocialUser(token, uuid, validUntil, "user", name, userName);
                    sum.saveUser(newUser);
                    // The Snackbar is shown just before the activity finishes with RESULT_OK,
                    // which needs the host activity to be a SocialActivity for the cast to
                    // succeed.
                    Snackbar.make(root, "Password has been changed", Snackbar.LENGTH_LONG).show();

                    ((SocialActivity) getActivity()).finishWithResult(Activity.RESULT_OK);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
