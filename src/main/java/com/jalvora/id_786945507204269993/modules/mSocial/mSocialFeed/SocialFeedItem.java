/*
 * Holds one post in a social feed: its text, author, creation and last-comment dates, like and
 * comment counts, image URL array and a stats flag. An item is built from a server JSON object by
 * fromJSON or through the public constructor. It can pass between Android components as a
 * Parcelable, so writeToParcel and the Parcel constructor must keep the same field order.
 * compareTo puts newer posts first. equals and hashCode rest on the creation date alone, so two
 * posts created in the same millisecond count as equal. The adapter fills in the like and comment
 * counts through the setters and sets gotStats once it has requested stats.
 */
package com.jalvora.id_786945507204269993.modules.mSocial.mSocialFeed;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialFeedItem implements Parcelable, Comparable<SocialFeedItem> {

    /**
     * The pattern reads timestamps with milliseconds and a trailing Z. The Z is quoted, so it is
     * matched as plain text and the formatter's default time zone is applied to the parsed time.
     * One static SimpleDateFormat is shared by every caller, and SimpleDateFormat is not
     * thread-safe, so parsing with it should stay on one thread.
     */
    public final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    /**
     * Android uses this to rebuild items from a Parcel; newArray only allocates an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<SocialFeedItem> CREATOR = new Parcelable.Creator<SocialFeedItem>() {
        @Override
        public SocialFeedItem createFromParcel(Parcel source) {
            return new SocialFeedItem(source);
        }

        @Override
        public SocialFeedItem[] newArray(int size) {
            return new SocialFeedItem[size];
        }
    };
    private String id;
    private String description;
    private String author;
    private Date createdAt;
    private Date dateLastComment;
    private boolean liked;
    private int likes;
    private int comments;
    private String logoURL;
    /**
     * The adapter hands this array of image URL variants to ImagesHelper, which picks one by size;
     * it is parcelled as its JSON text.
     */
    private JSONArray imageURLs;
    private String html;

    /**
     * Set once stats for this item have been requested, so the adapter asks for them at most once
     * per item; new items start with false.
     */
    private boolean gotStats = false;
    private List<SocialLikeItem> socialLikeItems;

    /**
     * Fields must be read in exactly the order writeToParcel writes them. A stored -1 stands for a
     * null date. Likes are not parcelled, so the item starts with none.
     */
    protected SocialFeedItem(Parcel in) {
        this.id = in.readString();
        this.description = in.readString();
        this.author = in.readString();
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        long tmpDateLastComment = in.readLong();
        this.dateLastComment = tmpDateLastComment == -1 ? null : new Date(tmpDateLastComment);
        this.liked = in.readByte() != 0;
        this.likes = in.readInt();
        this.comments = in.readInt();
        this.logoURL = in.readString();
        // If the stored text is not valid JSON, the error is only logged and imageURLs stays null.
        try {
            this.imageURLs = new JSONArray(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.html = in.readString();
        this.gotStats = in.readByte() != 0;
        socialLikeItems = new ArrayList<>();
    }

    /**
     * socialLikeItems starts as an empty list, while logoURL and gotStats keep their defaults,
     * null and false. dateLastComment comes after comments in the parameter order.
     */
    public SocialFeedItem(String id, String description, String author, Date createdAt, boolean liked, int likes, int comments, Date dateLastComment, JSONArray imageURLs, String html) {
        this.id = id;
        this.description = description;
        this.author = author;
        this.createdAt = createdAt;
        this.liked = liked;
        this.likes = likes;
        this.comments = comments;
        this.dateLastComment = dateLastComment;
        this.html = html;
        this.imageURLs = imageURLs;
        socialLikeItems = new ArrayList<>();
    }

    /**
     * Builds an item from a post object with the keys id, body, author, created_at, updated_at and
     * image, plus an optional object whose count key gives the comment total. Both dates default
     * to the current time. If created_at fails to parse, the updated_at parse is skipped, so both
     * defaults stay. A missing image array gives an empty array. A missing id, body or author, or
     * a count object without count, makes it return null. The item starts unliked with zero likes,
     * updated_at becomes the last-comment date, and html is set to a fixed site address.
     */
    public static SocialFeedItem fromJSON(JSONObject jsonObject, JSONObject commentsCount) {
        Date createdAt = Calendar.getInstance().getTime();
        Date updatedAt = Calendar.getInstance().getTime();
        try {
            createdAt = simpleDateFormat.parse(jsonObject.getString("created_at"));
            updatedAt = simpleDateFormat.parse(jsonObject.getString("updated_at"));
        } catch (ParseException | JSONException e) {
            e.printStackTrace();
        }
        JSONArray imageUrls = new JSONArray();
        try {
            imageUrls = jsonObject.getJSONArray("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return new SocialFeedItem(
                    jsonObject.getString("id"),
                    jsonObject.getString("body"),
                    jsonObject.getString("author"),
                    createdAt,
                    false,
                    0,
                    commentsCount != null ? commentsCount.getInt("count") : 0,
                    updatedAt,
                    imageUrls,
                    "https://www.jalvora.com/"
            );
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds the like only if no equal one is already in the list, where equal means the same id,
     * name and username. This keeps each like once; the check is a linear scan.
     */
    public void addSocialLikeItem(SocialLikeItem socialLikeItem) {
        if (!socialLikeItems.contains(socialLikeItem))
            socialLikeItems.add(socialLikeItem);
    }

    /**
     * Compares the other item's date against this one, which reverses the natural order, so
     * sorting puts the newest post first: an item from today sorts before one from yesterday. A
     * null creation date on either side throws.
     */
    @Override
    public int compareTo(SocialFeedItem socialFeedItem) {
        return socialFeedItem.getCreatedAt().compareTo(createdAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two items are equal when their creation dates match, regardless of id or content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialFeedItem that = (SocialFeedItem) o;

        return createdAt.equals(that.getCreatedAt());

    }

    public String getAuthor() {
        return author;
    }

    public int getComments() {
        return comments;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getDateLastComment() {
        return dateLastComment;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public JSONArray getImageURLs() {
        return imageURLs;
    }

    public int getLikes() {
        return likes;
    }

    public List<SocialLikeItem> getSocialLikeItems() {
        return socialLikeItems;
    }

    public boolean gotStats() {
        return gotStats;
    }

    /**
     * Matches equals by hashing only the creation date.
     */
    @Override
    public int hashCode() {
        return createdAt.hashCode();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setGotStats(boolean gotStats) {
        this.gotStats = gotStats;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    @Override
    public String toString() {
        // Includes every field except the like list and gotStats; a null imageURLs throws here.
        final StringBuffer sb = new StringBuffer("SocialFeedItem{");
        sb.append("id='").append(id).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", author='").append(author).append('\'');
        sb.append(", createdAt=").append(createdAt);
        sb.append(", dateLastComment=").append(dateLastComment);
        sb.append(", liked=").append(liked);
        sb.append(", likes=").append(likes);
        sb.append(", comments=").append(comments);
        sb.append(", logoURL='").append(logoURL).append('\'');
        sb.append(", imageURLs='").append(imageURLs.toString()).append('\'');
        sb.append(", html='").append(html).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. Null dates become -1, booleans
     * become a byte of 0 or 1, and the image array becomes its JSON text. The list of likes is not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.description);
        dest.writeString(this.author);
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeLong(this.dateLastComment != null ? this.dateLastComment.getTime() : -1);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likes);
        dest.writeInt(this.comments);
        dest.writeString(this.logoURL);
        dest.writeString(this.imageURLs.toString());
        dest.writeString(this.html);
        dest.writeByte(this.gotStats ? (byte) 1 : (byte) 0);
    }
}
