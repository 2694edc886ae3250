/*
 * Shows a login form, checks the input, posts the email or username, password and a device UUID to
 * the login endpoint, and on HTTP 200 saves the returned session as a SocialUser and finishes the
 * host activity with RESULT_OK. onCreateView inflates the layout once, has ButterKnife fill the
 * bound fields, then styles them through updateUI from the design helper. onClickLogin sends the
 * request under a request code, and onRestRequestCallback acts only on that code. The
 * forgot-password and sign-up links replace this screen with other fragments in the same
 * container.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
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
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.jalvora.id_786945507204269993.views.APSButtonWithSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginFragment extends MainFragment {

	/**
	 * Cached view tree, so later onCreateView calls return the same views without binding or
	 * styling them again.
	 */
	View root;

	static boolean shouldGoBackOnFinish = false;

	@BindView(R.id.social_loginTopLayout) LinearLayout llTopLayout;

	@BindView(R.id.social_loginIconLayout) FrameLayout flIconLayout;
	@BindView(R.id.social_loginIconCircleView) View circleView;
	@BindView(R.id.social_loginIconIonIcon)
	IonIconsTextView iconCircleView;
	@BindView(R.id.social_loginTextViewLoginToComment) CustomTextView textViewLoginToComment;

	@BindView(R.id.social_loginBottomLayout) RelativeLayout llBottomLayout;
	@BindView(R.id.social_loginIconEmail)
	IonIconsTextView iconEmail;
	@BindView(R.id.social_loginInputEmail)
	APSMaterialEditText editTextEmail;
	@BindView(R.id.social_loginIconLock)
	IonIconsTextView iconLock;
	@BindView(R.id.social_loginInputPassword)
	APSMaterialEditText editTextPassword;
	@BindView(R.id.social_loginTextViewForgotPassword) CustomTextView textViewForgotPassword;
	@BindView(R.id.social_loginButtonLogin) APSButtonWithSpinner buttonLogin;
	@BindView(R.id.social_loginTextViewNeedToSignUp) CustomTextView textViewNeedToSignUp;

	public SocialLoginFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup runs only on the first call, and updateUI must come after bind because it uses
		// every bound field.
		if (root == null) {
			root = inflater.inflate(R.layout.social_login, container, false);
			ButterKnife.bind(this, root);

			updateUI();
		}

		super.onCreateView(inflater, container, savedInstanceState);

		return root;
	}

	/**
	 * Only delegates: the login screen is styled once in onCreateView and is not styled again on
	 * redraw.
	 */
	@Override
	public void onRedrawView(APSModuleClasses moduleData) {
		super.onRedrawView(moduleData);
	}

	@Override
	public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
		super.onRestRequestCallback(responses, requestCode);

		// 495969 is the request code used for the login request
		if (requestCode == 495969) {
			// The spinner is hidden before the status is checked, so the button goes back to
			// normal for every reply, including unhandled codes.
			buttonLogin.hideSpinner();

			// Only the first response is read, so the list must hold at least one entry.
			Response res = responses.get(0);

			if (res.getResponseCode() == 200) {
				try {
					// Every key is read with a required getter, so a missing key throws
					// JSONException into the catch below. The spinner is already hidden, nothing
					// is saved and the activity stays open.
					JSONObject body = new JSONObject(res.getBody());

					String token = body.getString("token");
					int validUntil = body.getInt("valid_until");
					String userName = body.getString("username");
					String displayName = body.getString("name");
					String uuid = body.getString("device_uuid");

					SocialUserManager userManager = new SocialUserManager(getActivity(), getAppId());

					// The server's "name" comes before "username" in the constructor; swapping
					// them would mix up the display name and the login name. The uuid is the one
					// the server echoed back, not the one sent.
					SocialUser user = new SocialUser(token, uuid, validUntil, "user", displayName, userName);

					// Saved before finishing, so the stored user already exists when RESULT_OK
					// reaches the caller.
					userManager.saveUser(user);

					Snackbar.make(root, "Logged in", Snackbar.LENGTH_LONG).show();

					((SocialActivity)getActivity()).finishWithResult(Activity.RESULT_OK);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (res.getResponseCode() == 403) {
				// A status other than 200, 403 or 429 shows no message; only the spinner is
				// hidden.
				Snackbar.make(root, "Wrong email or password", Snackbar.LENGTH_LONG).show();
			}
			else if (res.getResponseCode() == 429) {
				Snackbar.make(root, "Too many wrong attempts, please wait a while before trying again", Snackbar.LENGTH_LONG).show();
			}
		}
	}

	@OnClick(R.id.social_loginTextViewForgotPassword)
	void onClickForgotPassword() {
		SocialForgotPasswordFragment forgotPasswordFragment = new SocialForgotPasswordFragment();

		switchFragmentInContainer(forgotPasswordFragment, "social_forgot", true);
	}

	@OnClick(R.id.social_loginButtonLogin)
	void onClickLogin() {
		// Both checks run before the result is used, so an invalid email and an empty password are
		// flagged together.
		boolean invalid = false;

		String emailString = editTextEmail.getText().toString();

		// Needs at least one character on each side of an "@": "a@b" passes, while "@b", "a@" and
		// "bob" fail.
		if (!emailString.matches(".+?@.+")) {
			editTextEmail.setError("Invalid email");
			invalid = true;
		}

		// Only emptiness is checked, so a password of one space passes.
		if (TextUtils.isEmpty(editTextPassword.getText().toString())) {
			editTextPassword.setError("Invalid password");
			invalid = true;
		}

		if (!invalid) {
			buttonLogin.showSpinner();

			// A stored device UUID is reused so the device keeps the same id across logins; a new
			// random one is made only when there is no user or its uuid is empty.
			SocialUserManager userManager = new SocialUserManager(getActivity(), getAppId());
			SocialUser user = userManager.getCurrentUser();

			String uuid;

			if (user != null && !TextUtils.isEmpty(user.getUuid())) {
				uuid = user.getUuid();
			}
			else {
				uuid = UUID.randomUUID().toString();
			}

			JSONObject body = new JSONObject();

			try {
				body.put("id", editTextEmail.getText().toString());
				body.put("password", editTextPassword.getText().toString());
				body.put("device_uuid", uuid);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			// The three resources are joined with no separator added, so any slashes must already
			// be in the strings.
			String urlString = getString(R.string.social_api_url) + getString(R.string.api_social_endusers) + getString(R.string.api_social_login);

			Rest.Builder builder = new Rest.Builder(getActivity(), urlString, getAppId())
					.method("POST")
					.body(body);

			// The request is sent under the same code that onRestRequestCallback checks for.
			restRequest(builder, getTag(), 495969);
		}
	}

	@OnClick(R.id.social_loginTextViewNeedToSignUp)
	void onClickSignUp() {
		SocialSignupFragment signupFragment = new SocialSignupFragment();

		switchFragmentInContainer(signupFragment, "social_signup", true);
	}

	private void updateUI() {

		// Color.parseColor throws IllegalArgumentException on a malformed color string, so every
		// design color used below must parse.
		JsonHelper.DesignHelper design = getLayoutHelper();

		llTopLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));

		// The cast requires the circle's background to be a GradientDrawable; the stroke is 1
		// pixel in the button-text color.
		GradientDrawable drawable = (GradientDrawable) circleView.getBackground();

		drawable.setStroke(1, Color.parseColor(design.getContent().getColors().getButtonText()));

		iconCircleView.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
		iconCircleView.setText(getString(R.string.ion_ios_person_outline));

		textViewLoginToComment.setFontStyle(design.getContent().getFonts().getButton().getName());
		textViewLoginToComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getButton().getSize());
		textViewLoginToComment.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
		textViewLoginToComment.setText("Login to comment");

		llBottomLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));

		iconEmail.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
		iconLock.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

		// Both inputs go through one helper and differ only in their hint text.
		styleEditText(editTextEmail, design, "Email/Username");
		styleEditText(editTextPassword, design, "Password");

		textViewForgotPassword.setFontStyle(design.getContent().getFonts().getText().getName());
		textViewForgotPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
		textViewForgotPassword.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));
		textViewForgotPassword.setText("Forgot password?");

		buttonLogin.getTitleView().setText("Login");
		buttonLogin.setColor(design.getContent().getColors());
		buttonLogin.setFontProperties(design.getContent().getFonts().getButton());

		textViewNeedToSignUp.setFontStyle(design.getContent().getFonts().getText().getName());
		textViewNeedToSignUp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
		textViewNeedToSignUp.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));
		textViewNeedToSignUp.setText("Sign up");
	}

	/**
	 * Every color except the underline comes from the design's inputText; the underline uses
	 * inputBackground. The floating label and the hint show the same text.
	 */
	private void styleEditText(APSMaterialEditText editText, JsonHelper.DesignHelper design, String hint) {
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
}
