/*
 * Wires the views of a shopping-cart screen into fields of the target activity and routes two
 * clicks to its handler methods, then undoes all of it on unbind. The constructor must run against
 * an inflated view hierarchy before the activity touches any bound field. Unbind must run once
 * afterwards: it clears all sixteen fields the constructor set and detaches the two click
 * listeners held in view2131558623 and view2131558624.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

public class ShoppingCartActivity_ViewBinding<T extends ShoppingCartActivity> implements Unbinder {
  /**
   * Held so unbind can reach the same activity; it is set to null at the end of unbind, which is
   * how a second unbind call is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the loading card's click listener.
   */
  private View view2131558623;

  /**
   * Kept only so unbind can detach the back arrow's click listener.
   */
  private View view2131558624;

  public ShoppingCartActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws IllegalStateException when the id is absent from source, and
    // the quoted text names the field (and method) in that message, so the layout must contain
    // every id used below.
    target.root = Utils.findRequiredViewAsType(source, R.id.productCartContainerRoot, "field 'root'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cardViewShoppingCartLoadingView, "field 'cardViewShoppingCartLoading' and method 'onLoadingViewClick'");
    // The cast is checked separately, so a view with the right id but the wrong class also fails
    // here with the field named.
    target.cardViewShoppingCartLoading = Utils.castView(view, R.id.cardViewShoppingCartLoadingView, "field 'cardViewShoppingCartLoading'", CardView.class);
    view2131558623 = view;
    // The debouncing listener ignores clicks that follow too closely on an earlier one, so a fast
    // double tap calls onLoadingViewClick once; the clicked view is passed through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLoadingViewClick(clickedView);
      }
    });
    target.cardViewTotalWrapper = Utils.findRequiredViewAsType(source, R.id.productCartCardViewWrapper, "field 'cardViewTotalWrapper'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.actionbarIonArrow, "field 'iconBackButton' and method 'onClickHome'");
    target.iconBackButton = Utils.castView(view, R.id.actionbarIonArrow, "field 'iconBackButton'", IonIconsTextView.class);
    view2131558624 = view;
    // Unlike the loading card's handler, the back arrow's handler takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickHome();
      }
    });
    target.textViewHeader = Utils.findRequiredViewAsType(source, R.id.actionbar_title, "field 'textViewHeader'", CustomTextView.class);
    target.ionIconsMainIcon = Utils.findRequiredViewAsType(source, R.id.productCartShoppingCartIcon, "field 'ionIconsMainIcon'", IonIconsTextView.class);
    // circleView is bound as a plain View with no type cast, so any view class is accepted for
    // that id.
    target.circleView = Utils.findRequiredView(source, R.id.productCartCircleView, "field 'circleView'");
    target.llTotalLayout = Utils.findRequiredViewAsType(source, R.id.productCartTotalLayout, "field 'llTotalLayout'", LinearLayout.class);
    target.totalBoxLayout = Utils.findRequiredViewAsType(source, R.id.productCartBackgroundTotalAmount, "field 'totalBoxLayout'", LinearLayout.class);
    target.productCartCalculatorIcon = Utils.findRequiredViewAsType(source, R.id.productCartIconCalculator, "field 'productCartCalculatorIcon'", IonIconsTextView.class);
    target.textViewTotalText = Utils.findRequiredViewAsType(source, R.id.productCartTextTotal, "field 'textViewTotalText'", CustomTextView.class);
    target.textViewSumTotal = Utils.findRequiredViewAsType(source, R.id.productCartSumTotal, "field 'textViewSumTotal'", CustomTextView.class);
    target.checkoutButtonWrapper = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutButtonWrapper, "field 'checkoutButtonWrapper'", FrameLayout.class);
    target.textViewCheckoutButton = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutButton, "field 'textViewCheckoutButton'", CustomTextView.class);
    target.checkoutButtonLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutLoadingSpinner, "field 'checkoutButtonLoadingSpinner'", FrameLayout.class);
    target.trackingContainer = Utils.findRequiredViewAsType(source, R.id.trackingProgressBarContainer, "field 'trackingContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.root = null;
    target.cardViewShoppingCartLoading = null;
    target.cardViewTotalWrapper = null;
    target.iconBackButton = null;
    target.textViewHeader = null;
    target.ionIconsMainIcon = null;
    target.circleView = null;
    target.llTotalLayout = null;
    target.totalBoxLayout = null;
    target.productCartCalculatorIcon = null;
    target.textViewTotalText = null;
    target.textViewSumTotal = null;
    target.checkoutButtonWrapper = null;
    target.textViewCheckoutButton = null;
    target.checkoutButtonLoadingSpinner = null;
    target.trackingContainer = null;

    // Clearing the listeners drops the anonymous listeners, which capture target, before the view
    // references themselves are nulled.
    view2131558623.setOnClickListener(null);
    view2131558623 = null;
    view2131558624.setOnClickListener(null);
    view2131558624 = null;

    this.target = null;
  }
}
