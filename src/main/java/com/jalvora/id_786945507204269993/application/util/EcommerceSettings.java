/*
 * A model of e-commerce shop settings whose fields are filled by Gson. @SerializedName maps
 * snake_case JSON keys such as "shipping_cost" to the fields, and unannotated fields use their
 * Java names. Nested types hold the VAT settings, the checkout form labels and the payment success
 * and failure texts. Keys missing from the JSON leave fields at Java defaults: null for objects, 0
 * for numbers, false for booleans.
 */
package com.jalvora.id_786945507204269993.application.util;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the settings for e-commerce
 */

public class EcommerceSettings {

    /**
     * Read from the JSON key "currency", since the field has no annotation.
     */
    private String currency; //string representation of this currency, e.g. "EUR"
    @SerializedName("shipping_time")
    private String shippingTime;    //the shipping time for a product
    @SerializedName("shipping_countries")
    private String[] shippingCountries; //an array of available countries
    /**
     * A long, so a missing key yields 0 rather than null.
     */
    @SerializedName("shipping_cost")
    private long shippingCost;  //the shipping cost
    private String terms;  //the terms of your e-commerce shop
    /**
     * Read from the key "vat". It stays null when that key is absent, so callers must check before
     * calling getRate or isIncluded.
     */
    private VAT vat;    //the vat settings
    /**
     * Package-private, unlike the fields above, yet Gson still reads it from "checkout_fields".
     */
    @SerializedName("checkout_fields")
    CheckoutFields checkoutFields;
    @SerializedName("payment_fail_text")
    PaymentFailureStatus paymentFailure;
    @SerializedName("payment_success_text")
    PaymentSuccessStatus paymentSuccess;

    public CheckoutFields getCheckoutFields() {
        return checkoutFields;
    }


    public String getCurrency() {
        return currency;
    }

    public PaymentFailureStatus getPaymentFailure() {
        return paymentFailure;
    }

    public PaymentSuccessStatus getPaymentSuccess() {
        return paymentSuccess;
    }

    public long getShippingCost() {
        return shippingCost;
    }

    /**
     * Returns the field's own array, so a caller that changes it changes the settings too.
     */
    public String[] getShippingCountries() {
        return shippingCountries;
    }

    public String getShippingTime() {
        return shippingTime;
    }

    public String getTerms() {
        return terms;
    }

    public VAT getVat() {
        return vat;
    }

    /**
     * The rate is an int, and included is false when the key is absent.
     */
    public class VAT {
        boolean included;
        int rate;


        public int getRate() {
            return rate;
        }

        public boolean isIncluded() {
            return included;
        }
    }

    /**
     * Label texts for the checkout screens. Those declared together in one statement map to keys
     * with the same names, such as "order" and "email". Each getter returns the raw text or null.
     */
    public class CheckoutFields {
        private String order,
                shipping,
                total,
                vat,
                email,
                phone,
                province,
                city;
        /**
         * Each annotated field below reads from the snake_case key shown, e.g. "first_name" fills
         * firstName.
         */
        @SerializedName("postal_code")
        private String postalCode;
        @SerializedName("address_one")
        private String addressOne;
        @SerializedName("address_two")
        private String addressTwo;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("button_continue")
        private String buttonContinue;
        @SerializedName("button_pay")
        private String buttonPay;
        @SerializedName("button_checkout")
        private String buttonCheckout;
        @SerializedName("view_terms")
        private String viewTerms;
        @SerializedName("title_cart")
        private String titleCart;
        @SerializedName("title_contact_information")
        private String titleContactInformation;
        @SerializedName("title_order_summary")
        private String titleOrderSummary;

        public String getAddressOne() {
            return addressOne;
        }

        public String getAddressTwo() {
            return addressTwo;
        }

        public String getButtonCheckout() {
            return buttonCheckout;
        }

        public String getButtonContinue() {
            return buttonContinue;
        }

        public String getButtonPay() {
            return buttonPay;
        }

        public String getCity() {
            return city;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getOrder() {
            return order;
        }

        public String getPhone() {
            return phone;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getProvince() {
            return province;
        }

        public String getShipping() {
            return shipping;
        }

        public String getTitleCart() {
            return titleCart;
        }

        public String getTitleContactInformation() {
            return titleContactInformation;
        }

        public String getTitleOrderSummary() {
            return titleOrderSummary;
        }

        public String getTotal() {
            return total;
        }

        public String getVat() {
            return vat;
        }

        public String getViewTerms() {
            return viewTerms;
        }
    }


    /**
     * Read from "payment_success_text" and holds a title and a content text.
     */
    public class PaymentSuccessStatus {
        private String title;
        private String content;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Read from "payment_fail_text". Only a title is mapped, so any other key in that object is
     * ignored.
     */
    public class PaymentFailureStatus {
        private String title;

        public String getTitle() {
            return title;
        }


    }
}
