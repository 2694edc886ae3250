/*
 * Shows one product's image, title, price and description, along with a button that adds the
 * product to the cart. The product arrives in the arguments under "product". getInstance reuses
 * one instance, and every instance shares the cart database helper through a static field.
 * onCreateView opens that helper, onPause closes it, and onResume reopens it, creating it first if
 * it is null. updateUI rereads the arguments on each call from onCreateView and onRedrawView, and
 * leaves through onBackPressed when no product is present.
 */
package com.jalvora.id_786945507204269993.modules.mProductList;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.ImagesHelper;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.ecommerce.CartHelper;
import com.jalvora.id_786945507204269993.ecommerce.CartItem;
import com.jalvora.id_786945507204269993.ecommerce.EcommerceSQLHelper;
import com.jalvora.id_786945507204269993.ecommerce.PriceConverter;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;

import org.json.JSONArray;

public class ProductDetailView extends MainFragment {


    /**
     * ButterKnife.bind sets these views in onCreateView, and updateUI is only called after that
     * bind, so the views are set when it uses them.
     */
    @BindView(R.id.rootView) LinearLayout rootView;
    @BindView(R.id.textViewTitle) CustomTextView textViewTitle;
    @BindView(R.id.textViewPrice) CustomTextView textViewPrice;
    @BindView(R.id.textViewText) CustomTextView textViewText;
    @BindView(R.id.imageViewProduct) APSImageView imageViewProduct;
    @BindView(R.id.iconCart) IonIconsTextView iconCart;
    @BindView(R.id.fabAddToCart) FloatingActionButton fabAddToCart;

    private EcommerceSettings ecommerceSettings;
    private Product product;
    /**
     * This field is static, so every ProductDetailView shares one helper. Whichever lifecycle call
     * runs last decides whether it is open.
     */
    static EcommerceSQLHelper cartSQLHelper;
    private static ProductDetailView instance;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     * Callers must call setArguments before showing it, as MProductList does.
     */
    public static ProductDetailView getInstance(){
        if(instance == null){
            instance = new ProductDetailView();
        }
        return instance;
    }

    private void updateUI(){

        ecommerceSettings = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings();

        JsonHelper.DesignHelper design = super.getLayoutHelper();
        // Callers must put a Product under "product". Without one nothing is shown.
        product = getArguments().getParcelable("product");
        if(product == null){
            onBackPressed();
            return;
        }

        JSONArray images = product.getImages();
        String imageURL ="";
        // The screen width in x picks the image URL from the product's images array. With no
        // images or an empty URL, the image view is left as it was.
        int x = Units.getScreenSize(getActivity()).getX();

        if(images != null) {
            imageURL = new ImagesHelper().getAppropriateURLX(x, images);
        }

        //set colors
        rootView.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));

        if (!TextUtils.isEmpty(imageURL)) {

            new ASBmpHandler.Builder(getActivity(), product.getAppID()).intoImageView(imageViewProduct)
                    .withUrl(imageURL)
                    .setImageViewVisibility(View.VISIBLE)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(x)
                    .build();
        }

        iconCart.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        fabAddToCart.setRippleColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        fabAddToCart.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(design.getContent().getColors().getButtonBackground())));
        // The listener reads the product field when clicked, so after a redraw it adds the latest
        // product. It writes the cart entry before refreshing the toolbar counter, the same steps
        // the list's add-to-cart button takes.
        fabAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cartSQLHelper.createOrUpdateCartEntry(new CartItem(product));
                CartHelper ch = new CartHelper(((MainActivityApplication)getActivity()).getToolbar());
                ch.updateShoppingCartCounter(cartSQLHelper);
            }
        });

        textViewTitle.setFontStyle(design.getContent().getFonts().getTitle().getName());
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getTitle().getSize());
        textViewTitle.setTextColor(Color.parseColor(design.getContent().getColors().getTitle()));
        textViewPrice.setFontStyle(design.getContent().getFonts().getTitle().getName());
        textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getTitle().getSize());
        textViewPrice.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));

        textViewText.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewText.setShouldResize(false);
        textViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewText.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

        //set data
        textViewTitle.setText(product.getTitle());
        // The long price is formatted with the currency from ecommerceSettings, which is loaded at
        // the start of this method.
        textViewPrice.setText(PriceConverter.getPriceAsString(product.price, ecommerceSettings.getCurrency()));
        textViewText.setText(product.getDescription());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mproduct_detail_view, container, false);
        ButterKnife.bind(this, root);

        // Each onCreateView creates and opens a new helper, replacing whatever the static field
        // held.
        cartSQLHelper = new EcommerceSQLHelper(getActivity(), getAppId());
        cartSQLHelper.open();

        updateUI();

        super.onCreateView(inflater,container,savedInstanceState);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        super.closedProductModule();

        // Closes the shared helper after the base class pause steps. onResume opens it again.
        if(cartSQLHelper != null) {
            cartSQLHelper.close();
        }
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        super.openedProductModule();

        // After a pause the helper is normally still set and is only reopened. It is created here
        // only when the field is null.
        if(cartSQLHelper==null){
            cartSQLHelper = new EcommerceSQLHelper(getActivity(), getAppId());
        }
        cartSQLHelper.open();

        // updateUI sets product, so the toolbar title changes only after a product has been read.
        // A null product leaves the title unchanged.
        if (product != null) {
            ((MainActivityApplication) getActivity()).onTopBarTitleChanged(product.getTitle());
        }
    }
}
