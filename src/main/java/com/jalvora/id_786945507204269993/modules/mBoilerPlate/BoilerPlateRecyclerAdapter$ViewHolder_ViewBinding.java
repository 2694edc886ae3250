/*
 * Fills a list row holder's four view fields from its inflated row by resource id, and clears them
 * again on unbind. The constructor looks up each view and casts it to its field's type. unbind
 * nulls the fields and drops the target, so the holder's views must not be used after it.
 */
package com.jalvora.id_786945507204269993.modules.mBoilerPlate;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.font.CustomTextView;

public class BoilerPlateRecyclerAdapter$ViewHolder_ViewBinding<T extends BoilerPlateRecyclerAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public BoilerPlateRecyclerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup names the field it fills, so a layout that lacks one of these ids points
    // straight at the field concerned.
    target.root = Utils.findRequiredViewAsType(source, R.id.boilerPlate_itemRoot, "field 'root'", RelativeLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.boilerPlate_itemViewImageView, "field 'imageView'", APSImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.boilerPlate_itemViewTextViewTitle, "field 'textView'", CustomTextView.class);
    target.textViewSubtitle = Utils.findRequiredViewAsType(source, R.id.boilerPlate_itemViewTextSubtitle, "field 'textViewSubtitle'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A cleared binding has no target left, so a second unbind fails here instead of quietly
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.root = null;
    target.imageView = null;
    target.textView = null;
    target.textViewSubtitle = null;

    this.target = null;
  }
}
