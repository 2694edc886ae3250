/*
 * Shows an empty-app message, attaches a worker fragment that is found or added by tag, and opens
 * a web socket through it. When a socket message arrives whose id differs from the literal
 * checked, the activity starts ApplicationLoader with the "from_viewer" flag set. REST and task
 * callbacks are accepted but do nothing.
 */
package com.jalvora.id_786945507204269993;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;

import java.util.ArrayList;

public class EmptyAppActivity extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback, WorkerFragmentApplication.WebSocketCallBacks {

    private String activityClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_app_message);
        // A fresh instance has no fragment, so getWorkerFragment supplies one before the socket is
        // opened.
        if (mWorkerFragment == null) mWorkerFragment = getWorkerFragment();
        activityClass = getIntent().getStringExtra("class");
        connectWebSocket();
    }

    private void connectWebSocket() {
        mWorkerFragment.getWebSocketClient();
    }

    private WorkerFragmentApplication mWorkerFragment;

    private WorkerFragmentApplication getWorkerFragment() {
        FragmentManager fm = getFragmentManager();

        // Looking the fragment up by tag reuses an existing one, for example after the activity is
        // recreated.
        WorkerFragmentApplication workerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");

        if (workerFragment == null) {
            workerFragment = WorkerFragmentApplication.getInstance();
            // The fragment is attached by hand because the add transaction below is committed
            // asynchronously.
            workerFragment.onAttach((Context) this);
            fm.beginTransaction().add(workerFragment, "worker_fragment").commit();
        }

        // Callbacks are set on every call so that a reused fragment reports to this activity
        // instance.
        workerFragment.setWorkerCallbacks(this);
        workerFragment.setmWebSocketCallBack(this);
        return workerFragment;
    }


    @Override
    public void onPostExecute(Response[] result, int code) {

    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> extrasResult, String fragmentTag, int requestCode) {

    }

    @Override
    public void onWebSocketMessageReceived(String msgID) {
        // msgID and activityClass must both be non-null, because equals on a null reference and a
        // switch on a null string both throw.
        if (!msgID.equals("42")) {
            switch (activityClass) {
                case "grid":
                    break;
                case "sliding":
                    break;
            }
            // Both switch cases are empty, so every class value reaches this launch.
            Intent i = new Intent(this, ApplicationLoader.class);
            i.putExtra("from_viewer", true);
            startActivity(i);
        }
    }
}
