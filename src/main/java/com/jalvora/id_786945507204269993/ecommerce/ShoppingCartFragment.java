/*
 * Shows the shopping cart stored in a local database as a single-column list, keeps it in step
 * with quantity taps, and checks it against the server's product data. The host activity is cast
 * to EcommerceCommunnicationInterface on attach and must implement it; it receives totals, icon
 * changes and the enable or disable signals for continuing. Data flows from cartSQLHelper into the
 * cartItems list and into a ShoppingCartListAdapter built by updateUI. Quantity callbacks write to
 * the database first and then mirror the result in the list. Validation posts the cart ids, and
 * onRestRequestCallback routes each reply by URL to updateProducts or updateEcommerce.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.FileNames;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.mProductList.Product;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends MainFragment {

  /**
   * Static, so the URLs built in onCreate are shared by every instance; onRestRequestCallback
   * relies on a reply's URL text equalling these strings exactly.
   */
  private static String ECOMMERCE_URL;
  private static String BATCH_URL;
  private ShoppingCartListAdapter adapter;
  EcommerceSettings ecommerceSettings;
  ArrayList<CartItem> cartItems;
  /**
   * Inflated once and reused: later onCreateView calls return the same view after detaching it
   * from its old parent.
   */
  View v;
  @BindView(R.id.recyclerViewProducts) RecyclerView recyclerViewProducts;
  private EcommerceSQLHelper cartSQLHelper;
  private CartHelper cartHelper;
  private RecyclerView.LayoutManager recyclerLayoutManager;
  /**
   * Set in onAttachToContext and used without a null check in onCreateView, validateCart,
   * updateProducts and updateUI; only the quantity callbacks guard against null.
   */
  EcommerceCommunnicationInterface interfaceCartUpdate;


  ShoppingCartListAdapter.OnQuantityClick onQuantityClick = new ShoppingCartListAdapter.OnQuantityClick() {
    @Override
    public void onQuantityMinusClick(CartItem c) {
      /**
       * Decrease the quantity by 1, if it results on 0, remove the entry
       */
      CartItem cartItem = cartSQLHelper.createOrUpdateCartEntry(c, 11);
      // A null result or a quantity of zero is treated as removal, so the else branch drops the
      // row from the adapter and takes the adapter's returned list as the new cartItems.
      if (cartItem != null && cartItem.getQuantity() > 0) {
        int index = cartItems.indexOf(c);
        if (index != -1) {
          CartItem cartItemInList = cartItems.get(index);
          cartItemInList.setQuantity(cartItem.getQuantity());
        } else {
          // An item still stored with a positive quantity but absent from the list has its
          // database entry deleted, and the method returns without telling the host.
          cartSQLHelper.deleteCartEntry(c.getId());
          return;
        }
      } else {
        cartItems = adapter.removeItem(c);
      }

      // The host recomputes the total from the whole list after every change.
      if (interfaceCartUpdate != null) {
        interfaceCartUpdate.updateTotal(cartItems);
        if (cartItems.isEmpty()) {
          interfaceCartUpdate.disableContinue(false);
        }
      }
    }

    @Override
    public void onQuantityPlusClick(CartItem c) {
      // Precondition: c is in cartItems and the helper returns a stored item; otherwise indexOf
      // gives -1 or storedItem is null and the next lines throw.
      CartItem storedItem = cartSQLHelper.createOrUpdateCartEntry(c, 22);
      CartItem cartItem = cartItems.get(cartItems.indexOf(c));
      cartItem.setQuantity(storedItem.getQuantity());
      if (interfaceCartUpdate != null) {
        interfaceCartUpdate.updateTotal(cartItems);
      }
    }

    @Override
    public void onQuantityRemoveClick(CartItem c) {
      // Unlike the minus path, removal deletes the database entry unconditionally, whatever the
      // quantity.
      cartSQLHelper.deleteCartEntry(c.getId());

      cartItems = adapter.removeItem(c);
      if (interfaceCartUpdate != null) {
        interfaceCartUpdate.updateTotal(cartItems);
        if (cartItems.isEmpty()) {
          interfaceCartUpdate.disableContinue(false);
        }
      }
    }
  };

  @Override protected void onAttachToContext(Context context) {
    super.onAttachToContext(context);
    // Throws ClassCastException if the host context does not implement the interface.
    interfaceCartUpdate = (EcommerceCommunnicationInterface) context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both URLs join the same API base with endpoint paths from string resources, and they are
    // rebuilt on every onCreate.
    ECOMMERCE_URL = getString(R.string.ecommerce_api_url) + getString(R.string.api_ecommerce_settings);
    BATCH_URL = getString(R.string.ecommerce_api_url) + getString(R.string.api_products) + getString(R.string.api_batch);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The database helper, cart list and adapter are created only on the first inflation; a
    // retained view skips all of it.
    if (v == null) {
      v = inflater.inflate(R.layout.ecommerce_cart_view, container, false);
      ButterKnife.bind(this, v);
      cartSQLHelper = new EcommerceSQLHelper(getActivity(), getAppId());
      cartSQLHelper.open();
      cartHelper = new CartHelper(((MainActivityApplication) getActivity())
          .getToolbar());
      cartItems = cartSQLHelper.getAllCartItems();
      // Server validation runs only on a fresh start, not when restored from saved state, and this
      // call does not refresh the ecommerce settings.
      if (savedInstanceState == null) {
        validateCart(cartItems, false);
      }
      // Settings must be loaded before updateUI, which reads getCurrency from them.
      ecommerceSettings = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings();
      recyclerLayoutManager = new GridLayoutManager(getActivity(), 1);
      recyclerViewProducts.setLayoutManager(recyclerLayoutManager);
      updateUI(cartItems);
      interfaceCartUpdate.updateTotal(cartItems);
    } else {
      // A reused view may still sit in its previous container; it has to be removed first, because
      // Android refuses to add a view that already has a parent.
      ViewGroup parent = (ViewGroup) v.getParent();
      if (parent != null) {
        parent.removeView(v);
      }
    }
    super.onCreateView(inflater, container, savedInstanceState);
    return v;
  }

  @Override public void onRedrawView(APSModuleClasses moduleData) {

  }

  private void validateCart(ArrayList<CartItem> cartItems, boolean withCurrency) {
    // A null or empty cart sends nothing and leaves the continue state unchanged.
    if (cartItems != null && !cartItems.isEmpty()) {
      // disableContinue is called before the request; enableContinue is called only when a 200
      // reply reaches updateProducts.
      interfaceCartUpdate.disableContinue(true);

      String action = "GET";

      JSONArray ids = new JSONArray();

      for (int i = 0; i < cartItems.size(); i++) {
        ids.put(cartItems.get(i).getId());
      }

      // Example: two items give {"action":"GET","ids":[idA,idB]}, with ids in list order.
      JSONObject body = new JSONObject();

      try {
        body.put("action", action);
        body.put("ids", ids);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      /**
       * Downloading the product data to validate the cart.
       */
      Rest.Builder restBuilder = new Rest.Builder(getActivity(), BATCH_URL, getAppId())
          .method("POST").body(body);
      // With currency, the batch request and the settings download go out together under request
      // code 1998, and the settings reply is also saved to the ecommerce file for this app id.
      if (withCurrency) {
        Rest.Builder restBuilderEcommerce = new Rest.Builder(getActivity(), ECOMMERCE_URL, getAppId())
            .saveData(FileNames.ecommerceFileName(getAppId()));
        ArrayList<Rest.Builder> restBuilders = new ArrayList<>(2);
        restBuilders.add(restBuilder);
        restBuilders.add(restBuilderEcommerce);
        restRequest(restBuilders, getTag(), 1998);
      } else {
        restRequest(restBuilder, getTag(), 1998);
      }
    }
  }

  @Override public void onRestRequestCallback(ArrayList<Response> resp, int requestCode) {
    // Replies with another request code, or whose URL matches neither endpoint, are ignored.
    if (requestCode == 1998) {
      for (Response r : resp) {
        String url =  r.getUrl().toString();
        if (url.equals(BATCH_URL)) {
          updateProducts(r);
        } else if (url.equals(ECOMMERCE_URL)) {
          updateEcommerce(r);
        }
      }
    }
  }

  private void updateProducts(Response resp) {
    // Only a 200 reply re-enables continuing; any other code just shows a snackbar.
    if (resp.getResponseCode() == 200) {
      boolean didUpdate = false;
      try {
        ArrayList<Product> products = deserializeProducts(new JSONArray(resp.getBody()));
        for (int i = 0; i < cartItems.size(); i++) {
          CartItem cartItem = cartItems.get(i);
          Product product = null;
          // Linear search with no break, so if several products share an id the last one wins; the
          // cost is cart size times product count.
          for (Product p : products) {
            if (p.getId().equals(cartItem.getId())) {
              product = p;
            }
          }

          // A cart item missing from the reply is deleted from the database and the list, and i
          // steps back so the item that moved into slot i is checked next. Example: [A,B,C] with B
          // missing removes B at i=1, i becomes 0, the loop raises it to 1 and C is checked.
          if (product == null) {
            didUpdate = true;
            cartSQLHelper.deleteCartEntry(cartItem.getId());
            cartItems = adapter.removeItem(cartItem);
            i--;
          } else if (product.getVersion() != cartItem.getVersion()) {
            // A version mismatch rewrites the stored entry from the fresh product, passing 33 to
            // the helper; the in-memory item stays as it is until the reload below.
            didUpdate = true;
            CartItem c = new CartItem(product);
            cartSQLHelper.createOrUpdateCartEntry(c, 33);
          }
        }

        if (didUpdate) {
          // After any change the list is reloaded from the database, so updated versions and
          // deletions both show, and the adapter is rebuilt.
          cartItems = cartSQLHelper.getAllCartItems();
          updateUI(cartItems);
          interfaceCartUpdate.updateTotal(cartItems);
          Snackbar.make(v, "Something seems to have changed in your cart", Snackbar.LENGTH_LONG).show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } finally {
        // Runs after success and after a JSON parse failure alike.
        interfaceCartUpdate.enableContinue(true);
      }
    } else {
      Snackbar.make(v, "Something seems to have failed, try to reopen the Cart", Snackbar.LENGTH_LONG).show();
    }
  }

  private void updateEcommerce(Response resp) {
    if (resp.getResponseCode() == 200) {
      Gson gson = new Gson();
      // The parsed settings replace both the field and the application-wide copy, but the adapter
      // keeps its old settings until the next updateUI.
      ecommerceSettings = gson.fromJson(resp.getBody(), EcommerceSettings.class);
      applicationContext.setEcommerceSettings(ecommerceSettings);
    } else {
      Snackbar.make(v, "failed getting Ecommerce settings", Snackbar.LENGTH_LONG).show();
    }
  }

  @Override public void onPause() {
    // The helper is null until the first onCreateView, hence the checks here and in onResume; the
    // database is closed while paused and reopened on resume.
    if (cartSQLHelper != null) {
      cartSQLHelper.close();
    }
    super.onPause();
  }

  @Override public void onResume() {
    if (cartSQLHelper != null) {
      cartSQLHelper.open();
    }
    // Each resume rebuilds the adapter from the in-memory list, not from the database.
    if (cartItems != null) {
      updateUI(cartItems);
    }
    super.onResume();
  }

  private void updateUI(ArrayList<CartItem> cartItems) {
    // Both branches build an identical adapter; an existing one is swapped out with its views
    // recycled, and the first one is simply set.
    if (adapter != null) {
      adapter = new ShoppingCartListAdapter(
          getActivity(),
          onQuantityClick,
          getLayoutHelper(),
          cartItems,
          recyclerLayoutManager,
          ecommerceSettings,
          ecommerceSettings.getCurrency());
      recyclerViewProducts.swapAdapter(adapter, true);
    } else {
      adapter = new ShoppingCartListAdapter(
          getActivity(),
          onQuantityClick,
          getLayoutHelper(),
          cartItems,
          recyclerLayoutManager,
          ecommerceSettings,
          ecommerceSettings.getCurrency());
      recyclerViewProducts.setAdapter(adapter);
    }
    interfaceCartUpdate.updateMainIcon(R.string.ion_ios_cart_outline);
    // An empty cart disables continuing whichever path led here.
    if (cartItems.isEmpty()) {
      interfaceCartUpdate.disableContinue(false);
    }
  }

  private ArrayList<Product> deserializeProducts(JSONArray products) {
    ArrayList<Product> productsList = new ArrayList<>();
    JSONObject data;
    JSONArray img;
    // An element that fails to parse is skipped, so updateProducts deletes only that element's
    // cart entry. A missing "img" becomes an empty array.
    for (int i=0; i<products.length(); i++) {
      try {
        data = products.getJSONObject(i);
        if(data.has("img")) {
          img = data.getJSONArray("img");
        } else {
          img = new JSONArray();
        }
        // Keys id, created_at, updated_at, version, name, description and amount are required; the
        // id is passed twice, version must parse as an int and amount as a long.
        Product product = new Product(
            data.getString("id"),
            data.getString("created_at"),
            data.getString("updated_at"),
            data.getInt("version"),
            getAppId(),
            data.getString("id"),
            data.getString("name"),
            data.getString("description"),
            img,
            data.getLong("amount"));
        productsList.add(product);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return productsList;
  }

  @Override public boolean onBackPressed() {
    // Refreshes the toolbar cart counter from the database before the cart helper is shown and
    // navigation proceeds.
    cartHelper.updateShoppingCartCounter(cartSQLHelper);
    cartHelper.show();
    return super.onBackPressed();
  }

  /**
   * Validates all cart items stored in the database and reloads the ecommerce settings.
   */
  public void validateCart() {
    // Reads the cart fresh from the database rather than from the in-memory list, so onCreateView
    // must have run first, since cartSQLHelper is set there.
    Log.d("CartFrag", "Validating cart forcefully");
    validateCart(cartSQLHelper.getAllCartItems(), true);
  }

  public void updateUI() {
    // Rebuilds the list from the in-memory cartItems without touching the database.
    updateUI(cartItems);
  }
}
