/*
 * Holds one product's fields and carries them between fragments as a Parcelable under the
 * "product" bundle key. writeToParcel and the Parcel constructor must handle the fields in the
 * same order. The images JSONArray travels as its JSON text, or as null.
 */
package com.jalvora.id_786945507204269993.modules.mProductList;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

public class Product implements Parcelable {
    protected String id;
    protected String createdAt;
    protected String updatedAt;
    protected int version;
    protected String appID;
    protected String SKU;
    protected String title;
    protected String description;
    protected JSONArray images;
    protected long price;

    protected Product(Parcel in) {
        id = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        version = in.readInt();
        appID = in.readString();
        SKU = in.readString();
        title = in.readString();
        description = in.readString();
        // A null string leaves images null. A string that fails to parse also leaves images null,
        // and reading then continues with the price, so the later field stays aligned.
        try {
            String imagesJSON = in.readString();
            if (imagesJSON != null) {
                images = new JSONArray(imagesJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        price = in.readLong();
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * The second parameter is stored as updatedAt and the third as createdAt. The images array is
     * stored as the same reference that was passed in.
     */
    public Product(String id, String updatedAt, String createdAt, int version, String appID, String SKU, String title, String description, JSONArray images, long price) {
        this.id = id;
        this.appID = appID;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.SKU = SKU;
        this.title = title;
        this.description = description;
        this.images = images;
        this.version = version;
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppID() {
        return appID;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public JSONArray getImages() {
        return images;
    }

    public long getPrice() {
        return price;
    }

    public String getSKU() {
        return SKU;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Product{" +
                "id='" + id + '\'' +
                ", appID='" + appID + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", version=" + version +
                ", SKU='" + SKU + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", image=" + images +
                ", price=" + price +
                '}';
    }

    /**
     * Writes in exactly the order the Parcel constructor reads. Adding a field means inserting it
     * at the same position in both places. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(createdAt);
        parcel.writeString(updatedAt);
        parcel.writeInt(version);
        parcel.writeString(appID);
        parcel.writeString(SKU);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(images != null ? images.toString() : null);
        parcel.writeLong(price);
    }
}
