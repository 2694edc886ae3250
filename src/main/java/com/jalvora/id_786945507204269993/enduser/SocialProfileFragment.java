/*
 * Shows the signed-in user's name and handle under an icon, with a change-password link, all
 * styled from the design helper. The user is read from the "user" parcelable argument when the
 * view is first created and kept in a static field, so every instance shares it. updateUI reads
 * that field and runs both on first creation and on each redraw. The link replaces this screen
 * with a SocialResetPasswordFragment.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;

public class SocialProfileFragment extends MainFragment {

	View root;

	/**
	 * Static, so it is shared by every instance; each new instance overwrites it when its view is
	 * first created.
	 */
	static SocialUser user;

	@BindView(R.id.social_profileHeaderIcon) IonIconsTextView headerIcon;
	@BindView(R.id.social_profileHeaderText)
	CustomTextView headerTextView;
	@BindView(R.id.social_profileIconCircleView) View iconCircle;
	@BindView(R.id.social_profileChangePassword) CustomTextView textViewChangePassword;

	public SocialProfileFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating, binding and reading the argument happen only on the first call; later calls
		// reuse root.
		if (root == null) {
			root = inflater.inflate(R.layout.social_profile, container, false);
			ButterKnife.bind(this, root);

			// getArguments() must not be null or this throws; if the "user" key is missing, user
			// becomes null and the header text is left as the layout set it.
			user = getArguments().getParcelable("user");

			updateUI();
		}

		super.onCreateView(inflater, container, savedInstanceState);

		return root;
	}

	@Override
	public void onRedrawView(APSModuleClasses moduleData) {
		super.onRedrawView(moduleData);

		// Styling again here picks up design changes after the first inflate.
		updateUI();
	}

	@OnClick(R.id.social_profileChangePassword)
	void onClickChangePassword() {
		// No "style" argument: the screen asks for the old password
		SocialResetPasswordFragment changePasswordFragment = new SocialResetPasswordFragment();
		changePasswordFragment.setArguments(new Bundle());

		switchFragmentInContainer(changePasswordFragment, "social_change", true);
	}

	private void updateUI() {
		JsonHelper.DesignHelper design = getLayoutHelper();

		GradientDrawable drawable = (GradientDrawable) iconCircle.getBackground();
		drawable.setStroke(1, Color.parseColor(design.getContent().getColors().getText()));

		headerIcon.setText(getString(R.string.ion_ios_person_outline));
		headerIcon.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

		headerTextView.setFontStyle(design.getContent().getFonts().getTitle().getName());
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getTitle().getSize());
		headerTextView.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
		// With display name "Name" and username "nick", the header reads "Name", then "@nick" on a
		// second line.
		if (user != null) {
			headerTextView.setText(user.getDisplayName() + "\n@" + user.getUserName());
		}

		textViewChangePassword.setFontStyle(design.getContent().getFonts().getText().getName());
		textViewChangePassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
		textViewChangePassword.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));
		textViewChangePassword.setText(getString(R.string.social_reset_header));
	}

}
