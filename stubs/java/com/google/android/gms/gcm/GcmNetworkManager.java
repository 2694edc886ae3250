// Stand-in for Google Play services' GcmNetworkManager (not served): a scheduled task starts its service at once.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    /**
     * Hands the task to its GcmTaskService, which runs it on a thread of its own.
     */
    public void schedule(Task task) {
        Intent intent = new Intent(context, task.getService());
        intent.putExtra(GcmTaskService.EXTRA_TAG, task.getTag());
        intent.putExtra(GcmTaskService.EXTRA_EXTRAS, task.getExtras());
        context.startService(intent);
    }
}
