/*
 * Binds the drawer's list, background image and settings icon from the inflated view into the
 * fragment's fields, failing if any of them is missing or has the wrong type, and sets those
 * fields back to null on unbind.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

public class SlidingPaneFragment_ViewBinding<T extends SlidingPaneFragment> implements Unbinder {
  protected T target;

  public SlidingPaneFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listViewDrawer, "field 'mListView'", ListView.class);
    target.mBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.imageViewBGDrawer, "field 'mBackgroundImageView'", APSImageView.class);
    target.tvSettings = Utils.findRequiredViewAsType(source, R.id.faSettings, "field 'tvSettings'", IonIconsTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding a second time throws, since the target is set to null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mBackgroundImageView = null;
    target.tvSettings = null;

    this.target = null;
  }
}
