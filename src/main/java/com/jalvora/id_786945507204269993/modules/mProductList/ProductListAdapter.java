/*
 * Binds a list of Product objects to item views, styles each one with the colours and fonts of the
 * design helper, and forwards taps to the two callback interfaces. gridStyle is read in two
 * places. When holders are created, it picks the layout. When they are bound, it sets the
 * requested image width and whether the description shows. setGridStyle therefore refreshes every
 * bound item after changing it.
 */
package com.jalvora.id_786945507204269993.modules.mProductList;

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
import com.jalvora.id_786945507204269993.ecommerce.PriceConverter;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

import java.util.ArrayList;

/**
 * Shows products in one of three styles: "list" (small image beside name and price), "grid" (cards
 * with image, name and price) and "feed" (full-width cards that also show the description). A tap on
 * an item opens it, a tap on its cart icon adds it to the cart.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {

    /**
     * The caller's list is kept as is and read by position, so changes to it need a notify call to
     * appear.
     */
    private ArrayList<Product> products;
    private OnProductClick onProductClick;
    private OnAddToCartClick onAddToCartClick;
    private JsonHelper.DesignHelper design;
    private Activity activity;
    private EcommerceSettings ecommerceSettings;
    /**
     * Only "list" picks the row layout. "grid" and "feed" both use the card layout and differ only
     * in image width and in whether the description shows.
     */
    private String gridStyle = "feed";

    public interface OnProductClick {
        void onItemClick(Product product);
    }

    public interface OnAddToCartClick {
        void OnAddToCartClick(Product product);
    }

    /**
     * ecommerceSettings may be null (no shop settings loaded yet): prices are then not shown.
     */
    public ProductListAdapter(ArrayList<Product> products, OnProductClick onProductClick, OnAddToCartClick onAddToCartClick,
                              JsonHelper.DesignHelper design, Activity activity, EcommerceSettings ecommerceSettings) {
        this.products = products;
        this.onProductClick = onProductClick;
        this.onAddToCartClick = onAddToCartClick;
        this.design = design;
        this.activity = activity;
        this.ecommerceSettings = ecommerceSettings;
    }

    public void setGridStyle(String gridStyle) {
        this.gridStyle = gridStyle;
        // Rebinds every item so that image widths and description visibility follow the new style.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With gridStyle "list" a holder inflates mproductlist_item_list. With "grid", "feed" or
        // any other value it inflates mproductlist_item_card.
        int layout = gridStyle.equals("list") ? R.layout.mproductlist_item_list : R.layout.mproductlist_item_card;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Product product = products.get(position);
        // Colours and fonts are applied on every bind, so a recycled view always takes the current
        // design.
        JsonHelper.Colors colors = design.getContent().getColors();

        holder.root.setBackgroundColor(Color.parseColor(colors.getForeground()));
        holder.title.setFontProperties(design.getContent().getFonts().getTitle());
        holder.title.setColor(colors.getTitle());
        holder.price.setFontProperties(design.getContent().getFonts().getSubtitle());
        holder.price.setColor(colors.getLink());
        holder.addToCart.setTextColor(Color.parseColor(colors.getButtonBackground()));

        holder.title.setText(product.getTitle());
        if (ecommerceSettings != null) {
            holder.price.setText(PriceConverter.getPriceAsString(product.getPrice(), ecommerceSettings.getCurrency()));
        }
        // holder.text is null when the inflated layout has no mproductItemText view. The card
        // layout shows the description only in feed style.
        if (holder.text != null) {
            holder.text.setVisibility(gridStyle.equals("feed") ? View.VISIBLE : View.GONE);
            holder.text.setFontProperties(design.getContent().getFonts().getText());
            holder.text.setColor(colors.getText());
            holder.text.setText(product.getDescription());
        }

        // The image is asked for in the width it takes: a fixed thumbnail in the list, half the
        // screen in the grid, the whole screen in the feed.
        int width;
        if (gridStyle.equals("list")) {
            width = Units.dpToPx(activity, 80);
        } else if (gridStyle.equals("grid")) {
            // On a 1080 px screen, grid asks for a 540 px image and feed asks for 1080 px.
            width = Units.getScreenSize(activity).getX() / 2;
        } else {
            width = Units.getScreenSize(activity).getX();
        }
        // A null image list, or an empty URL from the helper, skips the image load.
        String imageURL = product.getImages() == null ? "" : new ImagesHelper().getAppropriateURLX(width, product.getImages());
        if (!TextUtils.isEmpty(imageURL)) {
            new ASBmpHandler.Builder(activity, product.getAppID()).intoImageView(holder.image).withUrl(imageURL)
                    .setImageViewVisibility(View.VISIBLE).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).withDimensions(width).build();
        }

        // Both listeners are set again on each bind, so a recycled view always reports the product
        // it currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClick.onItemClick(product);
            }
        });
        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddToCartClick.OnAddToCartClick(product);
            }
        });
    }

    /**
     * Each view is looked up once, when the holder is created, and the reference is reused on
     * every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View root;
        APSImageView image;
        CustomTextView title, price, text;
        IonIconsTextView addToCart;

        public ViewHolder(View itemView) {
            super(itemView);
            // Any id missing from the inflated layout leaves its field null.
            root = itemView.findViewById(R.id.mproductItemRoot);
            image = itemView.findViewById(R.id.mproductItemImage);
            title = itemView.findViewById(R.id.mproductItemTitle);
            price = itemView.findViewById(R.id.mproductItemPrice);
            text = itemView.findViewById(R.id.mproductItemText);
            addToCart = itemView.findViewById(R.id.mproductItemAddToCart);
        }
    }
}
