/*
 * Holds one buyer's details as plain fields with getters and setters, with no checking.
 * CustomerDetailsFragment fills one from its form and stores it through the database helper, and
 * CheckoutFragment reads the stored one into the order's customer object.
 */
package com.jalvora.id_786945507204269993.ecommerce;

/**
 * The buyer's contact and shipping details. An id of -1 means the customer is not stored yet.
 */
public class Customer {

    /**
     * Starts at -1; getCurrentCustomer in the details form never sets it.
     */
    private long id = -1;
    /**
     * name holds the first name and is sent as first_name; province is filled from the state
     * input.
     */
    private String name, surname, addressOne, addressTwo, postalCode, city, province, email, phoneNumber;
    /**
     * Null when no country was chosen; the order then has no country key.
     */
    private Country country;

    public String getAddressOne() {
        return addressOne;
    }

    public String getAddressTwo() {
        return addressTwo;
    }

    public String getCity() {
        return city;
    }

    public Country getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getProvince() {
        return province;
    }

    public String getSurname() {
        return surname;
    }

    public void setAddressOne(String addressOne) {
        this.addressOne = addressOne;
    }

    public void setAddressTwo(String addressTwo) {
        this.addressTwo = addressTwo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
