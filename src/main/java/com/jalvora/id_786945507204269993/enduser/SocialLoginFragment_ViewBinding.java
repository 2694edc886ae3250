/*
 * Connects SocialLoginFragment's bound view fields and its three click handlers to views found in
 * an inflated layout, and disconnects them again. The constructor fills each field by id using
 * required lookups, which throw when a view is missing or has the wrong type. The forgot-password,
 * login and sign-up views get click listeners that call the fragment's handlers, and those views
 * are kept in fields so that unbind can remove the listeners. unbind clears every field and
 * listener and then the target, so a second call throws.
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

public class SocialLoginFragment_ViewBinding<T extends SocialLoginFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the listener; the same holds for the two fields below.
   */
  private View forgotPasswordView;

  private View loginButtonView;

  private View signUpView;

  /**
   * target is final so the anonymous listeners can capture it; they keep calling the fragment
   * until unbind removes them.
   */
  public SocialLoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.llTopLayout = Utils.findRequiredViewAsType(source, R.id.social_loginTopLayout, "field 'llTopLayout'", LinearLayout.class);
    target.flIconLayout = Utils.findRequiredViewAsType(source, R.id.social_loginIconLayout, "field 'flIconLayout'", FrameLayout.class);
    // The field's type is plain View, so no cast is checked.
    target.circleView = Utils.findRequiredView(source, R.id.social_loginIconCircleView, "field 'circleView'");
    target.iconCircleView = Utils.findRequiredViewAsType(source, R.id.social_loginIconIonIcon, "field 'iconCircleView'", IonIconsTextView.class);
    target.textViewLoginToComment = Utils.findRequiredViewAsType(source, R.id.social_loginTextViewLoginToComment, "field 'textViewLoginToComment'", CustomTextView.class);
    target.llBottomLayout = Utils.findRequiredViewAsType(source, R.id.social_loginBottomLayout, "field 'llBottomLayout'", RelativeLayout.class);
    target.iconEmail = Utils.findRequiredViewAsType(source, R.id.social_loginIconEmail, "field 'iconEmail'", IonIconsTextView.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.social_loginInputEmail, "field 'editTextEmail'", APSMaterialEditText.class);
    target.iconLock = Utils.findRequiredViewAsType(source, R.id.social_loginIconLock, "field 'iconLock'", IonIconsTextView.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.social_loginInputPassword, "field 'editTextPassword'", APSMaterialEditText.class);
    // One lookup supplies both the field and the click listener; the description names both so an
    // error message shows which binding failed.
    View view = Utils.findRequiredView(source, R.id.social_loginTextViewForgotPassword, "field 'textViewForgotPassword' and method 'onClickForgotPassword'");
    target.textViewForgotPassword = Utils.castView(view, R.id.social_loginTextViewForgotPassword, "field 'textViewForgotPassword'", CustomTextView.class);
    forgotPasswordView = view;
    // ButterKnife's debouncing listener ignores rapid repeat taps instead of calling the handler
    // for each one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForgotPassword();
      }
    });
    // The local view variable is reused for each clickable view.
    view = Utils.findRequiredView(source, R.id.social_loginButtonLogin, "field 'buttonLogin' and method 'onClickLogin'");
    target.buttonLogin = Utils.castView(view, R.id.social_loginButtonLogin, "field 'buttonLogin'", APSButtonWithSpinner.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.social_loginTextViewNeedToSignUp, "field 'textViewNeedToSignUp' and method 'onClickSignUp'");
    target.textViewNeedToSignUp = Utils.castView(view, R.id.social_loginTextViewNeedToSignUp, "field 'textViewNeedToSignUp'", CustomTextView.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llTopLayout = null;
    target.flIconLayout = null;
    target.circleView = null;
    target.iconCircleView = null;
    target.textViewLoginToComment = null;
    target.llBottomLayout = null;
    target.iconEmail = null;
    target.editTextEmail = null;
    target.iconLock = null;
    target.editTextPassword = null;
    target.textViewForgotPassword = null;
    target.buttonLogin = null;
    target.textViewNeedToSignUp = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // classes.
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;

    // target is cleared last, and this is what makes a later unbind throw.
    this.target = null;
  }
}
