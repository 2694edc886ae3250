/*
 * Declares callbacks through which ecommerce code reports cart totals and payment outcome, and
 * drives a continue button, a main icon and a loading spinner.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import com.jalvora.id_786945507204269993.application.util.Response;

import java.util.ArrayList;

public interface EcommerceCommunnicationInterface {

  void updateTotal(ArrayList<CartItem> cartItems);

  void paymentSuccess();

  void paymentFail(Response response);

  void showContinue();

  void hideContinue();

  void updateMainIcon(int icon);

  void enableContinue(boolean showLoadingSpinner);

  void disableContinue(boolean showLoadingSpinner);

  void showLoadingSpinner();

  void hideLoadingSpinner();
}
