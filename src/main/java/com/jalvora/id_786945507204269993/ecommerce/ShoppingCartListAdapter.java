/*
 * Renders the cart items as RecyclerView rows styled from the design settings. The adapter keeps
 * the list it is given and only displays it. Quantity changes are left to the OnQuantityClick
 * owner, after which the adapter redraws that row; a removal takes effect only when the owner
 * calls removeItem. Row positions are looked up from the item each time, because removals shift
 * them.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.ImagesHelper;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

import java.util.ArrayList;

/**
 * One row per cart item: image, name, unit price, quantity with minus and plus, and remove. The
 * clicks go to OnQuantityClick with the list's own item; the row then shows the item's new
 * quantity.
 */
public class ShoppingCartListAdapter extends RecyclerView.Adapter<ShoppingCartListAdapter.ViewHolder> {

    private Activity activity;
    private OnQuantityClick onQuantityClick;
    private JsonHelper.DesignHelper design;
    /**
     * The caller's list itself, not a copy, so removeItem also changes the list the caller holds;
     * null becomes an empty list.
     */
    private ArrayList<CartItem> cartItems;
    private String currency;

    public interface OnQuantityClick {
        void onQuantityMinusClick(CartItem c);

        void onQuantityPlusClick(CartItem c);

        void onQuantityRemoveClick(CartItem c);
    }

    public ShoppingCartListAdapter(Activity activity, OnQuantityClick onQuantityClick, JsonHelper.DesignHelper design,
                                   ArrayList<CartItem> cartItems, RecyclerView.LayoutManager layoutManager,
                                   EcommerceSettings ecommerceSettings, String currency) {
        this.activity = activity;
        this.onQuantityClick = onQuantityClick;
        this.design = design;
        this.cartItems = cartItems == null ? new ArrayList<CartItem>() : cartItems;
        this.currency = currency;
    }

    /**
     * Removes the item's row and returns the remaining list.
     */
    public ArrayList<CartItem> removeItem(CartItem cartItem) {
        // indexOf finds the item by equals; an item that is not in the list changes nothing, and
        // the list is still returned.
        int index = cartItems.indexOf(cartItem);
        if (index != -1) {
            cartItems.remove(index);
            // notifyItemRemoved updates only that row and lets the later rows shift up.
            notifyItemRemoved(index);
        }
        return cartItems;
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ecommerce_cart_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listeners below can capture this item.
        final CartItem item = cartItems.get(position);
        JsonHelper.Colors colors = design.getContent().getColors();

        holder.root.setBackgroundColor(Color.parseColor(colors.getForeground()));
        holder.title.setFontProperties(design.getContent().getFonts().getSubtitle());
        holder.title.setColor(colors.getTitle());
        holder.price.setFontProperties(design.getContent().getFonts().getSubtitle());
        holder.price.setColor(colors.getLink());
        holder.quantity.setFontProperties(design.getContent().getFonts().getText());
        holder.quantity.setColor(colors.getText());
        holder.minus.setTextColor(Color.parseColor(colors.getButtonBackground()));
        holder.plus.setTextColor(Color.parseColor(colors.getButtonBackground()));
        holder.remove.setTextColor(Color.parseColor(colors.getSubtitle()));

        holder.title.setText(item.getTitle());
        // Shows the unit price, not price times quantity.
        holder.price.setText(PriceConverter.getPriceAsString(item.getPrice(), currency));
        holder.quantity.setText(String.valueOf(item.getQuantity()));

        // 64 dp in pixels, for example 128 on a screen with density 2; it is used both to pick the
        // image URL and as the load size.
        int size = Units.dpToPx(activity, 64);
        String imageURL = new ImagesHelper().getAppropriateURLX(size, item.getImages());
        // No load is started when there is no URL.
        if (!TextUtils.isEmpty(imageURL)) {
            new ASBmpHandler.Builder(activity, item.getAppID()).intoImageView(holder.image).withUrl(imageURL)
                    .withDimensions(size, size).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).build();
        }

        // Listeners are set again on every bind, since recycled holders move between items.
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuantityClick.onQuantityMinusClick(item);
                // The owner changes the quantity; refresh then redraws the row so the new value
                // shows.
                refresh(item);
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuantityClick.onQuantityPlusClick(item);
                refresh(item);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No refresh here: the row goes away only when the owner calls removeItem.
                onQuantityClick.onQuantityRemoveClick(item);
            }
        });
    }

    /**
     * Looks the index up again, since the bind position may be out of date after removals; an item
     * no longer in the list is ignored.
     */
    private void refresh(CartItem item) {
        int index = cartItems.indexOf(item);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Views are found once per holder and reused on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View root;
        APSImageView image;
        CustomTextView title, price, quantity;
        IonIconsTextView minus, plus, remove;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ecommerceCartItemRoot);
            image = itemView.findViewById(R.id.ecommerceCartItemImage);
            title = itemView.findViewById(R.id.ecommerceCartItemTitle);
            price = itemView.findViewById(R.id.ecommerceCartItemPrice);
            quantity = itemView.findViewById(R.id.ecommerceCartItemQuantity);
            minus = itemView.findViewById(R.id.ecommerceCartItemMinus);
            plus = itemView.findViewById(R.id.ecommerceCartItemPlus);
            remove = itemView.findViewById(R.id.ecommerceCartItemRemove);
        }
    }
}
