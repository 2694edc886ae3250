/*
 * Connects `SocialActivity`'s annotated fields to views in its layout by id, and routes clicks on
 * the back arrow to `onClickHome`. `unbind` clears those fields and detaches the listener; it may
 * be called only once.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

public class SocialActivity_ViewBinding<T extends SocialActivity> implements Unbinder {
  protected T target;

  private View viewBackButton;

  public SocialActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws if the id is missing from the layout, so a layout lacking any of
    // these views fails at bind time.
    target.root = Utils.findRequiredViewAsType(source, R.id.social_containerRoot, "field 'root'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.social_container, "field 'container'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.actionbarIonArrow, "field 'iconBackButton' and method 'onClickHome'");
    target.iconBackButton = Utils.castView(view, R.id.actionbarIonArrow, "field 'iconBackButton'", IonIconsTextView.class);
    // The view is kept so `unbind` can remove its click listener.
    viewBackButton = view;
    // `DebouncingOnClickListener` drops further clicks until the next frame, so a double tap
    // triggers `onClickHome` only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHome();
      }
    });
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.actionbar_title, "field 'textViewTitle'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means `unbind` has already run; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.root = null;
    target.container = null;
    target.iconBackButton = null;
    target.textViewTitle = null;

    viewBackButton.setOnClickListener(null);
    viewBackButton = null;

    this.target = null;
  }
}
