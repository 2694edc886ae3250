package com.jalvora.id_786945507204269993.modules.mTopics;

/**
 * This is the data model for a topic object.
 */
public class MTopicItems {


    /**
     * The title for this topics content.
     */
    private String title;
    /**
     * The description for this topics content.
     */
    private String description;
    /**
     * The object id for this topics content.
     */
    private String objectId;

    /**
     * The Constructor for this class.
     * @param title The title for this topics content.
     * @param description The description for this topics content.
     * @param objectId The object id for this topics content.
     */
    public MTopicItems(String title, String description, String objectId) {
        // Values are kept exactly as passed. None is checked for null or empty.
        this.title = title;
        this.description = description;
        this.objectId = objectId;
    }

    /**
     * The getter for this objectId.
     * @return The object id for this topics.
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * The getter for this title.
     * @return The title for this topics.
     */
    public String getTitle() {
        return title;
    }
}
