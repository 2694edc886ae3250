/*
 * Builds the settings file name: ID "42" gives "ecommerce_settings_42".
 */
package com.jalvora.id_786945507204269993.application.util;

public class FileNames {

    public static String ecommerceFileName(String id) {
        return "ecommerce_settings_" + id;
    }
}
