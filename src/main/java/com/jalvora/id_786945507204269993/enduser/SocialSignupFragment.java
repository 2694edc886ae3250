/*
 * Runs a signup form: when the username or email field loses focus, its value is checked against
 * the social endusers API, the password field drives a four-bar strength meter from zxcvbn scores,
 * and the Done button validates everything locally before posting the new account. Views are bound
 * and styled once, when onCreateView first inflates the layout, and the cached root is returned on
 * later calls. Both kinds of request go through restRequest with distinct codes, and
 * onRestRequestCallback routes each reply by that code. An availability reply marks the field,
 * while a successful signup saves a SocialUser carrying deviceUuid and finishes the hosting
 * SocialActivity.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSMaterialEditText;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.jalvora.id_786945507204269993.views.APSButtonWithSpinner;
import com.nulabinc.zxcvbn.Zxcvbn;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSignupFragment extends MainFragment{
    /**
     * Created in onCreateView; the password TextWatcher calls it on every text change, so it must
     * exist before the user can type.
     */
    Zxcvbn zxcvbn;


    /*
    *       Focus changed interface for when users change focus from a edit text field
     */
    View.OnFocusChangeListener onFocusChangeListener =new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // handler for editText fields for when the user changes focus from it, used to live check for form errors
            if(!hasFocus){
                // The trailing "?" lets the query string be appended directly, giving for example
                // ...endusers?username=bob.
                String requestUrl = getString(R.string.social_api_url) + getString(R.string.api_social_endusers) + "?";
                // Stays null when the field's value is unsuitable for a check, which suppresses
                // the request below.
                String params = null;
                switch(view.getId()){
                    case R.id.social_signupInputUsername:
                        String userName = editTextUserName.getText().toString();
                        // An empty username or one containing "@" is not sent, matching the rule
                        // isFormError enforces on submit.
                        if(userName.length() > 0  && !userName.contains("@")) {
                        params = "username=" + Uri.encode(userName);
                        }
                        break;
                    case R.id.social_signupInputEmail:
                        String email = editTextEmail.getText().toString();
                        // String.matches needs the whole text to fit, so at least one character
                        // must sit on each side of an "@": "a@b" is sent, while "@b" and "a@" are
                        // not.
                        if(email.matches(".+?@.+")) {
                            params = "email=" + Uri.encode(email);
                        }
                }

                // TextUtils.isEmpty treats null as empty, so a field with no params, or a view not
                // in the switch, makes no request.
                if(!TextUtils.isEmpty(params)) {
                    Rest.Builder restBuilder = new Rest.Builder(getActivity(), requestUrl + params, getAppId());
                    // The code 335500 is what onRestRequestCallback matches to treat the reply as
                    // an availability check.
                    restRequest(restBuilder, getTag(), 335500);
                }
            }
        }
    };

    /**
     * The zxcvbn score runs from 0 to 4. Bars below index score are shown and the rest hidden, so
     * 0 hides all four and 4 shows all.
     */
    private void changeStrength(int score) {
        // The array order fixes which bar lights first; index 0 is the first to show as the score
        // rises.
        View[] passViews = new View[] { passStrengthViewOne, passStrengthViewTwo, passStrengthViewThree, passStrengthViewFour};
        int x = 0;


        // score must not exceed 4, the array length. For example, score 2 shows bars one and two
        // and the second loop hides three and four; INVISIBLE keeps each hidden bar's space, so
        // the row does not shift.
        for( x = 0; x < score; x++) {
            passViews[x].setVisibility(View.VISIBLE);
        }
        for (x = score; x < passViews.length; x++) {
            passViews[x].setVisibility(View.INVISIBLE);
        }


    }

    /* Returns the current user's device uuid, or a new random one if there is none */
    private String getUUID() {
        // onClickSignUp stores the result in deviceUuid, so the same value is both sent and later
        // saved; with no current user or a blank uuid, every call yields a different random value.
        SocialUser socialUser = socialUserManager.getCurrentUser();
        String uuid = null;
        if(socialUser != null) {
            uuid = socialUserManager.getCurrentUser().getUuid();
        }
        if(TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Created anew on each onCreateView call; it supplies the current user and auth headers, and
     * it saves the signed-up user.
     */
    SocialUserManager socialUserManager;

    /** The device uuid sent with the last signup request; the new user is saved with it. */
    String deviceUuid;

    /**
     * Package-private so the generated binding class in this package can assign these fields; they
     * hold views only between bind and unbind.
     */
    @BindView(R.id.social_signupTopLayout) LinearLayout llTopLayout;
    @BindView(R.id.social_signupIconLayout) FrameLayout flIconLayout;
    @BindView(R.id.social_signupIconCircleView) View circleView;
    @BindView(R.id.social_signupIconIonIcon) IonIconsTextView iconCircleView;
    @BindView(R.id.social_signupTextViewCreateYourAccount) CustomTextView textViewCreateYourAccount;


    @BindView(R.id.social_signupBottomLayout) RelativeLayout llBottomLayout;

    @BindView(R.id.social_signupIconDisplayName) IonIconsTextView iconDisplayName;
    @BindView(R.id.social_signupInputDisplayName) APSMaterialEditText editTextDisplayName;

    @BindView(R.id.social_signupInputUsername) APSMaterialEditText editTextUserName;
    @BindView(R.id.social_signupIconUsername) IonIconsTextView iconUserName;

    @BindView(R.id.social_signupIconEmail) IonIconsTextView iconEmail;
    @BindView(R.id.social_signupInputEmail) APSMaterialEditText editTextEmail;

    @BindView(R.id.social_signupIconLock) IonIconsTextView iconLock;

    @BindView(R.id.social_signupInputPassword) APSMaterialEditText editTextPassword;
    @BindView(R.id.social_signupInputPasswordConfirm) APSMaterialEditText editTextConfirmPassword;
    @BindView(R.id.social_signUpButtonDone) APSButtonWithSpinner buttonDone;
    @BindView(R.id.social_signupTextViewAlreadyHaveAccount)  CustomTextView textViewAlreadyHaveAccount;
    @BindView(R.id.social_signupPassStrengthOne) View passStrengthViewOne;
    @BindView(R.id.social_signupPassStrengthTwo) View passStrengthViewTwo;
    @BindView(R.id.social_signupPassStrengthThree) View passStrengthViewThree;
    @BindView(R.id.social_signupPassStrengthFour) View passStrengthViewFour;

    /**
     * Kept across onCreateView calls so the layout is inflated, bound and styled only once per
     * fragment instance.
     */
    View root;

    /**
     * Every check runs without returning early, so all bad fields show their errors at once; the
     * result is true if any check failed.
     */
    private boolean isFormError(String email, String password, String realName, String userName) {
        boolean isFormError = false;

        if(!email.matches(".+@.+")) {
            editTextEmail.setError("!");
            isFormError = true;
        }

        // The length counts the password exactly as typed, since it is not trimmed.
        if(password.length() < 6) {
            editTextPassword.setError(">= 6 chars");
            isFormError = true;
        }

        // Set after the length check, so for "abc" against a confirmation of "abd" the password
        // field shows only the mismatch message, which replaces ">= 6 chars".
        if(!password.equals(editTextConfirmPassword.getText().toString())) {
            editTextPassword.setError("Passwords doesn't match");
            editTextConfirmPassword.setError("");
            isFormError = true;
        }
        // userName arrives trimmed, so a name of only spaces counts as empty and fails.
        if(userName.length() < 1 || userName.contains("@")) {
            editTextUserName.setError("Username cannot contain \"@\"");
            isFormError = true;
        }
        if(realName.length() < 1) {
            editTextDisplayName.setError("");
            isFormError = true;
        }
        return isFormError;
    }

    /**
     * Applies one theme to an input: label, hint, base, primary and text all take the inputText
     * color, while the underline takes inputBackground. Color.parseColor throws
     * IllegalArgumentException on a color string it cannot parse.
     */
    private void styleEditText(APSMaterialEditText editText, JsonHelper.DesignHelper designHelper, String hintText) {
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        editText.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        editText.setFloatingLabelTextColor(Color.parseColor(designHelper.getContent().getColors().getInputText()));
        editText.setFloatingLabelText(hintText);
        editText.setHint(hintText);
        editText.setHintTextColor(Color.parseColor(designHelper.getContent().getColors().getInputText()));
        editText.setUnderlineColor(Color.parseColor(designHelper.getContent().getColors().getInputBackground()));
        editText.setBaseColor(Color.parseColor(designHelper.getContent().getColors().getInputText()));
        editText.setPrimaryColor(Color.parseColor(designHelper.getContent().getColors().getInputText()));
        editText.setTextColor(Color.parseColor(designHelper.getContent().getColors().getInputText()));

    }



    /**
     * Reads colors and fonts from getLayoutHelper and applies them to the header, icons, inputs,
     * button and link; it runs once, right after binding.
     */
    private void updateUI() {
        JsonHelper.DesignHelper designHelper = getLayoutHelper();

        llTopLayout.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getButtonBackground()));

        // The cast requires the circle's background in the layout to be a GradientDrawable,
        // otherwise it throws ClassCastException; the stroke is 1 pixel wide.
        GradientDrawable gd = (GradientDrawable) circleView.getBackground();
        gd.setStroke(1, Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        iconCircleView.setTextColor(Color.parseColor(designHelper.getContent().getColors().getButtonText()));

        textViewCreateYourAccount.setFontStyle(designHelper.getContent().getFonts().getButton().getName());
        textViewCreateYourAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getButton().getSize());
        textViewCreateYourAccount.setTextColor(Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        textViewCreateYourAccount.setText("Sign up");

        llBottomLayout.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

        iconEmail.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        iconLock.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        iconDisplayName.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        iconUserName.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));

        styleEditText(editTextUserName, designHelper, "Display Name");
        styleEditText(editTextEmail, designHelper, "Email");
        styleEditText(editTextPassword, designHelper, "password");
        styleEditText(editTextConfirmPassword, designHelper, "confirm password");
        styleEditText(editTextDisplayName, designHelper, "Real name");


        buttonDone.getTitleView().setText("Signup");
        buttonDone.setColor(designHelper.getContent().getColors());
        buttonDone.setFontProperties(designHelper.getContent().getFonts().getButton());

        textViewAlreadyHaveAccount.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        textViewAlreadyHaveAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        textViewAlreadyHaveAccount.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
        textViewAlreadyHaveAccount.setText("Already have an account?");
    }

    /*
    * Goes back to the previous screen (login)
     */
    @OnClick(R.id.social_signupTextViewAlreadyHaveAccount)
    void onClickAlreadyHaveAccount() {
        getFragmentManager().popBackStack();
    }

    /*
     * Validates the form and posts the signup request; an anonymous current user's auth header is sent along,
     * any other current user is ignored
      */
    @OnClick(R.id.social_signUpButtonDone)
    void onClickSignUp() {
        // Only an anonymous current user is kept, so that its auth header can go with the POST;
        // for any other user type the headers stay null.
        SocialUser socialUser = socialUserManager.getCurrentUser();
            if(socialUser != null) {
                if(!socialUser.getType().equals("anonymous")) {
                    socialUser = null;
                }
            }

            String requestUrl = getString(R.string.social_api_url) + getString(R.string.api_social_endusers);
            ContentValues headers = null;
            if(socialUser != null) {
                headers = socialUserManager.getAuthHeader(socialUser);
            }

            // Email, name and username are trimmed before validation and sending, while the
            // password is kept exactly as typed.
            String email = editTextEmail.getText().toString().trim();
            String password = editTextPassword.getText().toString();
            String realName = editTextDisplayName.getText().toString().trim();
            String userName = editTextUserName.getText().toString().trim();
            if(!isFormError(email, password, realName, userName)) {
                // The spinner appears only when validation passes; onRestRequestCallback hides it
                // on any reply.
                buttonDone.showSpinner();
                // Stored in a field so the callback saves the user with the same uuid that was
                // sent in this request.
                deviceUuid = getUUID();
                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put("email", email);
                    requestBody.put("username", userName);
                    requestBody.put("name", realName);
                    requestBody.put("password", password);
                    requestBody.put("device_uuid", deviceUuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Rest.Builder restBuilder = new Rest.Builder(getActivity(), requestUrl, getAppId())
                        .method("POST")
                        .headers(headers)
                        .body(requestBody);

                // The code 224499 routes the reply to the signup branch of onRestRequestCallback.
                restRequest(restBuilder, getTag(), 224499);
            }
    }

    /**
     * An empty public constructor lets the framework recreate the fragment from saved state.
     */
    public SocialSignupFragment() { /*Do not delete*/ }


    /**
     * An inner, non-static class, so it can reach the fragment's zxcvbn, changeStrength and
     * editTextUserName; it reacts according to the id of the field it was built with.
     */
    public class APSTextWatcher implements TextWatcher {
        APSMaterialEditText editText;

        public APSTextWatcher(APSMaterialEditText et) {
            this.editText = et;

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch(editText.getId()){
                case R.id.social_signupInputPassword:
                    // The zxcvbn score runs from 0 to 4, the range changeStrength expects.
                    Log.d("SOCSIGNUP", zxcvbn.measure(editText.getText().toString()).getScore() + "");
                    changeStrength(zxcvbn.measure(editText.getText().toString()).getScore());
                    break;
                case R.id.social_signupInputUsername:
                    // Sets the username error as soon as any "@" appears in the current text.
                    for (int x = 0; x < s.length(); x++) {
                        if (s.charAt(x) == '@') {
                            editTextUserName.setError("Can't contain @");
                        }
                    }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding and updateUI run only on the first call; later calls reuse root and its already
        // bound views.
        if (root == null) {
            root = inflater.inflate(R.layout.social_sign_up, container, false);
            ButterKnife.bind(this, root);
            updateUI();
        }

        // The manager, listeners and zxcvbn below are set on every call, after binding, because
        // they need the bound fields.
        socialUserManager = new SocialUserManager(getActivity(), getAppId());
        editTextEmail.setOnFocusChangeListener(onFocusChangeListener);
        editTextUserName.setOnFocusChangeListener(onFocusChangeListener);

        editTextPassword.addTextChangedListener(new APSTextWatcher(editTextPassword));

        zxcvbn = new Zxcvbn();
        // The base class's returned view is ignored; this fragment always returns its own root.
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onRedrawView(APSModuleClasses newData){
        super.onRedrawView(newData);
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses,  int requestCode){
        super.onRestRequestCallback(responses, requestCode);
        // isAdded guards against a reply that arrives after the fragment has left its activity,
        // when its views and resources could not be used.
        if(isAdded()) {
            // The spinner is hidden for every reply, including availability checks and status
            // codes that are not handled below.
            buttonDone.hideSpinner();

            if (requestCode == 224499) {
                // Only the first response in the list is read.
                Response res = responses.get(0);
                if (res.getResponseCode() == 200) {

                    try {
                        JSONObject body = new JSONObject(res.getBody());

                        String name = body.getString("name");
                        String username = body.getString("username");
                        String sToken = body.getString("token");
                        // valid_until is read as seconds; the SocialUser constructor multiplies it
                        // by 1000 to get milliseconds.
                        int validUntil = body.getInt("valid_until");

                        // The new user gets type "user" and the deviceUuid that was set when the
                        // request was sent.
                        final SocialUser socialUser = new SocialUser(sToken, deviceUuid, validUntil, "user", name, username);
                        // After saving, the host activity is cast to SocialActivity and finished
                        // with RESULT_OK, so the fragment must be hosted by that activity or the
                        // cast throws.
                        socialUserManager.saveUser(socialUser);
                        ((SocialActivity) getActivity()).finishWithResult(Activity.RESULT_OK);

                     } catch (JSONException e) {
                            // A body missing any of the four keys lands here, so nothing is saved
                            // and the form stays open.
                            e.printStackTrace();
                     }
                } else if (res.getResponseCode() == 403) {
                    if (isAdded()) {
                        // A 403 reply is shown both as an error on the email field and in a
                        // Snackbar.
                        editTextEmail.setError("email taken");
                        Snackbar.make(root, "email taken", Snackbar.LENGTH_SHORT).show();
                    }
                } else if (res.getResponseCode() == 400 || res.getResponseCode() == 500) {
                    // Any status other than 200, 403, 400 or 500 gets no message; only the spinner
                    // is hidden.
                    if (isAdded()) {
                        Snackbar.make(root, "something went wrong, please try again", Snackbar.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 335500){
                Response res = responses.get(0);
                if(res.getResponseCode() == 200) {
                    JSONObject body;
                    try {
                        body = new JSONObject(res.getBody());
                        // Each reply answers a single field; "username" is checked first, so a
                        // body holding both keys updates only the username field.
                        if(body.has("username")) {
                            boolean userNameAvailable = body.getBoolean("username");

                            if (userNameAvailable) {
                                // An available name is shown by recoloring the underline with
                                // "#00FF00" instead of setting an error.
                                editTextUserName.setUnderlineColor(Color.parseColor("#00FF00"));
                            } else {
                                editTextUserName.setError("Username taken");
                            }
                        } else if(body.has("email")) {
                            boolean emailAvailable = body.getBoolean("email");

                            if(emailAvailable) {
                              editTextEmail.setUnderlineColor(Color.parseColor("#00FF00"));
                            } else {
                                editTextEmail.setError("email taken");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
