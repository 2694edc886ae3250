/*
 * Holds a signed-in social user's token, device uuid, type, names and expiry, and derives timing
 * checks from the expiry. The public constructor takes the expiry in seconds and stores it in
 * milliseconds, and each timing method compares that value with the current clock. The Parcel
 * constructor and writeToParcel share one field order, so the object can be rebuilt after being
 * written to a Parcel.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class SocialUser implements Parcelable{

    public long getValidUntil() {
        return validUntil;
    }

    // subtracting 3.5 days from the exp date
    public long getShouldUpdateAt() {
        return new Date(validUntil).getTime() - 302400000L;
    }

    public long getRelativeShouldUpdateAtInSeconds() {
        long currentDate = new Date().getTime();
        long shouldUpdateAt = getShouldUpdateAt();
        // If validUntil is four days ahead, the update point is half a day ahead and this returns
        // 43200; it turns negative once that point has passed.
        return  (shouldUpdateAt - currentDate)/1000;
    }

    public boolean isExpired() {
        Date currentDate = new Date();
        Date expDate = new Date(validUntil);
        // Date.after is strict, so at the exact expiry millisecond the user still counts as valid.
        return currentDate.after(expDate);
    }


    private String token;
    private String uuid;
    private String type;
    private String displayName;
    private String userName;
    private long validUntil;

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected SocialUser(Parcel in) {
        token = in.readString();
        uuid = in.readString();
        type = in.readString();
        displayName = in.readString();
        userName = in.readString();
        validUntil = in.readLong();
    }

    public static final Creator<SocialUser> CREATOR = new Creator<SocialUser>() {
        @Override
        public SocialUser createFromParcel(Parcel in) {
            return new SocialUser(in);
        }

        @Override
        public SocialUser[] newArray(int size) {
            return new SocialUser[size];
        }
    };

    public String getToken() {
        return token;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }

    public SocialUser(String token, String uuid, long validUntil, String type, String displayName, String userName) {
        this.token = token;
        this.uuid = uuid;
        // The parameter is a long, so the multiplication is done in long arithmetic and turns
        // seconds into milliseconds; for example, 1,500,000,000 s becomes 1,500,000,000,000 ms.
        this.validUntil = validUntil * 1000;
        this.type = type;
        this.displayName = displayName;
        this.userName = userName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(token);
        parcel.writeString(uuid);
        parcel.writeString(type);
        parcel.writeString(displayName);
        parcel.writeString(userName);
        parcel.writeLong(validUntil);

    }

    @Override
    public String toString() {
        return "SocialUser{" +
                "token='" + token + '\'' +
                ", uuid='" + uuid + '\'' +
                ", type='" + type + '\'' +
                ", displayName='" + displayName + '\'' +
                ", userName='" + userName + '\'' +
                ", validUntil=" + validUntil +
                '}';
    }
}
