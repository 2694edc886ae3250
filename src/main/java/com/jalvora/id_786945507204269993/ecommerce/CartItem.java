/*
 * Wraps a product as a cart line by adding the stored cart id and a quantity to the product's own
 * data.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import com.jalvora.id_786945507204269993.modules.mProductList.Product;

import org.json.JSONArray;

/**
 * A product in the cart: the product's data with the stored cart id and a quantity of at least 1.
 */
public class CartItem extends Product {

    /**
     * Null until setCartID is called.
     */
    private String cartID;
    /**
     * Starts at 1 for a new item; setQuantity stores the given value unchanged.
     */
    private int quantity = 1;

    public CartItem(Product product) {
        // Copies every product field; the superclass takes updatedAt before createdAt.
        super(product.getId(), product.getUpdatedAt(), product.getCreatedAt(), product.getVersion(), product.getAppID(),
                product.getSKU(), product.getTitle(), product.getDescription(), product.getImages(), product.getPrice());
        // images is the inherited field; a null list is replaced by an empty one so image lookups
        // get an array.
        if (images == null) {
            images = new JSONArray();
        }
    }

    public CartItem(String id, String createdAt, String updatedAt, int version, String appId, String sku, String name,
                    String description, JSONArray images, long price) {
        // Parameters arrive as createdAt, updatedAt and are passed in swapped order to match the
        // superclass.
        super(id, updatedAt, createdAt, version, appId, sku, name, description, images == null ? new JSONArray() : images, price);
    }

    public String getCartID() {
        return cartID;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setCartID(String cartID) {
        this.cartID = cartID;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
