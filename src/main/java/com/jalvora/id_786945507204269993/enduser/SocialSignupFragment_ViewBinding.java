/*
 * Binds SocialSignupFragment's view fields and two click handlers to the inflated layout by
 * resource id, and unbind reverses the binding. The constructor looks up each required view and
 * assigns it straight into the fragment's package-private fields. For the Done button and the
 * already-have-an-account link, it also installs click listeners that call onClickSignUp and
 * onClickAlreadyHaveAccount. It keeps those two views so that unbind can remove their listeners,
 * then unbind nulls every field it set; unbind may run only once per binding.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSMaterialEditText;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.views.APSButtonWithSpinner;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class SocialSignupFragment_ViewBinding<T extends SocialSignupFragment> implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Held only so that unbind can detach the click listener from this view.
   */
  private View viewButtonDone;

  private View viewAlreadyHaveAccount;

  public SocialSignupFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredViewAsType throws IllegalStateException when the id is missing
    // from source or the view has another type, so the layout must contain each of these ids; the
    // quoted text names the field in that message.
    target.llTopLayout = Utils.findRequiredViewAsType(source, R.id.social_signupTopLayout, "field 'llTopLayout'", LinearLayout.class);
    target.flIconLayout = Utils.findRequiredViewAsType(source, R.id.social_signupIconLayout, "field 'flIconLayout'", FrameLayout.class);
    // Fields declared as plain View need no type check, so findRequiredView is enough.
    target.circleView = Utils.findRequiredView(source, R.id.social_signupIconCircleView, "field 'circleView'");
    target.iconCircleView = Utils.findRequiredViewAsType(source, R.id.social_signupIconIonIcon, "field 'iconCircleView'", IonIconsTextView.class);
    target.textViewCreateYourAccount = Utils.findRequiredViewAsType(source, R.id.social_signupTextViewCreateYourAccount, "field 'textViewCreateYourAccount'", CustomTextView.class);
    target.llBottomLayout = Utils.findRequiredViewAsType(source, R.id.social_signupBottomLayout, "field 'llBottomLayout'", RelativeLayout.class);
    target.iconDisplayName = Utils.findRequiredViewAsType(source, R.id.social_signupIconDisplayName, "field 'iconDisplayName'", IonIconsTextView.class);
    target.editTextDisplayName = Utils.findRequiredViewAsType(source, R.id.social_signupInputDisplayName, "field 'editTextDisplayName'", APSMaterialEditText.class);
    target.editTextUserName = Utils.findRequiredViewAsType(source, R.id.social_signupInputUsername, "field 'editTextUserName'", APSMaterialEditText.class);
    target.iconUserName = Utils.findRequiredViewAsType(source, R.id.social_signupIconUsername, "field 'iconUserName'", IonIconsTextView.class);
    target.iconEmail = Utils.findRequiredViewAsType(source, R.id.social_signupIconEmail, "field 'iconEmail'", IonIconsTextView.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.social_signupInputEmail, "field 'editTextEmail'", APSMaterialEditText.class);
    target.iconLock = Utils.findRequiredViewAsType(source, R.id.social_signupIconLock, "field 'iconLock'", IonIconsTextView.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.social_signupInputPassword, "field 'editTextPassword'", APSMaterialEditText.class);
    target.editTextConfirmPassword = Utils.findRequiredViewAsType(source, R.id.social_signupInputPasswordConfirm, "field 'editTextConfirmPassword'", APSMaterialEditText.class);
    // Looked up once and used for both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.social_signUpButtonDone, "field 'buttonDone' and method 'onClickSignUp'");
    target.buttonDone = Utils.castView(view, R.id.social_signUpButtonDone, "field 'buttonDone'", APSButtonWithSpinner.class);
    viewButtonDone = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap does not run onClickSignUp twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.social_signupTextViewAlreadyHaveAccount, "field 'textViewAlreadyHaveAccount' and method 'onClickAlreadyHaveAccount'");
    target.textViewAlreadyHaveAccount = Utils.castView(view, R.id.social_signupTextViewAlreadyHaveAccount, "field 'textViewAlreadyHaveAccount'", CustomTextView.class);
    viewAlreadyHaveAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlreadyHaveAccount();
      }
    });
    target.passStrengthViewOne = Utils.findRequiredView(source, R.id.social_signupPassStrengthOne, "field 'passStrengthViewOne'");
    target.passStrengthViewTwo = Utils.findRequiredView(source, R.id.social_signupPassStrengthTwo, "field 'passStrengthViewTwo'");
    target.passStrengthViewThree = Utils.findRequiredView(source, R.id.social_signupPassStrengthThree, "field 'passStrengthViewThree'");
    target.passStrengthViewFour = Utils.findRequiredView(source, R.id.social_signupPassStrengthFour, "field 'passStrengthViewFour'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llTopLayout = null;
    target.flIconLayout = null;
    target.circleView = null;
    target.iconCircleView = null;
    target.textViewCreateYourAccount = null;
    target.llBottomLayout = null;
    target.iconDisplayName = null;
    target.editTextDisplayName = null;
    target.editTextUserName = null;
    target.iconUserName = null;
    target.iconEmail = null;
    target.editTextEmail = null;
    target.iconLock = null;
    target.editTextPassword = null;
    target.editTextConfirmPassword = null;
    target.buttonDone = null;
    target.textViewAlreadyHaveAccount = null;
    target.passStrengthViewOne = null;
    target.passStrengthViewTwo = null;
    target.passStrengthViewThree = null;
    target.passStrengthViewFour = null;

    // Removing the listeners drops their reference to target, so these views no longer keep the
    // fragment reachable.
    viewButtonDone.setOnClickListener(null);
    viewButtonDone = null;
    viewAlreadyHaveAccount.setOnClickListener(null);
    viewAlreadyHaveAccount = null;

    this.target = null;
  }
}
