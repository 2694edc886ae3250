/*
 * Binds a card row's icon, name and remove-button views into the view holder's fields, looking
 * each up by id and type, and clears them again on unbind. Binding happens once, in the
 * constructor, and a missing or wrongly typed view fails there rather than later.
 */
package com.jalvora.id_786945507204269993;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.application.util.APSImageView;

public class RecyclerAdapterMainView$ViewHolder_ViewBinding<T extends RecyclerAdapterMainView.ViewHolder> implements Unbinder {
  protected T target;

  public RecyclerAdapterMainView$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The description string only names the field in the error raised when this id is absent or
    // has another type.
    target.imageViewAppIcon = Utils.findRequiredViewAsType(source, R.id.imageViewAppIcon, "field 'imageViewAppIcon'", APSImageView.class);
    target.textViewAppName = Utils.findRequiredViewAsType(source, R.id.textViewAppName, "field 'textViewAppName'", TextView.class);
    target.textViewRemoveApp = Utils.findRequiredViewAsType(source, R.id.button_remove_app, "field 'textViewRemoveApp'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageViewAppIcon = null;
    target.textViewAppName = null;
    target.textViewRemoveApp = null;

    this.target = null;
  }
}
