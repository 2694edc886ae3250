package com.jalvora.id_786945507204269993.modules.mTopics;

import java.util.Date;

/**
 * This is the data model for a topic content object.
 */

public class MTopicContent implements Comparable<MTopicContent> {

    /**
     * The title for this topic content.
     */
    private String title;
    /**
     * The url to the image for this topic content.
     */
    private String image;
    /**
     * The author for this topic content.
     */
    private String author;
    /**
     * The created date for this topic content.
     */
    private Date createdAt;
    /**
     * The updated date for this topic content.
     */
    private Date updatedAt;
    /**
     * Send push for this topic content.
     */
    private boolean push;
    /**
     * The html text for this topic content.
     */
    private String html;

    /**
     * The constructor for a new MTopicContent.
     * @param title The title for this topic content.
     * @param image The url to the image for this topic content.
     * @param author The author for this topic content.
     * @param push Send push for this topic content.
     * @param html The html text for this topic content.
     * @param createdAt The created date for this topic content.
     * @param updatedAt The updated date for this topic content.
     */
    public MTopicContent(String title, String image, String author, boolean push, String html, Date createdAt, Date updatedAt) {
        // References are stored as passed, with no copying or null checks. Later changes to the
        // Date objects therefore also change how this item sorts.
        this.title = title;
        this.image = image;
        this.author = author;
        this.push = push;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.html = html;

    }

    @Override
    public int compareTo(MTopicContent another) {
        // The comparison is reversed, so the most recently updated item comes first. For example,
        // if A was updated later than B, A.compareTo(B) is negative and a sort places A before B.
        // A null updatedAt on either side throws NullPointerException. Items with equal update
        // dates compare as 0.
        return another.getUpdatedAt().compareTo(updatedAt);
    }

    // Getter

    /**
     * The author for this topic content.
     * @return The author for this topic content.
     */
    public String getAuthor() {
        return author;
    }

    /**
     * The created date for this topic content.
     * @return The created date for this topic content.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * The html text for this topic content.
     * @return The html text for this topic content.
     */
    public String getHtml() {
        return html;
    }

    /**
     * The url to the image for this topic content.
     * @return The url to the image for this topic content.
     */
    public String getImage() {
        return image;
    }

    /**
     * The title for this topic content.
     * @return The title for this topic content.
     */
    public String getTitle() {
        return title;
    }

    /**
     * The updated date for this topic content.
     * @return The updated date for this topic content.
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }
}
