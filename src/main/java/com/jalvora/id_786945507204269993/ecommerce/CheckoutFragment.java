/*
 * Shows the checkout summary and sends the order. onCreateView opens the cart database helper and
 * calls updateLayout, which reads the cart and the shop settings, rebuilds the summary rows and
 * stores the grand total in the total field. initiatePayment later posts the cart, the stored
 * customer and that total, so it relies on updateLayout having run. The reply comes back through
 * onRestRequestCallback, which clears the cart on a 2xx code and passes success or failure to the
 * hosting activity. The helper is closed in onPause and reopened in onResume.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 3 of the checkout: the order summary (items, order sum, shipping, VAT and total in the shop's
 * minor currency unit), the terms, and the order call. VAT is taken from order sum plus shipping:
 * when included it is the part rate/(100+rate) of it, otherwise rate/100 of it is added on top.
 */
public class CheckoutFragment extends MainFragment {

    /**
     * Request code that marks the order call, so onRestRequestCallback can tell its reply apart
     * from other replies.
     */
    private static final int ORDER_REQUEST = 445566;

    private EcommerceSettings ecommerceSettings;
    private EcommerceSQLHelper cartSQLHelper;
    private EcommerceCommunnicationInterface interfaceCart;
    private CardView cardView;
    private LinearLayout summary;
    private CustomTextView textViewTerms;
    /**
     * Grand total in minor units from the last updateLayout; initiatePayment sends this stored
     * value and does not add the cart up again.
     */
    private long total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ecommerceSettings = applicationContext.getEcommerceSettings();
        // The hosting activity must implement EcommerceCommunnicationInterface, or this cast
        // throws ClassCastException.
        interfaceCart = (EcommerceCommunnicationInterface) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ecommerce_checkout_view, container, false);
        cardView = v.findViewById(R.id.ecommerceCheckoutCardView);
        summary = v.findViewById(R.id.ecommerceCheckoutSummary);
        textViewTerms = v.findViewById(R.id.ecommerceCheckoutViewTerms);
        textViewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTerms();
            }
        });
        // The helper is opened before updateLayout because the summary reads the cart through it.
        cartSQLHelper = new EcommerceSQLHelper(getActivity(), getAppId());
        cartSQLHelper.open();
        updateLayout();
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    /**
     * Inflates one label and value row into summary, with the same font and color for both texts.
     * Passing false to inflate takes the layout parameters from summary without attaching, so
     * addView attaches the row exactly once.
     */
    private void addRow(String label, String value, JsonHelper.FontProperties font, String color) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.ecommerce_checkout_row, summary, false);
        CustomTextView textLabel = row.findViewById(R.id.ecommerceCheckoutRowLabel);
        CustomTextView textValue = row.findViewById(R.id.ecommerceCheckoutRowValue);
        textLabel.setText(label);
        textValue.setText(value);
        for (CustomTextView tv : new CustomTextView[]{textLabel, textValue}) {
            tv.setFontProperties(font);
            tv.setColor(color);
        }
        summary.addView(row);
    }

    public void updateLayout() {
        JsonHelper.DesignHelper design = getLayoutHelper();
        JsonHelper.Colors colors = design.getContent().getColors();
        JsonHelper.Fonts fonts = design.getContent().getFonts();
        EcommerceSettings.CheckoutFields fields = ecommerceSettings.getCheckoutFields();
        String currency = ecommerceSettings.getCurrency();

        cardView.setCardBackgroundColor(Color.parseColor(colors.getForeground()));
        // Clears the old rows so a second call, for example from updateEcommerceSettings, does not
        // duplicate them.
        summary.removeAllViews();

        for (CartItem item : cartSQLHelper.getAllCartItems()) {
            // Each line shows its line sum: 3 × an item priced 1250 gives 3750, shown as 37.50 in
            // EUR.
            addRow(item.getQuantity() + " × " + item.getTitle(),
                    PriceConverter.getPriceAsString(item.getPrice() * item.getQuantity(), currency), fonts.getText(), colors.getText());
        }
        // The order sum comes from the database helper and shipping is a flat setting; both are in
        // minor units.
        long order = cartSQLHelper.getCartSumTotal();
        long shipping = ecommerceSettings.getShippingCost();
        EcommerceSettings.VAT vat = ecommerceSettings.getVat();
        long vatAmount = 0;
        total = order + shipping;
        // Without a VAT setting, total stays at order plus shipping and no VAT row is shown. With
        // order 1000, shipping 200 and rate 20: included VAT is round(1200 × 20 / 120) = 200 and
        // total stays 1200; added VAT is round(1200 × 20 / 100) = 240 and total becomes 1440.
        if (vat != null) {
            if (vat.isIncluded()) {
                // Dividing by 100.0 makes the result floating-point, so Math.round rounds to the
                // nearest unit instead of cutting off the fraction.
                vatAmount = Math.round((order + shipping) * vat.getRate() / (100.0 + vat.getRate()));
            } else {
                vatAmount = Math.round((order + shipping) * vat.getRate() / 100.0);
                total += vatAmount;
            }
        }
        addRow(fields.getOrder(), PriceConverter.getPriceAsString(order, currency), fonts.getSubtitle(), colors.getSubtitle());
        addRow(fields.getShipping() + " (" + ecommerceSettings.getShippingTime() + ")",
                PriceConverter.getPriceAsString(shipping, currency), fonts.getSubtitle(), colors.getSubtitle());
        if (vat != null) {
            addRow(fields.getVat() + " " + vat.getRate() + "%", PriceConverter.getPriceAsString(vatAmount, currency),
                    fonts.getSubtitle(), colors.getSubtitle());
        }
        addRow(fields.getTotal(), PriceConverter.getPriceAsString(total, currency), fonts.getTitle(), colors.getTitle());

        // The terms text is drawn in the link color to mark it as clickable.
        textViewTerms.setText(fields.getViewTerms());
        textViewTerms.setFontProperties(fonts.getText());
        textViewTerms.setColor(colors.getLink());
    }

    /**
     * Replaces the settings and redraws the summary; the views from onCreateView must already
     * exist.
     */
    public void updateEcommerceSettings(EcommerceSettings ecommerceSettings) {
        this.ecommerceSettings = ecommerceSettings;
        updateLayout();
    }

    /**
     * The terms open over the summary; back returns to it.
     */
    private void showTerms() {
        GenericContentFragment terms = new GenericContentFragment();
        Bundle args = new Bundle();
        args.putString("html", ecommerceSettings.getTerms());
        args.putString("title", ecommerceSettings.getCheckoutFields().getViewTerms());
        terms.setArguments(args);
        ((ShoppingCartActivity) getActivity()).changeDisplayedFragment(terms, "terms_and_conditions", true);
        interfaceCart.hideContinue();
    }

    /**
     * Sends the cart, the stored customer and the total to the shop's order endpoint.
     */
    public void initiatePayment() {
        // Continue stays disabled until onRestRequestCallback enables it again, which blocks a
        // second order while the first is pending.
        interfaceCart.disableContinue(true);
        JSONObject body = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            for (CartItem item : cartSQLHelper.getAllCartItems()) {
                // amount is the unit price; the quantity is sent in its own key.
                items.put(new JSONObject().put("id", item.getId()).put("quantity", item.getQuantity()).put("amount", item.getPrice()));
            }
            JSONObject customer = new JSONObject();
            Customer c = cartSQLHelper.getStoredCustomer();
            // Without a stored customer, an empty customer object is sent.
            if (c != null) {
                // With org.json, put with a null value removes the key, so a customer without a
                // country is sent without a country key.
                customer.put("first_name", c.getName()).put("last_name", c.getSurname())
                        .put("address_one", c.getAddressOne()).put("address_two", c.getAddressTwo())
                        .put("postal_code", c.getPostalCode()).put("city", c.getCity()).put("province", c.getProvince())
                        .put("email", c.getEmail()).put("phone", c.getPhoneNumber())
                        .put("country", c.getCountry() == null ? null : c.getCountry().getCountryCode());
            }
            // total is the field set by updateLayout, which includes VAT when VAT is added on top.
            body.put("items", items).put("customer", customer).put("currency", ecommerceSettings.getCurrency()).put("total", total);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the shop API base followed by the orders path, both taken from string
        // resources.
        String url = getString(R.string.ecommerce_api_url) + getString(R.string.api_orders);
        restRequest(new Rest.Builder(getActivity(), url, getAppId()).method("POST").body(body), getTag(), ORDER_REQUEST);
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        if (requestCode == ORDER_REQUEST) {
            // Only the first response is read.
            Response response = responses.get(0);
            // Continue is enabled again before the branch, so it is usable after either outcome.
            interfaceCart.enableContinue(true);
            if (response.getResponseCode() >= 200 && response.getResponseCode() < 300) {
                // Reopens the helper, which onPause may have closed while the request was pending.
                cartSQLHelper.open();
                cartSQLHelper.clearCart();
                interfaceCart.paymentSuccess();
            } else {
                interfaceCart.paymentFail(response);
            }
        }
    }

    @Override
    public void onPause() {
        // cartSQLHelper is null when the view was never created.
        if (cartSQLHelper != null) {
            cartSQLHelper.close();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cartSQLHelper != null) {
            cartSQLHelper.open();
        }
    }
}
