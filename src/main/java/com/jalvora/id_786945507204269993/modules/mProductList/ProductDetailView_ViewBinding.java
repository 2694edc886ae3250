/*
 * Connects ProductDetailView's view fields to views of the given source, looked up by id and
 * checked against the expected type, and clears them again in unbind. The constructor needs a
 * source that contains every listed id. ButterKnife's findRequiredViewAsType throws when a view is
 * missing or has another type, and names the field in its message. unbind can run only once,
 * because it clears target and a second call throws IllegalStateException.
 */
package com.jalvora.id_786945507204269993.modules.mProductList;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

/**
 * Binds the detail view's fields to the views of mproduct_detail_view. Every id is required.
 */
public class ProductDetailView_ViewBinding<T extends ProductDetailView> implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind call is detected.
   */
  protected T target;

  public ProductDetailView_ViewBinding(T target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", CustomTextView.class);
    target.textViewPrice = Utils.findRequiredViewAsType(source, R.id.textViewPrice, "field 'textViewPrice'", CustomTextView.class);
    target.textViewText = Utils.findRequiredViewAsType(source, R.id.textViewText, "field 'textViewText'", CustomTextView.class);
    target.imageViewProduct = Utils.findRequiredViewAsType(source, R.id.imageViewProduct, "field 'imageViewProduct'", APSImageView.class);
    target.iconCart = Utils.findRequiredViewAsType(source, R.id.iconCart, "field 'iconCart'", IonIconsTextView.class);
    target.fabAddToCart = Utils.findRequiredViewAsType(source, R.id.fabAddToCart, "field 'fabAddToCart'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field drops the target's references to the layout's views once the binding is
    // released.
    target.rootView = null;
    target.textViewTitle = null;
    target.textViewPrice = null;
    target.textViewText = null;
    target.imageViewProduct = null;
    target.iconCart = null;
    target.fabAddToCart = null;

    this.target = null;
  }
}
