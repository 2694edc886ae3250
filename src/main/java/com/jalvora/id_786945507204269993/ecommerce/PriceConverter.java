package com.jalvora.id_786945507204269993.ecommerce;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Prices are kept in the currency's minor unit (cents for "EUR"), so 1250 EUR is shown as 12.50 €.
 */
public class PriceConverter {

    public static String getPriceAsString(long amount, String currency) {
        Currency c = Currency.getInstance(currency);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(c);
        format.setMinimumFractionDigits(c.getDefaultFractionDigits());
        format.setMaximumFractionDigits(c.getDefaultFractionDigits());
        return format.format(BigDecimal.valueOf(amount, c.getDefaultFractionDigits()));
    }
}
