/*
 * Fills the fragment's grid and its two header image fields from the inflated layout by resource
 * id, and clears them on unbind. The constructor assigns all three fields together. unbind nulls
 * them and forgets the target, so the fragment must not touch them afterwards, and a second unbind
 * throws.
 */
package com.jalvora.id_786945507204269993.modules.mBoilerPlate;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;

public class MBoilerPlate_ViewBinding<T extends MBoilerPlate> implements Unbinder {
  protected T target;

  public MBoilerPlate_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerViewCats = Utils.findRequiredViewAsType(source, R.id.boilerPlate_recyclerView, "field 'recyclerViewCats'", RecyclerView.class);
    target.imageViewGFX = Utils.findRequiredViewAsType(source, R.id.boilerPlate_imageGFXEditor, "field 'imageViewGFX'", APSImageView.class);
    target.imageViewMX = Utils.findRequiredViewAsType(source, R.id.boilerPlate_imageMX, "field 'imageViewMX'", APSImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewCats = null;
    target.imageViewGFX = null;
    target.imageViewMX = null;

    this.target = null;
  }
}
