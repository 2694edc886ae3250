/*
 * Sets the cart fragment's recyclerViewProducts from the inflated view and clears it again on
 * unbind.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;

/**
 * Binds the cart fragment's product list to the RecyclerView of ecommerce_cart_view.
 */
public class ShoppingCartFragment_ViewBinding<T extends ShoppingCartFragment> implements Unbinder {
  protected T target;

  public ShoppingCartFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws IllegalStateException when the view is missing or is not a RecyclerView.
    target.recyclerViewProducts = Utils.findRequiredViewAsType(source, R.id.recyclerViewProducts, "field 'recyclerViewProducts'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewProducts = null;

    this.target = null;
  }
}
