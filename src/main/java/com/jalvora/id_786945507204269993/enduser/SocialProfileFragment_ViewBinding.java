/*
 * Connects SocialProfileFragment's four bound fields and its change-password click handler to
 * views in the inflated layout, and detaches them again in unbind.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

/**
 * Binds the three profile header views and the change-password link; the required lookups throw
 * when a view is missing.
 */
public class SocialProfileFragment_ViewBinding<T extends SocialProfileFragment> implements Unbinder {
  protected T target;

  private View changePasswordView;

  /**
   * Only the change-password view gets a listener; the other three views are just assigned to
   * fields.
   */
  public SocialProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.social_profileHeaderIcon, "field 'headerIcon'", IonIconsTextView.class);
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.social_profileHeaderText, "field 'headerTextView'", CustomTextView.class);
    target.iconCircle = Utils.findRequiredView(source, R.id.social_profileIconCircleView, "field 'iconCircle'");
    // One lookup supplies both the field and the click target, and the description names both for
    // the error message.
    View view = Utils.findRequiredView(source, R.id.social_profileChangePassword, "field 'textViewChangePassword' and method 'onClickChangePassword'");
    target.textViewChangePassword = Utils.castView(view, R.id.social_profileChangePassword, "field 'textViewChangePassword'", CustomTextView.class);
    changePasswordView = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not open two
    // change-password screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangePassword();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerIcon = null;
    target.headerTextView = null;
    target.iconCircle = null;
    target.textViewChangePassword = null;

    // The listener is removed so the view no longer calls the fragment after unbinding.
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;

    // Clearing target last is what makes a second unbind throw.
    this.target = null;
  }
}
