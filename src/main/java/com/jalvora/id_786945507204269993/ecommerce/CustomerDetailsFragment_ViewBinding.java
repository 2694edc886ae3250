/*
 * Binds the customer details layout to a CustomerDetailsFragment. The constructor looks up
 * nineteen views by id in the given root and stores each one in a field of the fragment. unbind()
 * later nulls those same fields. Construction must come before unbind, and unbind can run only
 * once per instance, because it clears the stored target and refuses to run again.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSMaterialEditText;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

public class CustomerDetailsFragment_ViewBinding<T extends CustomerDetailsFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled. It is held so unbind() can clear them, and it is set to
   * null once that has happened.
   */
  protected T target;

  public CustomerDetailsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Views kept as plain View use findRequiredView, and the rest use findRequiredViewAsType,
    // which also casts to the given class. Either call throws when the id is missing from source,
    // and the quoted field description appears in the message.
    target.topColor = Utils.findRequiredView(source, R.id.ecommerceCustomerDetailsTopColor, "field 'topColor'");
    target.cardViewBackground = Utils.findRequiredViewAsType(source, R.id.ecommerceCustomerDetailsCardView, "field 'cardViewBackground'", CardView.class);
    target.iconPerson = Utils.findRequiredViewAsType(source, R.id.ecommerceCustomerDetailsIconPerson, "field 'iconPerson'", IonIconsTextView.class);
    target.inputFirstName = Utils.findRequiredViewAsType(source, R.id.ecommerceInputFirstName, "field 'inputFirstName'", APSMaterialEditText.class);
    // The surname field is bound to the ecommerceInputLastName id, so the field name and the id
    // differ here.
    target.inputSurname = Utils.findRequiredViewAsType(source, R.id.ecommerceInputLastName, "field 'inputSurname'", APSMaterialEditText.class);
    target.dividerOne = Utils.findRequiredView(source, R.id.ecommerceDividerViewOne, "field 'dividerOne'");
    target.iconMap = Utils.findRequiredViewAsType(source, R.id.ecommerceIconMap, "field 'iconMap'", IonIconsTextView.class);
    target.inputAddressLineOne = Utils.findRequiredViewAsType(source, R.id.ecommerceInputAddressLineOne, "field 'inputAddressLineOne'", APSMaterialEditText.class);
    target.inputAddressLineTwo = Utils.findRequiredViewAsType(source, R.id.ecommerceInputAddressLineTwo, "field 'inputAddressLineTwo'", APSMaterialEditText.class);
    target.inputZipCode = Utils.findRequiredViewAsType(source, R.id.ecommerceInputZipCode, "field 'inputZipCode'", APSMaterialEditText.class);
    target.inputCity = Utils.findRequiredViewAsType(source, R.id.ecommerceInputCity, "field 'inputCity'", APSMaterialEditText.class);
    target.inputState = Utils.findRequiredViewAsType(source, R.id.ecommerceInputState, "field 'inputState'", APSMaterialEditText.class);
    target.spinnerCountry = Utils.findRequiredViewAsType(source, R.id.ecommerceSpinnerCountry, "field 'spinnerCountry'", AppCompatSpinner.class);
    target.dividerTwo = Utils.findRequiredView(source, R.id.ecommerceDividerViewTwo, "field 'dividerTwo'");
    target.iconMail = Utils.findRequiredViewAsType(source, R.id.ecommerceCustomerDetailsIconMail, "field 'iconMail'", IonIconsTextView.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.ecommerceInputEmail, "field 'inputEmail'", APSMaterialEditText.class);
    target.dividerThree = Utils.findRequiredView(source, R.id.ecommerceDividerViewThree, "field 'dividerThree'");
    target.iconPhone = Utils.findRequiredViewAsType(source, R.id.ecommerceCustomerDetailsIconPhone, "field 'iconPhone'", IonIconsTextView.class);
    target.inputPhone = Utils.findRequiredViewAsType(source, R.id.ecommerceInputPhone, "field 'inputPhone'", APSMaterialEditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() call reaches this point with target null and throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the fragment's references to the bound views, so they are no longer
    // reachable through the fragment after unbinding.
    target.topColor = null;
    target.cardViewBackground = null;
    target.iconPerson = null;
    target.inputFirstName = null;
    target.inputSurname = null;
    target.dividerOne = null;
    target.iconMap = null;
    target.inputAddressLineOne = null;
    target.inputAddressLineTwo = null;
    target.inputZipCode = null;
    target.inputCity = null;
    target.inputState = null;
    target.spinnerCountry = null;
    target.dividerTwo = null;
    target.iconMail = null;
    target.inputEmail = null;
    target.dividerThree = null;
    target.iconPhone = null;
    target.inputPhone = null;

    // Clearing the target is what makes the guard above reject later calls.
    this.target = null;
  }
}
