/*
 * Holds one service entry's title, image address and HTML body, which the list rows and click
 * handler read.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.serviceprogram;

public class ServiceListItems {
    String title;
    String imageURL;
    String html;

    public String getHtml() {
        return html;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getTitle() {
        return title;
    }
}
