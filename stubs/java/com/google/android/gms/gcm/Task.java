// Stand-in for Google Play services' gcm Task (not served): what a scheduled task runs and with which extras.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    private final Class<? extends GcmTaskService> service;
    private final String tag;
    private final Bundle extras;

    Task(Class<? extends GcmTaskService> service, String tag, Bundle extras) {
        this.service = service;
        this.tag = tag;
        this.extras = extras;
    }

    public Class<? extends GcmTaskService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
