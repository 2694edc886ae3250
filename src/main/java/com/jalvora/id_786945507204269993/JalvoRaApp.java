/*
 * Holds one scanned app's id, name, icon URI and fixed scan date, and orders apps by that date.
 */
package com.jalvora.id_786945507204269993;

import java.util.GregorianCalendar;

public class JalvoRaApp implements Comparable<JalvoRaApp>{

    private String id;
    private String appName;
    private String imageAppIconURI;
    private final GregorianCalendar scanDate;

    public JalvoRaApp(String appID, String appName, GregorianCalendar scanDate, String imageURI) {
        this.id = appID;
        this.appName = appName;
        this.scanDate = scanDate;
        this.imageAppIconURI = imageURI;
    }

    /**
     * Compares the other app's date to this one's, which reverses the natural order so that
     * sorting puts the latest scan first; both scan dates must be non-null.
     */
    @Override
    public int compareTo(JalvoRaApp another) {
        return another.getScanDate().compareTo(getScanDate());
    }

    public String getAppName() {
        return appName;
    }

    public String getId() {
        return id;
    }

    public String getImageAppIconURI() {
        return imageAppIconURI;
    }

    public GregorianCalendar getScanDate() {
        return scanDate;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setImageAppIconURI(String imageAppIconURI) {
        this.imageAppIconURI = imageAppIconURI;
    }
}
