/*
 * Butter Knife binding for SocialResetPasswordFragment: the constructor finds each bound view in
 * the inflated layout, checks its type and writes it into the fragment's fields, then wires the
 * done button to onClickDone through a debouncing click listener. unbind reverses this by clearing
 * those fields and the listener, and can run only once per binding.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.view.View;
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
 * The type parameter lets one binding serve subclasses of the fragment; target is kept so unbind
 * can clear its fields.
 */
public class SocialResetPasswordFragment_ViewBinding<T extends SocialResetPasswordFragment> implements Unbinder {
  protected T target;

  /**
   * Held apart from target.buttonDone so unbind can still remove the listener after that field is
   * cleared.
   */
  private View viewButtonDone;

  public SocialResetPasswordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of the wrong type throws at bind time, with
    // the quoted field name in the message.
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordHeaderIcon, "field 'headerIcon'", IonIconsTextView.class);
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordHeaderText, "field 'headerTextView'", CustomTextView.class);
    // No type check is needed here because circleView is declared as a plain View.
    target.circleView = Utils.findRequiredView(source, R.id.social_resetPasswordIconCircleView, "field 'circleView'");
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordTopLayout, "field 'headerLayout'", LinearLayout.class);
    target.foreground = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordBottomLayout, "field 'foreground'", RelativeLayout.class);
    target.iconEmail = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordIconEmail, "field 'iconEmail'", IonIconsTextView.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputEmail, "field 'inputEmail'", APSMaterialEditText.class);
    target.iconSecurityKey = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordIconSecurityKey, "field 'iconSecurityKey'", IonIconsTextView.class);
    target.iconOldPassword = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordIconOldPassword, "field 'iconOldPassword'", IonIconsTextView.class);
    target.inputSecurityKey = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputSecurityKey, "field 'inputSecurityKey'", APSMaterialEditText.class);
    target.inputOldPassword = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputOldPassword, "field 'inputOldPassword'", APSMaterialEditText.class);
    target.iconNewPassword = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordIconNewPassword, "field 'iconNewPassword'", IonIconsTextView.class);
    target.inputNewPassword = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputNewPassword, "field 'inputNewPassword'", APSMaterialEditText.class);
    target.inputPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputNewPasswordConfirm, "field 'inputPasswordConfirm'", APSMaterialEditText.class);
    // The button is found once as a plain View, cast for the field, and the same view receives the
    // click listener.
    view = Utils.findRequiredView(source, R.id.social_resetPasswordButtonDone, "field 'buttonDone' and method 'onClickDone'");
    target.buttonDone = Utils.castView(view, R.id.social_resetPasswordButtonDone, "field 'buttonDone'", APSButtonWithSpinner.class);
    viewButtonDone = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs its posted
    // re-enable, so a quick double tap calls onClickDone only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDone();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After the first unbind target is null, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the fragment's references to the views; fragment code that runs
    // after this must not use them.
    target.headerIcon = null;
    target.headerTextView = null;
    target.circleView = null;
    target.headerLayout = null;
    target.foreground = null;
    target.iconEmail = null;
    target.inputEmail = null;
    target.iconSecurityKey = null;
    target.iconOldPassword = null;
    target.inputSecurityKey = null;
    target.inputOldPassword = null;
    target.iconNewPassword = null;
    target.inputNewPassword = null;
    target.inputPasswordConfirm = null;
    target.buttonDone = null;

    // Removing the listener stops the button from calling back into the fragment.
    viewButtonDone.setOnClickListener(null);
    viewButtonDone = null;

    // Cleared last so the guard above rejects any later call.
    this.target = null;
  }
}
