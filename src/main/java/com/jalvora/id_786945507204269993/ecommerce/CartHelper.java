package com.jalvora.id_786945507204269993.ecommerce;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jalvora.id_786945507204269993.R;

/**
 * Keeps the toolbar's cart icon (cartIconRoot) and its item counter (cartIconCounter) up to date.
 * A toolbar without the icon is left alone.
 */
public class CartHelper {

    private View cartIconRoot;
    private TextView cartIconCounter;

    public CartHelper(Toolbar toolbar) {
        if (toolbar != null) {
            cartIconRoot = toolbar.findViewById(R.id.cartIconRoot);
            cartIconCounter = toolbar.findViewById(R.id.cartIconCounter);
        }
    }

    /**
     * Shows the number of items in the cart (quantities added up); an empty cart hides the counter.
     */
    public void updateShoppingCartCounter(EcommerceSQLHelper cartSQLHelper) {
        if (cartIconCounter == null) {
            return;
        }
        int amount = cartSQLHelper.getCartTotalAmount();
        cartIconCounter.setText(String.valueOf(amount));
        cartIconCounter.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
    }

    public void show() {
        if (cartIconRoot != null) {
            cartIconRoot.setVisibility(View.VISIBLE);
        }
    }
}
