package com.jalvora.id_786945507204269993.ecommerce;

/**
 * A shipping country: its ISO code and the name shown for it.
 */
public class Country {

    private String countryDisplayName;
    private String countryCode;

    public Country(String countryDisplayName, String countryCode) {
        this.countryDisplayName = countryDisplayName;
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryDisplayName() {
        return countryDisplayName;
    }

    /**
     * The spinner shows this text.
     */
    @Override
    public String toString() {
        return countryDisplayName;
    }
}
