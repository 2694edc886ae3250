/*
 * Runs the shop end to end under Robolectric against StubServer. openShop launches
 * ApplicationLoader, follows it into the shell and opens the product list module; later steps add
 * products, open the cart activity, fill the customer form and reach the payment and status pages.
 * The module, product and shop settings files are read from the server before each test and
 * written back after it, so a test may rewrite them to change layouts, prices or shipping
 * countries. Waits go through until or next, which each round advance the main looper 50 ms and
 * sleep 50 ms, for up to 20 s. current holds the controller of the screen in front, and next
 * replaces it.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvora.id_786945507204269993.ApplicationLoader;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;
import com.jalvora.id_786945507204269993.modules.mProductList.ProductDetailView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The shop from the shell: product list, detail, cart, customer details, checkout, status and terms, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * App id used to launch the shell, in the products, shop settings and orders file names, and
     * for the cart database.
     */
    private static final String APP = "786945507204269993";
    private static final String SHOP = "786945507204270401";
    /**
     * Order matters: kept and the tests index this array as 0 module, 1 products, 2 shop settings.
     */
    private static final String[] FILES = {"modules/" + SHOP + ".json", "products/" + APP + ".json", "ecommerce/" + APP + ".json"};
    private StubServer server;
    /**
     * Snapshots of FILES taken in keepData, in the same order. Tests deepCopy them before changing
     * anything, so the restore writes the untouched originals.
     */
    private final List<JsonElement> kept = new ArrayList<>();
    private MainActivityApplication shell;
    /**
     * Controller of the activity in front. next pauses and stops it before replacing it, and the
     * recreate test recreates through it.
     */
    private ActivityController<? extends Activity> current;

    @Before
    public void keepData() throws Exception {
        server = StubServer.ensureStarted();
        for (String file : FILES) kept.add(server.read(file));
    }

    @After
    public void restoreData() throws Exception {
        // JUnit runs this even after a failed test, so the next test sees the original data.
        for (int i = 0; i < FILES.length; i++) server.write(FILES[i], kept.get(i));
    }

    // ---- the jobs

    @Test
    public void listShowsTheTaggedProductsInEachStyle() throws Exception {
        // A layout name the list does not know shows one column.
        String[] styles = {"list", "grid", "feed", "tiles"};
        // Expected span counts, in the order of styles: only grid has two columns.
        int[] spans = {1, 2, 1, 1};
        for (int i = 0; i < styles.length; i++) {
            JsonObject module = kept.get(0).deepCopy().getAsJsonObject();
            module.getAsJsonObject("settings").addProperty("layout", styles[i]);
            // The module gets a different updated_at value on each pass, along with its new
            // layout.
            module.addProperty("updated_at", "2024-06-0" + (i + 1) + "T10:00:00.000+0000");
            server.write(FILES[0], module);
            // Opens the app anew for each style. until then waits for the expected span rather
            // than just for rows.
            RecyclerView list = openShop();
            int span = spans[i];
            until(() -> ((GridLayoutManager) list.getLayoutManager()).getSpanCount() == span);
            assertEquals(3, list.getAdapter().getItemCount());
            if (i == 0) assertEquals("[Blue shirt, Red shirt, Mug]", titles(list, R.id.mproductItemTitle).toString());
            View description = list.getChildAt(0).findViewById(R.id.mproductItemText);
            // The first argument is only the failure message. The description text must be visible
            // in feed style and hidden or absent in the other three.
            assertEquals(styles[i], styles[i].equals("feed"), description != null && description.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aProductReplacedOnTheServerShowsOnTheNextOpen() throws Exception {
        // A first open before the change, so the second open must show the replaced product rather
        // than what the first one loaded.
        openShop();
        JsonArray products = kept.get(1).deepCopy().getAsJsonArray();
        // The third product, the Mug, gets a new id and name, so the server now lists a different
        // product in its place.
        products.get(2).getAsJsonObject().addProperty("id", "p-teapot");
        products.get(2).getAsJsonObject().addProperty("name", "Teapot");
        server.write(FILES[1], products);
        RecyclerView list = openShop();
        until(() -> titles(list, R.id.mproductItemTitle).contains("Teapot"));
    }

    @Test
    public void tapOpensTheDetailAndAddToCartRaisesTheCounter() throws Exception {
        RecyclerView list = openShop();
        TextView counter = (TextView) shell.findViewById(R.id.cartIconCounter);
        assertEquals(View.VISIBLE, shell.findViewById(R.id.cartIconRoot).getVisibility());
        // The cart icon shows at once, but its counter stays GONE while the cart is empty.
        assertEquals(View.GONE, counter.getVisibility());
        row(list, "Mug").findViewById(R.id.mproductItemAddToCart).performClick();
        // One tap on the list's add button adds one item, and the counter reads 1 without any
        // looper idle.
        assertEquals("1", counter.getText().toString());

        row(list, "Blue shirt").performClick();
        // openShop cleared the static instance, so this waits for the detail that the tap opened.
        until(() -> ProductDetailView.getInstance().isResumed());
        View detail = ProductDetailView.getInstance().getView();
        assertEquals("Blue shirt", ((TextView) detail.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("€19.90", ((TextView) detail.findViewById(R.id.textViewPrice)).getText().toString());
        detail.findViewById(R.id.fabAddToCart).performClick();
        detail.findViewById(R.id.fabAddToCart).performClick();
        // Two taps on the detail's button after the one from the list: 1 + 2 = 3.
        assertEquals("3", counter.getText().toString());
    }

    @Test
    public void cartShowsItemsAndTotalAndChangesThem() throws Exception {
        // fillCartAndOpen adds Red shirt twice and Mug once, giving two rows with Red shirt first:
        // 2 × €19.90 + €8.50 = €48.30.
        ShoppingCartActivity cart = fillCartAndOpen();
        RecyclerView rows = (RecyclerView) cart.findViewById(R.id.recyclerViewProducts);
        assertEquals("[Red shirt, Mug]", titles(rows, R.id.ecommerceCartItemTitle).toString());
        assertEquals("€48.30", text(cart, R.id.productCartSumTotal));
        assertEquals("2", quantity(rows, "Red shirt"));

        // Plus on Mug: 39.80 + 2 × 8.50 = 56.80.
        row(rows, "Mug").findViewById(R.id.ecommerceCartItemPlus).performClick();
        idle();
        assertEquals("2", quantity(rows, "Mug"));
        assertEquals("€56.80", text(cart, R.id.productCartSumTotal));
        // Minus on Red shirt: 19.90 + 17.00 = 36.90.
        row(rows, "Red shirt").findViewById(R.id.ecommerceCartItemMinus).performClick();
        idle();
        assertEquals("1", quantity(rows, "Red shirt"));
        assertEquals("€36.90", text(cart, R.id.productCartSumTotal));
        // Remove drops the whole Red shirt row, leaving Mug at 2 × 8.50 = 17.00.
        row(rows, "Red shirt").findViewById(R.id.ecommerceCartItemRemove).performClick();
        idle();
        assertEquals("[Mug]", titles(rows, R.id.ecommerceCartItemTitle).toString());
        assertEquals("€17.00", text(cart, R.id.productCartSumTotal));
        // Two minus taps take Mug from 2 to 0, which removes its row. With the cart empty the
        // total is €0.00 and checkout is disabled.
        row(rows, "Mug").findViewById(R.id.ecommerceCartItemMinus).performClick();
        row(rows, "Mug").findViewById(R.id.ecommerceCartItemMinus).performClick();
        idle();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals("€0.00", text(cart, R.id.productCartSumTotal));
        assertFalse(cart.findViewById(R.id.productCartCheckoutButton).isEnabled());
    }

    @Test
    public void cartCheckDropsAGoneProductAndRewritesAChangedOne() throws Exception {
        // Copied before the cart is filled. The changes below reach the server only after the
        // products were added.
        JsonArray products = kept.get(1).deepCopy().getAsJsonArray();
        openShop();
        addToCart("Blue shirt", "Mug", "Red shirt");
        JsonObject mug = products.get(2).getAsJsonObject();
        // Mug's amount 900 shows as €9.00 below, so amounts are in cents. The version is raised to
        // 2 along with it.
        mug.addProperty("amount", 900);
        mug.addProperty("version", 2);
        // Removing index 1 before index 0 keeps the indexes valid. Red shirt goes first, then Blue
        // shirt, leaving only the changed Mug.
        products.remove(1);
        products.remove(0);
        server.write(FILES[1], products);
        ShoppingCartActivity cart = openCart();
        RecyclerView rows = (RecyclerView) cart.findViewById(R.id.recyclerViewProducts);
        // Opening the cart checks it against the server list: the two removed products drop out
        // and the Mug row shows the new price.
        until(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("[Mug]", titles(rows, R.id.ecommerceCartItemTitle).toString());
        assertEquals("€9.00", text(cart, R.id.productCartSumTotal));
    }

    @Test
    public void aProductTheCartCannotReadDropsOnlyItsOwnEntry() throws Exception {
        openShop();
        addToCart("Blue shirt", "Mug", "Red shirt");
        JsonArray products = kept.get(1).deepCopy().getAsJsonArray();
        // Red shirt loses its description, and the cart then shows only the other two entries.
        products.get(1).getAsJsonObject().remove("description");
        server.write(FILES[1], products);
        shell.findViewById(R.id.cartIconRoot).performClick();
        // Uses next directly instead of openCart, so this test does not wait for the checkout
        // button.
        RecyclerView rows = (RecyclerView) next(ShoppingCartActivity.class).findViewById(R.id.recyclerViewProducts);
        until(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("[Mug, Blue shirt]", titles(rows, R.id.ecommerceCartItemTitle).toString());
    }

    @Test
    public void aRecreatedCheckoutKeepsItsStepLabels() throws Exception {
        // One checkout tap moves the cart to the contact step. recreate then rebuilds the activity
        // from its saved state.
        fillCartAndOpen().findViewById(R.id.productCartCheckoutButton).performClick();
        idle();
        current.recreate();
        Activity cart = current.get();
        idle();
        assertEquals("Contact information", text(cart, R.id.actionbar_title));
        assertEquals("Continue", text(cart, R.id.productCartCheckoutButton));
    }

    @Test
    public void invalidCustomerStaysAndValidOneIsSavedAndPrefilled() throws Exception {
        ShoppingCartActivity cart = fillCartAndOpen();
        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        idle();
        // The customer form is the fragment tagged customer_info, and its input fields are set
        // directly on it.
        CustomerDetailsFragment details = (CustomerDetailsFragment) fragment(cart, "customer_info");
        details.inputFirstName.setText("Ada");
        // Only a first name and an email without "@" are given, so a surname error and an email
        // error are expected.
        details.inputEmail.setText("ada-at-example");
        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        idle();
        // Rejected input leaves the button with tag 222. Valid input below moves it to 444 and
        // adds the payment fragment.
        assertEquals(222, cart.findViewById(R.id.productCartCheckoutButton).getTag());
        assertNotNull(details.inputSurname.getError());
        assertNotNull(details.inputEmail.getError());

        fillIn(details);
        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        idle();
        assertEquals(444, cart.findViewById(R.id.productCartCheckoutButton).getTag());
        assertNotNull(fragment(cart, "payment"));
        // Finishing this cart and opening a new one checks that the details were stored: the new
        // form comes up filled.
        cart.finish();

        cart = openCart();
        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        idle();
        details = (CustomerDetailsFragment) fragment(cart, "customer_info");
        assertEquals("Lovelace", details.inputSurname.getText().toString());
        assertEquals("ada@example.com", details.inputEmail.getText().toString());
        // The stored country comes back on the fresh form too.
        assertEquals("AT", ((Country) details.spinnerCountry.getSelectedItem()).getCountryCode());
    }

    @Test
    public void checkoutShowsTheSumsAndAGoodOrderEmptiesTheCart() throws Exception {
        ShoppingCartActivity cart = toCheckout();
        // summary also serves as the failure message, so a mismatch prints everything shown.
        String summary = texts(fragment(cart, "payment").getView());
        // Two Red shirts at €19.90 and one Mug make €48.30, and €4.90 shipping gives €53.20. The
        // VAT line, 53.20 × 19 / 119 ≈ 8.49, is the share already inside that total.
        assertTrue(summary, summary.contains("2 × Red shirt|€39.80|1 × Mug|€8.50|Order|€48.30|Shipping (2-3 days)|€4.90|VAT 19%|€8.49|Total|€53.20"));

        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        // The status page is the fragment tagged status_view, present and resumed once the order
        // reply is back.
        until(() -> fragment(cart, "status_view") != null && fragment(cart, "status_view").isResumed());
        assertTrue(texts(fragment(cart, "status_view").getView()).contains("Thank you!|Your order is on its way."));
        // While the status page shows, the card wrapper is GONE.
        assertEquals(View.GONE, cart.findViewById(R.id.productCartCardViewWrapper).getVisibility());
        JsonArray orders = server.read("orders/" + APP + ".json").getAsJsonArray();
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        // The stored order total is in cents: €53.20 is 5320.
        assertEquals(5320, order.get("total").getAsLong());
        assertEquals("AT", order.getAsJsonObject("customer").get("country").getAsString());
        EcommerceSQLHelper db = new EcommerceSQLHelper(cart, APP);
        db.open();
        // After a good order, the cart database reports a total of 0.
        assertEquals(0, db.getCartTotalAmount());
    }

    @Test
    public void refusedOrdersShowWhatTheirCodePicks() throws Exception {
        ShoppingCartActivity cart = toCheckout();
        JsonObject settings = kept.get(2).deepCopy().getAsJsonObject();
        // An empty shipping_countries list makes the order for the AT customer fail, and the
        // expected status text carries the code 303.
        settings.add("shipping_countries", new JsonArray());
        server.write(FILES[2], settings);
        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        until(() -> fragment(cart, "status_view") != null && fragment(cart, "status_view").isResumed());
        assertTrue(texts(fragment(cart, "status_view").getView()).contains("The payment failed.|no shipping to AT (303)"));
        // back pops the status page, returning to payment with the card wrapper visible again.
        back(cart);
        assertNotNull(fragment(cart, "payment"));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.productCartCardViewWrapper).getVisibility());

        // A price changed on the server since the cart was checked: back to the cart, which checks again.
        server.write(FILES[2], kept.get(2));
        JsonArray products = kept.get(1).deepCopy().getAsJsonArray();
        // Red shirt goes from 19.90 to 24.90, so 2 × 24.90 + 8.50 = 58.30. The cart total must
        // show this after the checkout tap returns to the cart.
        products.get(1).getAsJsonObject().addProperty("amount", 2490);
        products.get(1).getAsJsonObject().addProperty("version", 2);
        server.write(FILES[1], products);
        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        until(() -> "€58.30".equals(text(cart, R.id.productCartSumTotal)));
        // Tag 111 together with the fragment tagged cart shows that checkout went back to the cart
        // step.
        assertEquals(111, cart.findViewById(R.id.productCartCheckoutButton).getTag());
        assertNotNull(fragment(cart, "cart"));
    }

    @Test
    public void termsOpenFromTheCheckout() throws Exception {
        ShoppingCartActivity cart = toCheckout();
        // The terms link is a TextView inside the payment fragment.
        TextView terms = (TextView) fragment(cart, "payment").getView().findViewById(R.id.ecommerceCheckoutViewTerms);
        assertEquals("View terms", terms.getText().toString());
        terms.performClick();
        // Terms open as the fragment tagged terms_and_conditions and hide the card wrapper like
        // the status page does. back brings payment and the wrapper back.
        until(() -> fragment(cart, "terms_and_conditions") != null && fragment(cart, "terms_and_conditions").isResumed());
        assertEquals(View.GONE, cart.findViewById(R.id.productCartCardViewWrapper).getVisibility());
        back(cart);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.productCartCardViewWrapper).getVisibility());
        assertNotNull(fragment(cart, "payment"));
    }

    // ---- steps

    /** Opens the sample app as the viewer does, then the shop module in its shell. */
    private RecyclerView openShop() {
        // A fresh start of the app: no singleton of an earlier one.
        ReflectionHelpers.setStaticField(WorkerFragmentApplication.class, "instance", null);
        // ProductDetailView's instance is cleared too, so getInstance after a tap returns this
        // run's detail.
        ReflectionHelpers.setStaticField(ProductDetailView.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        // The loader gets the app id and from_viewer, and next then waits for the shell it starts.
        Intent intent = new Intent(app, ApplicationLoader.class).putExtra("app_id", APP).putExtra("from_viewer", true);
        current = Robolectric.buildActivity(ApplicationLoader.class, intent).setup();
        shell = (MainActivityApplication) next(MainActivityApplication.class);
        shell.changeFragmentInModule(SHOP, "726550094077232798");
        // Waits until the list exists and its first row has a title view, so rows are bound before
        // callers look for them.
        until(() -> {
            RecyclerView list = (RecyclerView) shell.findViewById(R.id.mproductListRecyclerView);
            return list != null && list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.mproductItemTitle) != null;
        });
        return (RecyclerView) shell.findViewById(R.id.mproductListRecyclerView);
    }

    private void addToCart(String... names) {
        RecyclerView list = (RecyclerView) shell.findViewById(R.id.mproductListRecyclerView);
        // row only finds rows attached to the list, so each name must be among them.
        for (String name : names) row(list, name).findViewById(R.id.mproductItemAddToCart).performClick();
    }

    private ShoppingCartActivity openCart() {
        shell.findViewById(R.id.cartIconRoot).performClick();
        ShoppingCartActivity cart = (ShoppingCartActivity) next(ShoppingCartActivity.class);
        // Waits until the checkout button is both enabled and VISIBLE, so callers start from a
        // cart that is ready for checkout.
        until(() -> cart.findViewById(R.id.productCartCheckoutButton).isEnabled()
                && cart.findViewById(R.id.productCartCheckoutButton).getVisibility() == View.VISIBLE);
        return cart;
    }

    private ShoppingCartActivity fillCartAndOpen() {
        openShop();
        // Red shirt twice and Mug once: rows Red shirt ×2 and Mug ×1, €48.30 in all.
        addToCart("Red shirt", "Mug", "Red shirt");
        return openCart();
    }

    private ShoppingCartActivity toCheckout() {
        ShoppingCartActivity cart = fillCartAndOpen();
        // The first tap opens the contact step and the second, after fillIn, moves on; the wait
        // ends once the payment fragment is resumed.
        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        idle();
        fillIn((CustomerDetailsFragment) fragment(cart, "customer_info"));
        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        until(() -> fragment(cart, "payment") != null && fragment(cart, "payment").isResumed());
        return cart;
    }

    private static void fillIn(CustomerDetailsFragment details) {
        details.inputFirstName.setText("Ada");
        details.inputSurname.setText("Lovelace");
        details.inputAddressLineOne.setText("Ringstraße 1");
        details.inputZipCode.setText("1010");
        details.inputCity.setText("Wien");
        details.inputEmail.setText("ada@example.com");
        // Index 1 of the country list, which the tests later expect to have code AT.
        details.spinnerCountry.setSelection(1);
    }

    // ---- looking

    private Activity next(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Gives up after 20 s of real time. Each round idles the looper, then takes the next
        // queued started intent.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            // getNextStartedActivity removes the intent it returns, so intents for other activity
            // types are consumed and skipped.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                                try {
                    // The class comes from the intent's component name, and a name that does not
                    // load fails the test.
                    Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    if (type.isAssignableFrom(cls)) {
                        // The screen it leaves is paused first, as Android does.
                        current.pause().stop();
                        // The new screen is built from the very intent that was started, extras
                        // included, and set up to resumed.
                        current = Robolectric.buildActivity(cls, started).setup();
                        return current.get();
                    }
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            sleep();
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /**
     * Checks the condition after each idle and before each sleep. fail ends the test after 20 s
     * without it holding.
     */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            sleep();
        }
        fail("timed out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Back as on a device: Robolectric's Activity.onBackPressed only finishes, where Android's pops the fragment back stack. */
    private static void back(Activity activity) {
        activity.onBackPressed();
        // popBackStackImmediate pops one fragment entry right away, and idle then runs what the
        // pop posted.
        activity.getFragmentManager().popBackStackImmediate();
        idle();
    }

    private static Fragment fragment(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Product list rows have mproductItemTitle and cart rows have ecommerceCartItemTitle,
            // so either kind is matched by its shown title.
            TextView tv = (TextView) (row.findViewById(R.id.mproductItemTitle) != null ? row.findViewById(R.id.mproductItemTitle) : row.findViewById(R.id.ecommerceCartItemTitle));
            if (tv.getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private static String quantity(RecyclerView rows, String title) {
        return ((TextView) row(rows, title).findViewById(R.id.ecommerceCartItemQuantity)).getText().toString();
    }

    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        // Only attached child views are read, so rows not laid out are left out of the list.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return titles;
    }

    /** The texts under a view, in order, joined by '|'. */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden labels
        // never enter the text.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are TextViews too, so their labels are collected. Empty texts add nothing,
            // and '|' goes only between entries.
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
