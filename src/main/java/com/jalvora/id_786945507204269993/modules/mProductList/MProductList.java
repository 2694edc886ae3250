/*
 * Shows the module's products in a RecyclerView grid, where the user can open a product or add it
 * to the cart. onCreateView opens the cart database and reads the cached JSON file for this
 * fragment's tag into products. If that list is empty, it shows a spinner adapter. onRedrawView
 * parses the module's "settings" into a layout and tags, draws the cached list and starts a
 * request with id 98765. onRestRequestCallback parses the reply and redraws only when the list is
 * empty on both sides or productsChanged reports a difference. The cart helper opens in
 * onCreateView and onResume and closes in onPause.
 */
package com.jalvora.id_786945507204269993.modules.mProductList;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.ecommerce.CartHelper;
import com.jalvora.id_786945507204269993.ecommerce.CartItem;
import com.jalvora.id_786945507204269993.ecommerce.EcommerceSQLHelper;
import com.jalvora.id_786945507204269993.ecommerce.ProductQueryBuilder;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.jalvora.id_786945507204269993.views.ListStateAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class MProductList extends MainFragment {

    /**
     * This counter is only incremented and logged in onRedrawView. Nothing branches on its value.
     */
    int onRedrawCounter = 0;

    View mainView;
    private EcommerceSQLHelper cartSQLHelper;

    //Adapter
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ProductListAdapter adapter;
    private EcommerceSettings ecommerceSettings;

    //Settings
    ProductListSettings productListSettings;
    /**
     * onCreateView sets this to a list that is never null, because deserializeProducts never
     * returns null. After that, only productsChanged replaces it.
     */
    ArrayList<Product> products;

    //Callbacks
    ProductListAdapter.OnProductClick onProductClick = new ProductListAdapter.OnProductClick() {
        @Override
        public void onItemClick(Product product) {
            // getInstance hands back one shared fragment, so each tap puts new arguments on it.
            // The tapped product goes under "product", the key that fragment's updateUI reads.
            ProductDetailView productDetailView = ProductDetailView.getInstance();

            Bundle bundle = new Bundle();
            bundle.putParcelable("product", product);

            productDetailView.setArguments(bundle);

            switchFragmentInContainer(productDetailView, getTag(), true);
        }
    };

    ProductListAdapter.OnAddToCartClick onAddToCartClick = new ProductListAdapter.OnAddToCartClick() {
        // Writes the product into the cart database opened in onCreateView, then refreshes the
        // toolbar counter from that same database. The write comes first, so the new count
        // includes this product.
        @Override
        public void OnAddToCartClick(Product product) {
            CartHelper ch = new CartHelper(((MainActivityApplication) getActivity()).getToolbar());

            cartSQLHelper.createOrUpdateCartEntry(new CartItem(product));
            ch.updateShoppingCartCounter(cartSQLHelper);
        }
    };

    /**
     * Never returns null. Null or empty input gives an empty list. An entry that fails to parse is
     * left out and the others are kept. A missing "img" gives null images. The
     * "id" value is passed as both id and SKU, and "amount" is passed as the price.
     */
    private ArrayList<Product> deserializeProducts(JSONArray productsJSON) {
        ArrayList<Product> newProducts;

        if (productsJSON != null && productsJSON.length() >= 1) {
            newProducts = new ArrayList<Product>();

            for (int i = 0; i < productsJSON.length(); i++) {

                try {
                    JSONObject product = productsJSON.getJSONObject(i);

                    JSONArray imagesArray = null;
                    if (product.has("img")) {
                        imagesArray = product.getJSONArray("img");
                    }

                    Product p = new Product(product.getString("id"),
                            product.getString("created_at"),
                            product.getString("updated_at"),
                            product.getInt("version"),
                            getAppId(),
                            product.getString("id"),
                            product.getString("name"),
                            product.getString("description"),
                            imagesArray,
                            product.getLong("amount")
                    );
                    newProducts.add(p);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } else {
            newProducts = new ArrayList<>();
        }
        return newProducts;
    }

    /**
     * Returns null when the file is missing, empty or not a valid JSON array. deserializeProducts
     * turns each of these cases into an empty list, and onCreateView then shows the spinner.
     */
    private JSONArray getCachedData() {
        File f = Util.getFile(getActivity(), getAppId(), getCachedFileName());

        if (f.exists() && f.length() > 0) {
            try {
                return new JSONArray(Util.getStringFromFile(f));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * queryProducts passes this same name to saveData, so the cache and the request share one file
     * name per fragment tag. For example, tag "shop" gives "products_shop", and fragments with
     * different tags use separate files.
     */
    private String getCachedFileName() {
        return "products_" + getTag();
    }

    /**
     * Side effect: when this returns true, it has already replaced this.products with the new
     * list. Lists are matched by id and compared by version. A size change, or a product whose id
     * the new list lacks, always counts as a change.
     */
    private boolean productsChanged(ArrayList<Product> products) {

        // Order is ignored. With old [A v1, B v2] and new [B v2, A v1], this returns false and
        // keeps the old list. With new [B v2, A v3], it returns true at the version check and
        // stores the new list.
        if (this.products == null || products.size() != this.products.size()) {
            this.products = products;
            return true;
        }

        // Each old product is searched for across the whole new list, so a check makes up to old
        // size times new size id comparisons.
        for (int i = 0; i < this.products.size(); i++) {
            boolean found = false;
            for (int y = 0; y < products.size(); y++) {
                if (this.products.get(i).getId().equals(products.get(y).getId())) {
                    found = true;
                    if (this.products.get(i).getVersion() != products.get(y).getVersion()) {
                        this.products = products;
                        return true;
                    }
                }
            }
            if (!found) {
                this.products = products;
                return true;
            }
        }

        return false;
    }

    /**
     * Shows one column whose only adapter is a ListStateAdapter built with state 1. updateUI uses
     * state 2 for an empty result.
     */
    private void showSpinnerItem() {
        ListStateAdapter spinnerAdapter = new ListStateAdapter(getLayoutHelper(), 1);
        layoutManager = new GridLayoutManager(getActivity(), 1);

        mRecyclerView.setAdapter(spinnerAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * When products is null, only the background color is set and the RecyclerView keeps its
     * current adapter. Otherwise, each call builds a new adapter and GridLayoutManager instead of
     * updating the existing ones.
     */
    private void updateUI(ArrayList<Product> products) {
        mainView.findViewById(R.id.mproductListMainView).setBackgroundColor(Color.parseColor(getLayoutHelper().getContent().getColors().getBackground()));

        if (products != null) {
            if (products.size() < 1) {
                ListStateAdapter stateAdapter = new ListStateAdapter(getLayoutHelper(), 2);
                layoutManager = new GridLayoutManager(getActivity(), 1);

                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(stateAdapter);
            } else {
                adapter = new ProductListAdapter(products, onProductClick, onAddToCartClick, getLayoutHelper(), getActivity(), ecommerceSettings);

                String layout;
                // productListSettings stays null until the first onRedrawView, so any draw before
                // that falls back to "feed".
                if (productListSettings != null) {
                    layout = productListSettings.getLayout();
                } else {
                    layout = "feed";
                }

                adapter.setGridStyle(layout);

                // Column counts: "list" uses 1. "grid" uses 4 on a tablet and 2 otherwise. "feed"
                // uses 2 on a tablet and 1 otherwise. Any other layout name keeps 1.
                int gridCount = 1;
                switch (layout) {

                    case "list":
                        gridCount = 1;
                        break;
                    case "grid":
                        if (getResources().getBoolean(R.bool.is_tablet)) {
                            gridCount = 4;
                        } else {
                            gridCount = 2;
                        }
                        break;
                    case "feed":
                        if (getResources().getBoolean(R.bool.is_tablet)) {
                            gridCount = 2;
                        } else {
                            gridCount = 1;
                        }
                        break;
                }

                layoutManager = new GridLayoutManager(getActivity(), gridCount);

                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(adapter);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //cart
        cartSQLHelper = new EcommerceSQLHelper(getActivity(), getAppId());
        cartSQLHelper.open();
        mainView = inflater.inflate(R.layout.mproductlist_listview, container, false);
        mRecyclerView = mainView.findViewById(R.id.mproductListRecyclerView);
        mRecyclerView.setHasFixedSize(false);
        // A one-column manager is set here so the RecyclerView has a layout manager before any
        // adapter is attached.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(layoutManager);

        ecommerceSettings = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings();


        // The cached list fills products so that onRedrawView can draw it before the network reply
        // arrives. An empty cache leaves the spinner showing.
        JSONArray cachedData = getCachedData();

        products = deserializeProducts(cachedData);

        if (products == null || products.size() < 1) {
            showSpinnerItem();
        }

        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    @Override
    public void onPause() {
        // The cart database stays open only from onCreateView or onResume until onPause. The null
        // check covers a pause before onCreateView has created the helper.
        if (cartSQLHelper != null) {
            cartSQLHelper.close();
        }
        super.closedProductModule();
        super.onPause();
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        onRedrawCounter++;
        Log.d("MProduct", "onredraw count: " + onRedrawCounter);

        // Settings are parsed before anything is drawn, because updateUI reads the layout and
        // queryProducts reads the tags from productListSettings.
        Gson gson = new Gson();
        try {
            productListSettings = gson.fromJson(moduleData.getModuleData().getJSONObject("settings").toString(), ProductListSettings.class);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing "settings" object or a JSON error gives layout "list" with no tags. A
            // settings object that is present but has no layout gets "feed" below instead.
            productListSettings = new ProductListSettings("list", new String[0]);
        }

        if (productListSettings.getLayout() == null) {
            productListSettings.setLayout("feed");
        }

        // Null tags become an empty array, so queryProducts always hands ProductQueryBuilder a
        // non-null array.
        if (productListSettings.getTags() == null) {
            productListSettings.setTags(new String[0]);
        }

        // Draws the cached list right away. The request below runs on every redraw, even when the
        // cache was already drawn.
        if (products != null) {
            updateUI(products);
        }

        queryProducts();
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int id) {
        // Only id 98765, the one queryProducts passes to restRequest, is handled here. A non-200
        // code or a body that is not a JSON array leaves the current list or spinner in place.
        if (id == 98765) { //productQuery
            Response response = responses.get(0);

            if (response.getResponseCode() == 200) {
                try {

                    ArrayList<Product> newProducts = deserializeProducts(new JSONArray(response.getBody()));

                    // If both lists are empty, productsChanged is skipped and updateUI swaps the
                    // spinner for the empty state. If the new list is empty but the old one is
                    // not, the size check stores the empty list and the empty state is shown. In
                    // every other changed case, products already holds the new list when updateUI
                    // runs.
                    if ((newProducts.size() < 1 && products.size() < 1) || productsChanged(newProducts)) {
                        updateUI(products);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        super.openedProductModule();
        // Reopens the helper that onPause closed. The null check skips this when onCreateView has
        // not yet created it.
        if (cartSQLHelper != null) {
            cartSQLHelper.open();
        }


    }

    public void queryProducts() {

        // The spinner appears only when there is nothing to show, so a cached list stays visible
        // while the request runs.
        if (products == null || products.size() < 1) {
            showSpinnerItem();
        }

        String url = ProductQueryBuilder.formatURL(getActivity(), productListSettings.getTags(), this.getAppId());
        String fileName = getCachedFileName();

        // The cache file name given to saveData is the same one getCachedData reads from on the
        // next onCreateView.
        Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId()).saveData(fileName);
        restRequest(restBuilder, this.getTag(), 98765);
    }

    private class ProductListSettings {
        private String layout = "";
        private String[] tags;

        public ProductListSettings(String layout, String[] tags) {
            this.layout = layout;
            this.tags = tags;
        }

        /**
         * Two settings objects are equal only when the layout strings match and the tag arrays
         * have the same length with equal strings at each index. So ["a","b"] and ["b","a"]
         * differ. The layout and tags must be non-null on both sides.
         */
        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ProductListSettings)) {
                return false;
            }
            ProductListSettings other = ((ProductListSettings) obj);

            if (!this.layout.equals(other.getLayout()) || tags.length != other.getTags().length) {
                return false;
            }
            for (int i = 0; i < tags.length; i++) {
                if (!tags[i].equals(other.getTags()[i])) {
                    return false;
                }
            }
            return true;
        }

        public String getLayout() {
            return layout;
        }

        public String[] getTags() {
            return tags;
        }

        public void setLayout(String layout) {
            this.layout = layout;
        }

        public void setTags(String[] tags) {
            this.tags = tags;
        }
    }
}
