/*
 * Holds one user's like on a feed post: an id, a display name and a username, read from a JSON
 * object or rebuilt from a Parcel. equals and hashCode compare all three fields, which lets
 * SocialFeedItem.addSocialLikeItem skip duplicate likes.
 */
package com.jalvora.id_786945507204269993.modules.mSocial.mSocialFeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLikeItem implements Parcelable {

    public static final Parcelable.Creator<SocialLikeItem> CREATOR = new Parcelable.Creator<SocialLikeItem>() {
        @Override
        public SocialLikeItem createFromParcel(Parcel source) {
            return new SocialLikeItem(source);
        }

        @Override
        public SocialLikeItem[] newArray(int size) {
            return new SocialLikeItem[size];
        }
    };
    private String id;
    private String name;
    private String username;

    protected SocialLikeItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.username = in.readString();
    }

    public SocialLikeItem(String id, String name, String username) {
        this.id = id;
        this.name = name;
        this.username = username;
    }

    /**
     * Throws JSONException when id, name or username is absent, leaving the caller to handle that
     * entry.
     */
    public static SocialLikeItem fromJSON(JSONObject jsonObject) throws JSONException {
        String id = jsonObject.getString("id");
        String name = jsonObject.getString("name");
        String username = jsonObject.getString("username");
        return new SocialLikeItem(id, name, username);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialLikeItem that = (SocialLikeItem) o;

        // id must be non-null here, while name and username may be null. Two likes are equal only
        // when all three fields match, with null matching null.
        return id.equals(that.id) && (name != null ? name.equals(that.name) : that.name == null) && (username != null ? username.equals(that.username) : that.username == null);

    }

    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31, consistent with equals; a null id
        // throws.
        int result = id.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads id, name and username in this
        // order.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.username);
    }
}
