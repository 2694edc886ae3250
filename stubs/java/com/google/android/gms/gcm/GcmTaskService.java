// Stand-in for Google Play services' GcmTaskService (not served): each start runs onRunTask on a new thread, then stops.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onRunTask(new TaskParams(intent.getStringExtra(EXTRA_TAG), intent.getBundleExtra(EXTRA_EXTRAS)));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
