package com.jalvora.id_786945507204269993.modules.mrcap.news;

import java.util.Date;

/**
 * A news entry, ordered newest first.
 */
public class MrCapNewsListItems implements Comparable<MrCapNewsListItems> {
    String title;
    String imageURL;
    String html;
    Date createdAt;


    @Override
    public int compareTo(MrCapNewsListItems another) {
        // Comparing the other item against this one sorts by createdAt in descending order. A null
        // date on either side throws NullPointerException.
        return another.getCreatedAt().compareTo(this.getCreatedAt());
    }

    public Date getCreatedAt() {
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
