/*
 * Collects and checks the buyer's details for the checkout. onCreateView binds the views, opens
 * the database helper, fills the country spinner from the shop's shipping codes, styles the form
 * and, on a fresh start, fills it from the stored customer. isCustomerValid marks problems on the
 * fields, and saveCurrentCustomer writes the form, read by getCurrentCustomer, back through the
 * helper. The helper is closed in onPause and reopened in onResume.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSMaterialEditText;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Step 2 of the checkout: the buyer's contact and shipping details, prefilled from the stored
 * customer. Name, surname, first address line, postal code, city, a valid e-mail and a shipping
 * country are required.
 */
public class CustomerDetailsFragment extends MainFragment {

    /**
     * ButterKnife sets these fields in onCreateView; they are null before that.
     */
    @BindView(R.id.ecommerceCustomerDetailsTopColor) View topColor;
    @BindView(R.id.ecommerceCustomerDetailsCardView) CardView cardViewBackground;
    @BindView(R.id.ecommerceCustomerDetailsIconPerson) IonIconsTextView iconPerson;
    @BindView(R.id.ecommerceInputFirstName) APSMaterialEditText inputFirstName;
    @BindView(R.id.ecommerceInputLastName) APSMaterialEditText inputSurname;
    @BindView(R.id.ecommerceDividerViewOne) View dividerOne;
    @BindView(R.id.ecommerceIconMap) IonIconsTextView iconMap;
    @BindView(R.id.ecommerceInputAddressLineOne) APSMaterialEditText inputAddressLineOne;
    @BindView(R.id.ecommerceInputAddressLineTwo) APSMaterialEditText inputAddressLineTwo;
    @BindView(R.id.ecommerceInputZipCode) APSMaterialEditText inputZipCode;
    @BindView(R.id.ecommerceInputCity) APSMaterialEditText inputCity;
    @BindView(R.id.ecommerceInputState) APSMaterialEditText inputState;
    @BindView(R.id.ecommerceSpinnerCountry) AppCompatSpinner spinnerCountry;
    @BindView(R.id.ecommerceDividerViewTwo) View dividerTwo;
    @BindView(R.id.ecommerceCustomerDetailsIconMail) IonIconsTextView iconMail;
    @BindView(R.id.ecommerceInputEmail) APSMaterialEditText inputEmail;
    @BindView(R.id.ecommerceDividerViewThree) View dividerThree;
    @BindView(R.id.ecommerceCustomerDetailsIconPhone) IonIconsTextView iconPhone;
    @BindView(R.id.ecommerceInputPhone) APSMaterialEditText inputPhone;

    private EcommerceSQLHelper cartSQLHelper;
    /**
     * Spinner entries in adapter order, so an index in this list is the spinner position that
     * fillIn selects.
     */
    private ArrayList<Country> countries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ecommerce_customer_details, container, false);
        ButterKnife.bind(this, v);
        cartSQLHelper = new EcommerceSQLHelper(getActivity(), getAppId());
        // The helper is opened before fillIn, which reads the stored customer through it.
        cartSQLHelper.open();

        // Shipping countries are ISO codes, shown by their name in the device language.
        EcommerceSettings settings = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings();
        // With no shipping countries the spinner stays empty, so getSelectedItem is null and
        // isCustomerValid returns false.
        if (settings.getShippingCountries() != null) {
            for (String code : settings.getShippingCountries()) {
                // The display name follows the device locale; for example, the code DE shows as
                // Germany on an English device.
                countries.add(new Country(new Locale("", code).getDisplayCountry(), code));
            }
        }
        // ArrayAdapter shows each entry's toString, which is its display name.
        ArrayAdapter<Country> countryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, countries);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(countryAdapter);

        updateLayout();
        // A restored view keeps what the user typed.
        if (savedInstanceState == null) {
            fillIn(cartSQLHelper.getStoredCustomer());
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    /**
     * A null customer leaves the form as it is.
     */
    private void fillIn(Customer customer) {
        if (customer == null) {
            return;
        }
        inputFirstName.setText(customer.getName());
        inputSurname.setText(customer.getSurname());
        inputAddressLineOne.setText(customer.getAddressOne());
        inputAddressLineTwo.setText(customer.getAddressTwo());
        inputZipCode.setText(customer.getPostalCode());
        inputCity.setText(customer.getCity());
        inputState.setText(customer.getProvince());
        inputEmail.setText(customer.getEmail());
        inputPhone.setText(customer.getPhoneNumber());
        // The country is matched by its code, not its name, so it is found in any language;
        // without a match the spinner keeps its current selection.
        if (customer.getCountry() != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getCountryCode().equals(customer.getCountry().getCountryCode())) {
                    spinnerCountry.setSelection(i);
                }
            }
        }
    }

    /**
     * Builds a new Customer from the trimmed inputs; its id stays -1, and its country is null when
     * the spinner is empty.
     */
    private Customer getCurrentCustomer() {
        Customer customer = new Customer();
        customer.setName(inputFirstName.getText().toString().trim());
        customer.setSurname(inputSurname.getText().toString().trim());
        customer.setAddressOne(inputAddressLineOne.getText().toString().trim());
        customer.setAddressTwo(inputAddressLineTwo.getText().toString().trim());
        customer.setPostalCode(inputZipCode.getText().toString().trim());
        customer.setCity(inputCity.getText().toString().trim());
        customer.setProvince(inputState.getText().toString().trim());
        customer.setEmail(inputEmail.getText().toString().trim());
        customer.setPhoneNumber(inputPhone.getText().toString().trim());
        customer.setCountry((Country) spinnerCountry.getSelectedItem());
        return customer;
    }

    /**
     * Marks every missing required field and an invalid e-mail, and tells whether all are fine.
     */
    public boolean isCustomerValid() {
        boolean valid = true;
        // Every field is checked instead of stopping at the first problem, so all errors show at
        // once; an empty e-mail gets the required message here.
        for (APSMaterialEditText input : new APSMaterialEditText[]{inputFirstName, inputSurname, inputAddressLineOne, inputZipCode, inputCity, inputEmail}) {
            if (TextUtils.isEmpty(input.getText().toString().trim())) {
                input.setError(getString(R.string.ecommerce_field_required));
                valid = false;
            }
        }
        String email = inputEmail.getText().toString().trim();
        // Only a non-empty e-mail is checked against the pattern, so an empty one keeps the
        // required message; text without an @, such as user.example.com, fails.
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputEmail.setError(getString(R.string.ecommerce_email_invalid));
            valid = false;
        }
        // A missing country makes the result false without marking any field.
        return valid && spinnerCountry.getSelectedItem() != null;
    }

    /**
     * Opens the helper first, since onPause may have closed it before this is called.
     */
    public void saveCurrentCustomer() {
        cartSQLHelper.open();
        cartSQLHelper.createOrUpdateCustomerEntry(getCurrentCustomer());
    }

    public void updateLayout() {
        JsonHelper.DesignHelper design = getLayoutHelper();
        JsonHelper.Colors colors = design.getContent().getColors();
        EcommerceSettings.CheckoutFields fields = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings().getCheckoutFields();

        topColor.setBackgroundColor(Color.parseColor(colors.getButtonBackground()));
        cardViewBackground.setCardBackgroundColor(Color.parseColor(colors.getForeground()));
        int dividerColor = Color.parseColor(colors.getDetail());
        for (View divider : new View[]{dividerOne, dividerTwo, dividerThree}) {
            divider.setBackgroundColor(dividerColor);
        }
        for (IonIconsTextView icon : new IonIconsTextView[]{iconPerson, iconMap, iconMail, iconPhone}) {
            icon.setTextColor(Color.parseColor(colors.getSubtitle()));
        }

        // hints and inputs are parallel arrays: hints[i] labels inputs[i], so both must keep the
        // same order and length.
        String[] hints = {fields.getFirstName(), fields.getLastName(), fields.getAddressOne(), fields.getAddressTwo(),
                fields.getPostalCode(), fields.getCity(), fields.getProvince(), fields.getEmail(), fields.getPhone()};
        APSMaterialEditText[] inputs = {inputFirstName, inputSurname, inputAddressLineOne, inputAddressLineTwo,
                inputZipCode, inputCity, inputState, inputEmail, inputPhone};
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].setHint(hints[i]);
            inputs[i].setFloatingLabelText(hints[i]);
            inputs[i].setFontStyle(design.getContent().getFonts().getText().getName());
            inputs[i].setTextColor(Color.parseColor(colors.getInputText()));
            inputs[i].setPrimaryColor(Color.parseColor(colors.getButtonBackground()));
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
