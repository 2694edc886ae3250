/*
 * Holds one entry's title, image address, HTML body and creation date, ordered newest first by
 * compareTo; both items need a non-null date there, or a NullPointerException follows.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.says;

import java.util.Date;

public class MMrCapSaysListItems implements Comparable<MMrCapSaysListItems> {


    String title;
    String imageURL;
    String html;
    Date createdAt;


    public MMrCapSaysListItems() {

    }

    @Override
    public int compareTo(MMrCapSaysListItems another) {
        return another.getCreated().compareTo(this.getCreated());
    }

    public Date getCreated() {
        return createdAt;
    }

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
