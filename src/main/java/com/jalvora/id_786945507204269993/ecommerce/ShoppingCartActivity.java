/*
 * Runs a three-step checkout (cart, customer details, payment) plus a payment-status screen,
 * swapping fragments in one container under a shared top bar, step tracker and checkout button.
 * The button's tag is the shared step state: the click listener calls navigate(1), back presses
 * call navigate(0) before the fragment back stack is popped, and payment errors can call
 * navigate(-1) to reset to the cart. Hosted fragments reach the activity through interface
 * callbacks that update the total, enable or disable the button, and report payment success or
 * failure. REST calls go through a headless worker fragment, and design or settings results
 * re-theme the screen and every fragment present. onCreate must leave the tag set before the
 * button can be pressed.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.graphics.LoadingView;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends MainActivityApplication implements EcommerceCommunnicationInterface {

    /**
     * Views bound by ButterKnife.bind in onCreate; each stays null until that call.
     */
    @BindView(R.id.actionbar_title)
    CustomTextView textViewHeader;
    @BindView(R.id.actionbarIonArrow)
    IonIconsTextView iconBackButton;
    @BindView(R.id.productCartSumTotal)
    CustomTextView textViewSumTotal;
    @BindView(R.id.productCartCheckoutButton)
    CustomTextView textViewCheckoutButton;
    @BindView(R.id.productCartIconCalculator)
    IonIconsTextView productCartCalculatorIcon;
    @BindView(R.id.productCartContainerRoot)
    RelativeLayout root;
    @BindView(R.id.productCartShoppingCartIcon)
    IonIconsTextView ionIconsMainIcon;
    @BindView(R.id.productCartCircleView)
    View circleView;
    @BindView(R.id.cardViewShoppingCartLoadingView)
    CardView cardViewShoppingCartLoading;
    @BindView(R.id.productCartCheckoutButtonWrapper)
    FrameLayout checkoutButtonWrapper;
    @BindView(R.id.productCartCardViewWrapper)
    FrameLayout cardViewTotalWrapper;
    @BindView(R.id.trackingProgressBarContainer)
    FrameLayout trackingContainer;
    @BindView(R.id.productCartTextTotal)
    CustomTextView textViewTotalText;
    @BindView(R.id.productCartCheckoutLoadingSpinner)
    FrameLayout checkoutButtonLoadingSpinner;
    @BindView(R.id.productCartBackgroundTotalAmount)
    LinearLayout totalBoxLayout;
    @BindView(R.id.productCartTotalLayout)
    LinearLayout llTotalLayout;
    /**
     * Spinner shown inside the full-screen loading card; it is created and attached once in
     * onCreate.
     */
    ProgressWheel loadingView;
    /**
     * Layout weight of the total box saved by hideTotal, used by showTotal as the weight to grow
     * back to.
     */
    float boxWeight;
    private WorkerFragmentApplication workerFragment;
    /**
     * Fragments created by navigate, keyed by the step tag they belong to (222 or 444). The map
     * holds its keys weakly, so an entry can vanish and getFragment falls back to a lookup by
     * fragment tag.
     */
    private WeakHashMap<Integer, Fragment> fragments = new WeakHashMap<>();
    private JsonHelper.DesignHelper design;
    private EcommerceSettings ecommerceSettings;
    private EcommerceTrackerHelper trackerHelper;

    /**
     * Sums price times quantity over all items as a long, then formats it with the configured
     * currency. For example prices 250 and 100 with quantities 3 and 1 give 750 + 100 = 850 before
     * formatting; an empty list gives 0.
     */
    private String calculateTotal(ArrayList<CartItem> cartItems) {
        long tmpTotal = 0;
        for (CartItem cartItem :
                cartItems) {
            tmpTotal += cartItem.getPrice() * cartItem.getQuantity();
        }
        return PriceConverter.getPriceAsString(tmpTotal, ecommerceSettings.getCurrency());
    }

    /**
     * Looks in the weak map first and, if the entry is gone, asks the FragmentManager for the
     * fragment registered under tagString; returns null when neither has it.
     */
    private Fragment getFragment(int tag, String tagString) {
        Fragment fragment = fragments.get(tag);
        if (fragment == null) {
            fragment = getFragmentManager().findFragmentByTag(tagString);
        }
        return fragment;
    }

    /**
     * Collapses the total box inside its LinearLayout by driving its layout weight to 0, either at
     * once (state restore) or over a 200 ms animation.
     */
    private void hideTotal(boolean withAnimation) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) totalBoxLayout.getLayoutParams();
        // The weight is recorded before shrinking so showTotal can restore the same share of the
        // row later.
        boxWeight = layoutParams.weight;
        if (!withAnimation) {
            layoutParams.weight = 0;
            totalBoxLayout.setLayoutParams(layoutParams);
            totalBoxLayout.setVisibility(View.GONE);
        } else {
            // Each animation frame writes the new weight back through setLayoutParams so the
            // parent re-lays out; setting the field alone would not trigger a layout pass.
            ValueAnimator anim = ValueAnimator.ofFloat(boxWeight, 0);
            anim.setDuration(200);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float animatedValue = (Float) animation.getAnimatedValue();
                    layoutParams.weight = animatedValue;
                    totalBoxLayout.setLayoutParams(layoutParams);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                // The box is set GONE only after the weight reaches 0, so the shrink stays visible
                // while it runs.
                @Override
                public void onAnimationEnd(Animator animation) {
                    totalBoxLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }

    }

    // The checkout button's tag holds the current step: 111 cart, 222 customer info, 444 payment
    private void navigate(int direction) {
        EcommerceSettings.CheckoutFields checkoutFields = ecommerceSettings.getCheckoutFields();
        String tag = "";
        Fragment newFragment = null;
        // Reset to the cart: clears the whole fragment back stack, moves the tracker to step 1,
        // restores cart labels and tag 111, and asks the cart fragment to revalidate. With the tag
        // now 111 and direction -1, the switch below does nothing.
        if (direction == -1) {
            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ShoppingCartFragment cartFragment = (ShoppingCartFragment) getFragmentManager().findFragmentByTag("cart");
            trackerHelper.moveTo(1, true);
            textViewCheckoutButton.setText(checkoutFields.getButtonCheckout());
            textViewCheckoutButton.setTag(111);
            textViewHeader.setText(checkoutFields.getTitleCart());
            showTotal();
            if (cartFragment != null) {
                cartFragment.validateCart();
            }
        }
        // Direction 1 moves forward from the current tag; direction 0 (from onBackPressed) only
        // rewinds labels, tag and tracker, and the fragment itself is popped afterwards by the
        // back press. At 111 a back move does nothing here.
        switch ((int) textViewCheckoutButton.getTag()) {
            case 111:
                if (direction == 1) {
                    tag = "customer_info";
                    newFragment = new CustomerDetailsFragment();
                    textViewCheckoutButton.setText(checkoutFields.getButtonContinue());
                    textViewHeader.setText(checkoutFields.getTitleContactInformation());
                    fragments.put(222, newFragment);
                    textViewCheckoutButton.setTag(222);
                    trackerHelper.moveTo(2, true);
                    hideTotal(true);
                }
                break;
            case 222:
                if (direction == 1) {
                    CustomerDetailsFragment customerDetailsFragment = (CustomerDetailsFragment) getFragment(222, "customer_info");
                    // The customer is saved in both branches; an invalid one stops navigation with
                    // the tag still 222 and no new fragment.
                    if (!customerDetailsFragment.isCustomerValid()) {
                        customerDetailsFragment.saveCurrentCustomer();
                        return;
                    }
                    customerDetailsFragment.saveCurrentCustomer();
                    textViewCheckoutButton.setText(checkoutFields.getButtonPay());
                    textViewCheckoutButton.setTag(444);
                    textViewHeader.setText(checkoutFields.getTitleOrderSummary());
                    tag = "payment";
                    newFragment = new CheckoutFragment();
                    fragments.put(444, newFragment);
                    trackerHelper.moveTo(3, true);
                } else {
                    textViewCheckoutButton.setText(checkoutFields.getButtonCheckout());
                    textViewHeader.setText(checkoutFields.getTitleCart());
                    textViewCheckoutButton.setTag(111);
                    trackerHelper.moveTo(1, true);
                    showTotal();
                }
                break;
            case 444:
                if (direction == 1) {
                    CheckoutFragment checkoutFragment = (CheckoutFragment) getFragment(444, "payment");
                    // At the payment step a forward click starts the payment in the checkout
                    // fragment instead of opening a new screen; the result comes back through
                    // paymentSuccess or paymentFail.
                    checkoutFragment.initiatePayment();
                } else {
                    textViewCheckoutButton.setText(checkoutFields.getButtonContinue());
                    textViewHeader.setText(checkoutFields.getTitleContactInformation());
                    textViewCheckoutButton.setTag(222);
                    trackerHelper.moveTo(2, true);
                }
                break;
        }
        // Only forward moves that built a new fragment change the display, and they push it onto
        // the back stack so back presses can return to the previous step.
        if (direction == 1 && newFragment != null) {
            changeDisplayedFragment(newFragment, tag, true);
        }

    }

    private void setIonIconMainIcon(int ionIcon) {
        ionIconsMainIcon.setText(ionIcon);
    }

    /**
     * The box is made visible before animating so its weight can grow from 0 back to the value
     * saved by hideTotal over 200 ms.
     */
    private void showTotal() {
        totalBoxLayout.setVisibility(View.VISIBLE);
        float endPoint = boxWeight;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) totalBoxLayout.getLayoutParams();
        ValueAnimator anim = ValueAnimator.ofFloat(0, endPoint);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                layoutParams.weight = animatedValue;
                totalBoxLayout.setLayoutParams(layoutParams);
            }
        });
        anim.start();

    }

    /**
     * Reads settings and design from the application again, so calling this after a design refresh
     * re-themes the activity with the new values.
     */
    private void updateUI() {

        ecommerceSettings = ((ApplicationSpottr) getApplication()).getEcommerceSettings();
        design = ((ApplicationSpottr) getApplication()).getDesignHelper();

        // Header and button labels are chosen from the current tag, so a restored or refreshed
        // screen keeps the text of its step.
        iconBackButton.setTextColor(Color.parseColor(design.getContent().getColors().getTopbarButtons()));
        // The labels follow the step in the button's tag (111 cart, 222 customer info, 444
        // payment); before the first tag is set, the cart.
        int step = textViewCheckoutButton.getTag() == null ? 111 : (int) textViewCheckoutButton.getTag();
        textViewHeader.setText(step == 444 ? ecommerceSettings.getCheckoutFields().getTitleOrderSummary()
                : step == 222 ? ecommerceSettings.getCheckoutFields().getTitleContactInformation()
                : ecommerceSettings.getCheckoutFields().getTitleCart());
        root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getBackground()));

        GradientDrawable gd = (GradientDrawable) circleView.getBackground();

        final int colorBigIcon;
        // The big icon and the circle's 1 px stroke use white on a dark background and black on a
        // light one for contrast.
        if (Util.isColorDark(design.getContent().getColors().getBackground())) {
            colorBigIcon = Color.parseColor("#ffffff");
        } else {
            colorBigIcon = Color.parseColor("#000000");
        }
        ionIconsMainIcon.setTextColor(colorBigIcon);
        gd.setStroke(1, colorBigIcon);

        // Prefixes the foreground hex with alpha 66, so for example #1A2B3C becomes #661A2B3C, a
        // translucent card over the content.
        cardViewShoppingCartLoading.setCardBackgroundColor(Color.parseColor("#66" + design.getContent().getColors().getForeground().replace("#", "")));

        // The total box color is a blend of the button background and the foreground at fraction
        // 0.10, computed by Util.getFractionBetweenColors.
        int colorTotalBox = Util.getFractionBetweenColors(design.getContent().getColors().getButtonBackground(), design.getContent().getColors().getForeground(), .10f);

        totalBoxLayout.setBackgroundColor(colorTotalBox);
        llTotalLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));

        productCartCalculatorIcon.setTextColor(Color.parseColor(design.getContent().getColors().getSubtitle()));


        EcommerceSettings.CheckoutFields checkoutFields = ecommerceSettings.getCheckoutFields();

        // Subtitle sizes of 20 or more are capped at 18 dip for the total row; 22 becomes 18 while
        // 19 stays 19.
        int sizeCorrectedFonts = design.getContent().getFonts().getSubtitle().getSize();
        if (sizeCorrectedFonts >= 20) {
            sizeCorrectedFonts = 18;
        }

        textViewTotalText.setText(checkoutFields.getTotal());
        textViewTotalText.setFontStyle(design.getContent().getFonts().getSubtitle().getName());
        textViewTotalText.setTextColor(Color.parseColor(design.getContent().getColors().getSubtitle()));
        textViewTotalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeCorrectedFonts);
        textViewTotalText.setShouldResize(false);

        textViewSumTotal.setFontStyle(design.getContent().getFonts().getSubtitle().getName());
        textViewSumTotal.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));
        textViewSumTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeCorrectedFonts);
        textViewSumTotal.setShouldResize(false);


        textViewCheckoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getTitle().getSize());
        textViewCheckoutButton.setFontStyle(design.getContent().getFonts().getButton().getName());

        textViewCheckoutButton.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        textViewCheckoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getButton().getSize());
        checkoutButtonWrapper.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));
        // The listener is attached on every UI refresh; it only calls navigate(1), so re-attaching
        // is harmless.
        textViewCheckoutButton.setOnClickListener(onClickMainButton);
        textViewCheckoutButton.setText(step == 444 ? checkoutFields.getButtonPay()
                : step == 222 ? checkoutFields.getButtonContinue() : checkoutFields.getButtonCheckout());
        textViewCheckoutButton.setShouldResize(false);
    }

    /**
     * Replaces the single fragment container's content under the given tag, which the other
     * methods use with findFragmentByTag.
     */
    @Override
    protected void changeDisplayedFragment(Fragment fragment, String modId, boolean addToBackStack) {
        Log.d("SHPCART", "IN changedisplayedfragment");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (addToBackStack) {
            // Forward moves slide in from the right and push a back stack entry, so popping plays
            // the reverse slide.
            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            ft.addToBackStack(null);
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            // Without a back stack entry, the whole existing stack is cleared first so the new
            // fragment becomes the root and back cannot return to earlier steps.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ft
                .replace(R.id.eCommerceCartFragmentContainer, fragment, modId)
                .commit();
    }

    /**
     * With showLoading, the button text is hidden and a spinner frame in the button color takes
     * its place; otherwise the button is disabled and dimmed in place.
     */
    @Override
    public void disableContinue(boolean showLoading) {

        if (showLoading) {
            textViewCheckoutButton.setVisibility(View.GONE);
            checkoutButtonLoadingSpinner.setVisibility(View.VISIBLE);

            checkoutButtonLoadingSpinner.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));

            // The spinner view is added only once; later calls reuse the child already in the
            // frame.
            if (checkoutButtonLoadingSpinner.getChildCount() < 1) {

                ProgressWheel loadingView = LoadingView.getLoadingView(ShoppingCartActivity.this, Color.parseColor(design.getContent().getColors().getButtonText()));
                checkoutButtonLoadingSpinner.addView(loadingView);
            }
        } else {

            String disabledTextColor;
            String disabledBackgroundColor;

            textViewCheckoutButton.setEnabled(false);

            // Disabled colors are translucent white over a dark foreground and translucent black
            // over a light one.
            String color = design.getContent().getColors().getForeground();
            if (Util.isColorDark(color)) {
                disabledTextColor = "#1EFFFFFF";
                disabledBackgroundColor = "#0CFFFFFF";
            } else {
                disabledTextColor = "#1A000000";
                disabledBackgroundColor = "#0C000000";
            }
            textViewCheckoutButton.setTextColor(Color.parseColor(disabledTextColor));
            checkoutButtonWrapper.setBackgroundColor(Color.parseColor(disabledBackgroundColor));
        }

    }

    /**
     * Mirrors disableContinue: true swaps the spinner back for the button text, false re-enables
     * the button and restores its text color from the design.
     */
    @Override
    public void enableContinue(boolean hideLoading) {

        if (hideLoading) {
            textViewCheckoutButton.setVisibility(View.VISIBLE);
            checkoutButtonLoadingSpinner.setVisibility(View.GONE);
        } else {
            textViewCheckoutButton.setEnabled(true);
            textViewCheckoutButton.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        }

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.ecommerce_cart_container;
    }

    @Override
    public String getTopBarTitle() {
        // The title is whatever the header shows, which navigate and updateUI keep in step with
        // the tag.
        return textViewHeader.getText().toString();
    }

    @Override
    public void hideContinue() {
        cardViewTotalWrapper.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingSpinner() {
        cardViewShoppingCartLoading.setVisibility(View.GONE);
    }

    /**
     * Back presses first close an open terms fragment and show the continue card again. Otherwise
     * navigate(0) rewinds the labels and tag unless the status view is showing, and the inherited
     * back press then pops the fragment or leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().findFragmentByTag("terms_and_conditions") != null) {
            super.onBackPressed();
            showContinue();
        } else {
            if (getFragmentManager().findFragmentByTag("status_view") == null) {
                navigate(0);
            } else {
                // Leaving the status view re-shows the tracker removed by paymentFail and returns
                // it to step 3 with the continue card visible.
                trackerHelper.show();
                trackerHelper.moveTo(3, false);
                showContinue();
            }
            super.onBackPressed();
        }
    }

    @OnClick(R.id.actionbarIonArrow)
    void onClickHome() {
        onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an app the base has sent the user to the loader.
        if (isFinishing()) return;

        ButterKnife.bind(this);

        ecommerceSettings = ((ApplicationSpottr) getApplication()).getEcommerceSettings();
        design = ((ApplicationSpottr) getApplication()).getDesignHelper();

        // Adds the spinner to the loading card once, colored with the design's text color.
        if (loadingView == null || cardViewShoppingCartLoading.getChildCount() < 1) {

            loadingView = LoadingView.getLoadingView(ShoppingCartActivity.this, Color.parseColor(design.getContent().getColors().getText()));

            cardViewShoppingCartLoading.addView(loadingView);
        }

        trackerHelper = new EcommerceTrackerHelper();

        int trackerState = 1;
        int currentFragment = 111;

        // A fresh start shows the cart as root with no back stack entry; a restore reads the step,
        // tracker position, total visibility and button text saved by onSaveInstanceState.
        if (savedInstanceState == null) {

            changeDisplayedFragment(new ShoppingCartFragment(), "cart", false);
        } else {
            trackerState = savedInstanceState.getInt("state_tracker");
            currentFragment = savedInstanceState.getInt("state_current_tag");
            // The total box is collapsed without animation when it was hidden at save time.
            if (!savedInstanceState.getBoolean("state_show_total")) {
                hideTotal(false);
            }
            textViewCheckoutButton.setText(savedInstanceState.getString("state_button_text"));
            // updateUI reads the step from the tag to label the restored step.
            textViewCheckoutButton.setTag(currentFragment);
        }
        // The tracker is built with 3 steps and starts at the saved step, or 1 on a fresh start.
        trackerHelper.instantiateTracker(design, trackingContainer, 3, trackerState);
        updateUI();
        // On first launch the tag is set after updateUI. Every click reads it as an int, so it has
        // to be present before the button can be pressed.
        textViewCheckoutButton.setTag(currentFragment);
    }

    public void onHomeButtonPressed(View view) {

        onBackPressed();

    }

    /**
     * Binding a listener makes the loading card clickable, so taps on it are consumed instead of
     * reaching the views below.
     */
    @OnClick(R.id.cardViewShoppingCartLoadingView)
    public void onLoadingViewClick(View v) {
    }

    @Override
    public void onPostExecute(Response[] result, int id) {
        super.onPostExecute(result, id);

        switch (id) {
            // Results with id 343633 take the refreshed design, re-theme this activity and then
            // each checkout fragment currently attached.
            case 343633:
                design = applicationContext.getDesignHelper();
                updateUI();
                FragmentManager fm = getFragmentManager();
                ShoppingCartFragment scf = (ShoppingCartFragment) fm.findFragmentByTag("cart");
                if (scf != null) {
                    scf.updateUI();
                }
                CustomerDetailsFragment df = (CustomerDetailsFragment) fm.findFragmentByTag("customer_info");
                if (df != null) {
                    df.updateLayout();
                }
                CheckoutFragment cf = (CheckoutFragment) fm.findFragmentByTag("payment");
                if (cf != null) {
                    cf.updateLayout();
                }
                PaymentStatusFragment psf = (PaymentStatusFragment) fm.findFragmentByTag("status_view");
                if (psf != null) {
                    psf.updateLayout();
                }
                break;
        }
    }

    /**
     * Tagged responses go to the base class; untagged ones are handled here by request id.
     */
    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String tag, int tracker) {
        if (tag != null) {
            super.onRestRequestCallback(responses, tag, tracker);
        } else {
            switch (tracker) {
                // Id 343489: a 200 response body is parsed with Gson into EcommerceSettings,
                // stored on the application and passed to an open checkout fragment. Any other
                // status closes the activity.
                case 343489: {
                    Response currentResponse = responses.get(0);
                    if (currentResponse.getResponseCode() == 200) {

                        Gson gson = new Gson();
                        EcommerceSettings newSettings = gson.fromJson(currentResponse.getBody(), EcommerceSettings.class);

                        applicationContext.setEcommerceSettings(newSettings);

                        CheckoutFragment checkoutFragment = (CheckoutFragment) getFragmentManager().findFragmentByTag("payment");
                        if (checkoutFragment != null) {
                            checkoutFragment.updateEcommerceSettings(newSettings);
                        }
                    } else {
                        finish();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        FragmentManager fm = getFragmentManager();

        // The worker fragment is reused by tag if one is already attached, otherwise created and
        // added without a view, so requests survive across activity instances.
        if (workerFragment == null) {
            workerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }

        if (workerFragment == null) {
            workerFragment = WorkerFragmentApplication.getInstance();
            fm.beginTransaction().add(workerFragment, "worker_fragment").commit();
        }
    }

    /**
     * Saves the state onCreate restores; the tag is cast to int, so it must be set, which onCreate
     * ensures.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("state_tracker", trackerHelper.getCurrentStep());
        savedInstanceState.putInt("state_current_tag", (int) textViewCheckoutButton.getTag());
        savedInstanceState.putBoolean("state_show_total", totalBoxLayout.getVisibility() == View.VISIBLE);
        savedInstanceState.putString("state_button_text", textViewCheckoutButton.getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    /**
     * Reads code and message from a JSON error body, then either resets to the cart, closes, stays
     * put, or opens the status view with failure arguments.
     */
    @Override
    public void paymentFail(Response response) {
        PaymentStatusFragment fragmentStatus = new PaymentStatusFragment();
        Bundle args = new Bundle();
        args.putBoolean("success", false);

        // If the body is not JSON with both fields, code stays -1 and message empty, so none of
        // the code-specific branches below match.
        int code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(response.getBody());

            code = json.getInt("code");
            message = json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: a 400 with code 102 resets to the cart and stops; a 400 with code 350 passes
        // message and code to the status view; a 400 with code 200 opens the status view with only
        // the failure flag.
        if (response.getResponseCode() == 400) {
            if (code == 102) {
                Snackbar.make(root, "Something went wrong, returning to cart", Snackbar.LENGTH_LONG).show();
                navigate(-1);
                return;
            } else if (code >= 300 && code < 400) {
                args.putString("message", message);
                args.putInt("code", code);
            }
        } else if (response.getResponseCode() == 403) {
            // Codes 104, 106, 107, 108 and 110 with a 403 reset to the cart and stop here.
            switch (code) {
                case 104:
                case 106:
                case 107:
                case 108:
                case 110:
                    Snackbar.make(root, "Your cart is invalid, recalculating cart", Snackbar.LENGTH_LONG).show();
                    navigate(-1);
                    return;
                case 304:
                    Snackbar.make(root, "The shopowner is unable to to receive payments", Snackbar.LENGTH_LONG).show();
                    finish();
            }
        } else if (response.getResponseCode() == 500) {
            // A 500 only shows a message and keeps the checkout step open so payment can be
            // retried.
            Snackbar.make(root, "Something went wrong, please try again or contact support", Snackbar.LENGTH_LONG).show();
            return;
        }
        fragmentStatus.setArguments(args);
        // The tracker is removed while the status view shows; onBackPressed brings it back.
        trackerHelper.remove();
        // The failure view is pushed onto the back stack so back returns to the checkout step.
        changeDisplayedFragment(fragmentStatus, "status_view", true);
    }

    @Override
    public void paymentSuccess() {
        PaymentStatusFragment fragmentStatus = new PaymentStatusFragment();
        Bundle args = new Bundle();
        args.putBoolean("success", true);
        fragmentStatus.setArguments(args);
        trackerHelper.remove();
        changeDisplayedFragment(fragmentStatus, "status_view", false);
    }

    /**
     * Looks up the worker fragment by tag if this activity has not stored one yet, then hands the
     * request to it.
     */
    @Override
    public void restRequest(Rest.Builder rb, String tag, int id) {
        if (workerFragment == null) {
            workerFragment = (WorkerFragmentApplication) getFragmentManager().findFragmentByTag("worker_fragment");
        }
        workerFragment.restRequest(rb, tag, id);

    }

    @Override
    public void setScreenShotReady() {
        // Forwarded only when the worker fragment is present; otherwise the call does nothing.
        if (workerFragment != null) {
            workerFragment.setLocalResponseScreenshotReady();
        }
    }

    @Override
    public void setTopBarTitle(String title) {

    }

    @Override
    public void showContinue() {
        cardViewTotalWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingSpinner() {
        cardViewShoppingCartLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateEcommerceProducts() {

    }

    @Override
    public void updateMainIcon(int ionIconResource) {
        setIonIconMainIcon(ionIconResource);
    }

    @Override
    public void updateMenu(ArrayList<MenuItems> bottomItems, ArrayList<MenuItems> hiddenItems) {

    }

    @Override
    public void updateTotal(ArrayList<CartItem> cartItems) {
        textViewSumTotal.setText(calculateTotal(cartItems));
    }

    /**
     * The checkout button's listener: each click moves one step forward from the step held in the
     * button's tag.
     */
    View.OnClickListener onClickMainButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigate(1);
        }
    };
}
