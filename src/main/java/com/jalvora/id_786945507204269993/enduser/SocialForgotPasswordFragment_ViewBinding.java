/*
 * Connects `SocialForgotPasswordFragment`'s nine annotated fields to views in its layout by id. It
 * routes clicks on the "already have code" text to `onClickAlreadyHaveCode`, and clicks on the
 * Done button to `onClickDone`. `unbind` nulls every field, removes both click listeners and
 * forgets the target, so a second call throws. Each lookup throws at bind time if its id is
 * missing from the layout.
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

public class SocialForgotPasswordFragment_ViewBinding<T extends SocialForgotPasswordFragment> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept separately from the fields so their listeners can be detached
   * in `unbind`.
   */
  private View viewAlreadyHaveCode;

  private View viewButtonDone;

  public SocialForgotPasswordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.llHeaderLayout = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordTopLayout, "field 'llHeaderLayout'", LinearLayout.class);
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordHeaderIcon, "field 'headerIcon'", IonIconsTextView.class);
    // `circleView` is declared as a plain `View`, so it is looked up without a type check. Its
    // background is cast only later, in `styleCircle`.
    target.circleView = Utils.findRequiredView(source, R.id.social_forgotPasswordIconCircleView, "field 'circleView'");
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordHeaderText, "field 'headerTextView'", CustomTextView.class);
    target.foreground = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordBottomLayout, "field 'foreground'", RelativeLayout.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordInputEmail, "field 'inputEmail'", APSMaterialEditText.class);
    target.iconEmail = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordIconEmail, "field 'iconEmail'", IonIconsTextView.class);
    // One lookup serves both the `tvCode` field and its click handler; `castView` then checks the
    // view's type.
    view = Utils.findRequiredView(source, R.id.social_forgotPasswordTextViewAlreadyHaveCode, "field 'tvCode' and method 'onClickAlreadyHaveCode'");
    target.tvCode = Utils.castView(view, R.id.social_forgotPasswordTextViewAlreadyHaveCode, "field 'tvCode'", CustomTextView.class);
    viewAlreadyHaveCode = view;
    // Debouncing drops repeat clicks until the next frame, so one tap opens the reset screen only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlreadyHaveCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.social_forgotPasswordButtonDone, "field 'buttonDone' and method 'onClickDone'");
    target.buttonDone = Utils.castView(view, R.id.social_forgotPasswordButtonDone, "field 'buttonDone'", APSButtonWithSpinner.class);
    viewButtonDone = view;
    // Together with the fragment's own spinner check, debouncing keeps a double tap from sending
    // two reset requests.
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
    // `unbind` is valid only once; after that the target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llHeaderLayout = null;
    target.headerIcon = null;
    target.circleView = null;
    target.headerTextView = null;
    target.foreground = null;
    target.inputEmail = null;
    target.iconEmail = null;
    target.tvCode = null;
    target.buttonDone = null;

    // Detaching the listeners drops their references to the fragment, so the views no longer keep
    // it alive.
    viewAlreadyHaveCode.setOnClickListener(null);
    viewAlreadyHaveCode = null;
    viewButtonDone.setOnClickListener(null);
    viewButtonDone = null;

    this.target = null;
  }
}
