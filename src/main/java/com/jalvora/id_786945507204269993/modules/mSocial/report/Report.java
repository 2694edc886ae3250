package com.jalvora.id_786945507204269993.modules.mSocial.report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents the data frame needed to report a comment.
 * It holds the comment id and the reason for reporting.
 */
public class Report implements Parcelable {

    /**
     * The creator for the parcelable object.
     */
    public static final Creator<Report> CREATOR = new Creator<Report>() {

        @Override
        public Report createFromParcel(Parcel source) {
            return new Report(source);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };

    /**
     * The id of the comment, for which the report should be send to the server.
     */
    private final String comment_id;
    /**
     * The reason for reporting.
     */
    private String reason;

    /**
     * The constructor for a new Report.
     *
     * @param parcel the {@link Parcel} to read the report from
     */
    protected Report(Parcel parcel) {
        // Read order must match writeToParcel: reason first, then comment_id. Changing the order
        // on only one side swaps the two values when the report is unparcelled.
        reason = parcel.readString();
        comment_id = parcel.readString();
    }

    /**
     * The constructor for a new Report.
     *
     * @param comment_id The id of the comment, for which the report should be send to the server.
     */
    public Report(String comment_id) {
        // A new report starts with an empty reason rather than null. Only setReason or a parcel
        // can make the reason null.
        reason = "";
        this.comment_id = comment_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Checks if the {@link Report} objects have the same values.
     *
     * @param o the object to compare with
     * @return true if equal otherwise false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Report report = (Report) o;

        // A null reason is handled, but comment_id is dereferenced directly, so a Report with a
        // null comment_id throws NullPointerException here.
        return (reason != null ? reason.equals(report.reason) : report.reason == null) && comment_id.equals(report.comment_id);
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal reports hash the same. comment_id must be
        // non-null here too.
        int result = reason != null ? reason.hashCode() : 0;
        result = 31 * result + comment_id.hashCode();
        return result;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Parcelable implementation
     *
     * @param parcel the {@link Parcel} to write the report to
     * @param i      the parcelable flags
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written in the order the parcel constructor reads them back.
        parcel.writeString(reason);
        parcel.writeString(comment_id);
    }
}
