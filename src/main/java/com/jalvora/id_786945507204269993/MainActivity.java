/*
 * Shows the locally stored list of apps as cards and keeps it in step with the server. onStart
 * creates the database helper, finds or adds the worker fragment, asks it for the server version
 * (request 998), and then, in doInitialSetup, loads and sorts the stored apps and requests each
 * app's details (request 555). Replies come back through the TaskCallback methods.
 * onRestRequestCallback may raise a non-cancelable force update dialog, and onPostExecute either
 * refreshes an app's name and icon or deletes an app whose request returned 404. onPause closes
 * the helper, removes the fragment and dismisses any dialog, while the active flag, set in onStart
 * and cleared in onStop, gates the version reply.
 */
package com.jalvora.id_786945507204269993;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.Network;
import com.jalvora.id_786945507204269993.application.util.AppsListSQLiteHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.jalvora.id_786945507204269993.scanner.ActivityZXing;

import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback {


    @BindView(R.id.mainRoot)
    View rootView;
    @BindView(R.id.checkBoxPreDownload)
    CheckBox checkBoxPreDownload;
    @BindView(R.id.viewerContainerWrapped)
    ViewGroup viewGroup;

    /**
     * The same list object is handed to the adapter in doInitialSetup, and it is reloaded from the
     * database on every onStart.
     */
    private ArrayList<JalvoRaApp> jalvoRaApps;
    private RecyclerAdapterMainView adapter;
    /**
     * A new helper is created in each onStart and closed in onPause, and both delete paths call
     * open() on it again before use.
     */
    private AppsListSQLiteHelper dataSource;
    /**
     * True between onStart and onStop; version replies that arrive outside that window are
     * ignored.
     */
    boolean active = false;
    /**
     * Looked up by the tag worker_fragment; it runs the requests and reports back through this
     * activity's TaskCallback methods.
     */
    WorkerFragmentApplication mWorkerFragment;
    /**
     * Kept so that showRatingDialog can skip its dialog while this one is up, and so that onPause
     * can dismiss it.
     */
    AlertDialog forceUpdateAlert;
    /**
     * Kept so that the rating buttons, showForceUpdateModal and onPause can dismiss it.
     */
    AlertDialog ratingAlert;
    /**
     * Holds the pre_download flag; assigned in onCreate before the checkbox state is read.
     */
    private SharedPreferences prefs;

    /**
     * Inflates the app list header view and tags it; the view is not attached anywhere
     */
    private void addFooterView() {
        View v = getLayoutInflater().inflate(R.layout.jalvora_applist_header, null);

        v.setTag(-1);
    }

    /**
     * Shows the force update dialog when the server's version is newer than this build's, compared
     * number by number ("1.10" is newer than "1.9").
     */
    private void compareVersions(String version) {
        // Only the server's parts are walked, and a missing local part counts as 0. Server 2.0.1
        // against local 2.0 reaches i=2 with 1 > 0 and shows the dialog, while server 2.0 against
        // local 2.0.1 finds no difference and shows nothing.
        String[] newParts = version.split("\\.");
        String currentVersion = "";
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String[] currentParts = currentVersion.split("\\.");
        try {
            for (int i = 0; i < newParts.length; i++) {
                int current = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                int newer = Integer.parseInt(newParts[i]);
                // The first part that differs decides the result: server 1.9 against local 2.0
                // stops at i=0 because 1 < 2, and it returns without a dialog.
                if (newer != current) {
                    if (newer > current) {
                        showForceUpdateModal(version, currentVersion);
                    }
                    return;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the private directory that getDir returns for the app id, one direct entry at a
     * time, and logs each result; the directory itself is kept.
     */
    private void deleteFilesWithID(String id) {
        File dir = getDir(id, Context.MODE_PRIVATE);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = new File(dir, children[i]).delete();
                Log.d("DELETED", "deleted file, succeeded: " + success);
            }
        }

    }

    /**
     * Binds the list to the RecyclerView and requests fresh details for each stored app. It uses
     * the open helper and the attached worker fragment, so onStart calls it only after setting up
     * both.
     */
    private void doInitialSetup() {
        RecyclerView recyclerView = findViewById(R.id.recyclerViewMain);
        recyclerView.setHasFixedSize(false);

        RecyclerView.LayoutManager layoutManager;

        // Tablets get a two-column grid, and phones get a single column.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            layoutManager = new LinearLayoutManager(this);
        } else {
            layoutManager = new GridLayoutManager(this, 2);
        }

        recyclerView.setLayoutManager(layoutManager);

        jalvoRaApps = dataSource.getAllApps();
        // The order comes from JalvoRaApp's own ordering.
        Collections.sort(jalvoRaApps);

        adapter = new RecyclerAdapterMainView(jalvoRaApps, onCardClick);
        recyclerView.setAdapter(adapter);

        if (jalvoRaApps.size() > 0) {
            // fetch updates for each individual app
            for (JalvoRaApp app : jalvoRaApps) {
                // Connectivity is checked per app, so nothing is queued while offline. Each reply
                // reaches onPostExecute, which reads the app id back from the last path segment of
                // the URL.
                if (Network.isUserConnected(this)) {
                    mWorkerFragment.startDownload(new String[]{getString(R.string.api_url) + getString(R.string.api_app_url) + "/" + app.getId()},
                            null, 555, getResources().getBoolean(R.bool.is_viewer));
                }
            }
        }

    }

    /**
     * Executes a simple get request to the version endpoint
     */
    private void getServerVersion() {
        String url = getString(R.string.api_url) + getString(R.string.api_version_endpoint);
        Rest.Builder restBuilder = new Rest.Builder(this, url, "0");
        // 998 is the request code that onRestRequestCallback filters on.
        mWorkerFragment.restRequest(restBuilder, null, 998);
    }

    /**
     * Reads id, name and design.icon.url from one app's reply. linkIcon is read last, so if any
     * lookup throws, it stays null and nothing is changed.
     */
    private void parseFetchedData(String res) {
        JSONObject jsonObject;
        String linkIcon = null;
        String appName = null;
        String appId = null;
        try {
            jsonObject = new JSONObject(res);
            JSONObject designObject = jsonObject.getJSONObject("design");
            appId = jsonObject.getString("id");
            appName = jsonObject.getString("name");
            linkIcon = designObject.getJSONObject("icon").getString("url");

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(linkIcon)) {
            // update application
            for (JalvoRaApp app : jalvoRaApps) {
                // Only the first app with a matching id is considered. It is written to the
                // adapter and the database only when its icon or name differs, and the loop ends
                // either way.
                if (app.getId().equals(appId)) {
                    if (!app.getImageAppIconURI().equals(linkIcon)
                            || !app.getAppName().equals(appName)) {
                        app.setImageAppIconURI(linkIcon);
                        app.setAppName(appName);
                        adapter.changeIconImage(app);
                        dataSource.updateApp(app);
                        return;
                    } else {
                        return;
                    }
                }
            }

        }
    }

    /**
     * Checks how many times user has been in the ap / delayed rating request
     */
    private void ratingDialog() {
        SharedPreferences prefs = this.getSharedPreferences("jalvora", Context.MODE_PRIVATE);
        boolean ratingDisabled = prefs.getBoolean("did_rate", false);
        // A true did_rate ends prompting for good. A stored delayed_rate shows the dialog once
        // that time has passed, and with none stored, rate_count must be above 2.
        if (!ratingDisabled) {
            long dateDelayRating = prefs.getLong("delayed_rate", 0);
            if (dateDelayRating != 0 && System.currentTimeMillis() > dateDelayRating) {
                showRatingDialog();
            } else if (dateDelayRating == 0) {
                int count = prefs.getInt("rate_count", 0);
                if (count > 2) {
                    showRatingDialog();
                }
            }
        }
    }

    /**
     * Handles the two buttons of the force update dialog; because the dialog is not cancelable,
     * these buttons are its only exits on screen.
     */
    View.OnClickListener onClickListenerForceUpdate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.force_update_ok:
                    // Opens this app's store page; if no app can handle the market link, a toast
                    // is shown and the activity finishes.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalvora.id_786945507204269993"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ane) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_store), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                case R.id.force_update_exit:
                    finish();
                    break;
            }
        }
    };

    /**
     * Each rating button records its choice in the same preferences that ratingDialog reads, and
     * one apply at the end saves it.
     */
    View.OnClickListener onRatingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SharedPreferences prefs = MainActivity.this.getSharedPreferences("jalvora", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEdit = prefs.edit();

            switch (view.getId()) {
                case R.id.rating_button_ok:
                    ratingAlert.dismiss();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
                    try {
                        MainActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException ane) {
                        Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.no_store), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    // Set even when the store page could not be opened, so the dialog does not
                    // return.
                    prefsEdit.putBoolean("did_rate", true);

                    break;
                case R.id.rating_button_later:
                    // 86,400,000 ms is one day, so the dialog comes back on the first onStart that
                    // is three days later; the product, 259,200,000, still fits in an int.
                    long currentPlusThreeDays = System.currentTimeMillis() + (86400000 * 3);
                    prefsEdit.putLong("delayed_rate", currentPlusThreeDays);
                    ratingAlert.dismiss();
                    break;
                case R.id.rating_button_cancel:
                    prefsEdit.putBoolean("did_rate", true);

                    ratingAlert.dismiss();
                    break;
            }
            prefsEdit.apply();
        }
    };

    RecyclerAdapterMainView.OnCardClick onCardClick = new RecyclerAdapterMainView.OnCardClick() {
        @Override
        public void onItemClick(JalvoRaApp appObject) {
            // Stamps the app in the database before launching it.
            dataSource.updateUpdatedAt(appObject.getId());
            Intent i = new Intent(MainActivity.this, ApplicationLoader.class);
            i.putExtra("dl_url", appObject.getId());
            i.putExtra("is_viewer", true);
            i.putExtra("app_id", appObject.getId());
            i.putExtra("from_viewer", true);
            // The new-task and clear-task flags start a fresh task, so this list activity is not
            // kept underneath the loaded app.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

        // A long press and the remove button both go through the same delete confirmation.
        @Override
        public void onItemLongClick(JalvoRaApp appObject, int pos) {
            showDeleteDialog(appObject, pos);
        }

        @Override
        public void onRemoveClick(JalvoRaApp appObject, int pos) {
            showDeleteDialog(appObject, pos);
        }
    };

    @OnClick(R.id.checkBoxPreDownload)
    void onClickCheckBoxPreDownload() {
        // Flips the stored flag instead of reading the checkbox. Both default to true, which
        // matches the initial setChecked in onCreate.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pre_download", !prefs.getBoolean("pre_download", true));
        editor.apply();
    }

    @OnClick(R.id.viewerSettings)
    void onClickSettings() {
        RelativeLayout relativeLayoutMenu = findViewById(R.id.viewerSettingsView);
        if (relativeLayoutMenu.getVisibility() == RelativeLayout.GONE) {
            relativeLayoutMenu.setVisibility(RelativeLayout.VISIBLE);
        } else {
            relativeLayoutMenu.setVisibility(RelativeLayout.GONE);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout_recyclerview);
        ButterKnife.bind(this);
        prefs = getSharedPreferences("jalvora", Context.MODE_PRIVATE);
        // Bar colors are set only above KITKAT_WATCH, that is, from Lollipop on; from M, the
        // getColor overload that takes a theme is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint, null));
                window.setNavigationBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint, null));
            } else {
                window.setStatusBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint));
                window.setNavigationBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint));
            }
        }
        // The checkbox starts from the stored flag and is checked when none is stored.
        checkBoxPreDownload.setChecked(prefs.getBoolean("pre_download", true));
        setSettingsAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here pairs with the new helper that onStart creates and opens.
        dataSource.close();
        FragmentManager fm = getFragmentManager();
        // If the field is unset, the fragment is found by its tag and then removed from the
        // fragment manager.
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm
                    .findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment != null) {
            fm.beginTransaction().remove(mWorkerFragment).commit();
        }
        // Open dialogs are dismissed so that none outlives the pause.
        if (forceUpdateAlert != null && forceUpdateAlert.isShowing()) {
            forceUpdateAlert.dismiss();
        }

        if (ratingAlert != null && ratingAlert.isShowing()) {
            ratingAlert.dismiss();
        }
    }

    @Override
    public void onPostExecute(Response[] results, int task) {
        // The task code is not checked, so every download reply lands here, and a 200 body is
        // parsed as app details.
        if (results.length > 0 && results[0].getResponseCode() == 200) {
            parseFetchedData(results[0].getBody());
        } else {
            // On a 404, the app named at the end of the URL is deleted locally: its database row,
            // its private files and its list entry.
            if (results.length > 0 && results[0].getResponseCode() == 404) {
                URL url = results[0].getUrl();
                if (url != null && url.getPath().contains("/")) {
                    String[] pathSegments = url.getPath().split("/");
                    String appId = pathSegments[pathSegments.length - 1];
                    for (int i = 0; i < jalvoRaApps.size(); i++) {
                        if (jalvoRaApps.get(i).getId().equals(appId)) {
                            try {
                                Log.d("DELETED", "Deleting Application " + appId);
                                // Opened again before use, because onPause closes the helper.
                                dataSource.open();
                                dataSource.deleteWithId(appId);
                                deleteFilesWithID(appId);
                                adapter.removeAt(i);


                                // jalvoRaApps is checked after removeAt, which relies on the
                                // adapter removing from the same list it was given.
                                if (jalvoRaApps.isEmpty()) {
                                    addFooterView();
                                }
                                // Returning after the first match keeps the loop from going on
                                // with indexes shifted by the removal.
                                return;
                            } catch (SQLException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> response, String fragmentTag, int requestCode) {
        // Only the version request (998) is handled, and only while active. If the value key is
        // missing, the code throws and logs the error, and no dialog is shown.
        if (active && requestCode == 998) {
            Response res = response.get(0);
            if (res.getBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res.getBody());
                    String value = jsonObject.getString("value");

                    // compare versions
                    if (!TextUtils.isEmpty(value)) {
                        compareVersions(value);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    public void onScanButtonClick(View v) {
        Intent intent = new Intent(this, ActivityZXing.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
        // A new helper is created each time, since onPause closed the previous one.
        dataSource = new AppsListSQLiteHelper(this);

        // Handling Rating dialog
        ratingDialog();

        try {
            dataSource.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        FragmentManager fm = getFragmentManager();
        if (mWorkerFragment == null) {
            // check to see if we already have a fragment for this page
            mWorkerFragment = (WorkerFragmentApplication) fm
                    .findFragmentByTag("worker_fragment");
        }

        // Adding the fragment under this tag is what the later lookups in onStart and onPause rely
        // on.
        if (mWorkerFragment == null) {
            // if not retained (or first time running), we need to create it.
            mWorkerFragment = WorkerFragmentApplication.getInstance();
            fm.beginTransaction().add(mWorkerFragment,
                    "worker_fragment").commit();
        }

        // regardless, tell it we are attaching.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // With this activity as the argument, this call resolves to the Activity overload,
            // which is used below M.
            mWorkerFragment.onAttach(this);
        } else {
            mWorkerFragment.onAttach((Context) this); // API 23 +
        }

        // The version request is sent after ratingDialog, so a force update reply dismisses any
        // rating dialog that is already on screen.
        getServerVersion();
        // Runs last because it needs both the open helper and the attached worker fragment.
        doInitialSetup();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Version replies that arrive after this point are dropped by onRestRequestCallback.
        active = false;
    }


    /**
     * Asks before deleting. On confirm, it runs the same local cleanup as the 404 path, keyed by
     * the app id and by pos, the adapter position taken when the dialog opened.
     */
    private void showDeleteDialog(final JalvoRaApp app, final int pos) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(String.format(getString(R.string.delete_message), app.getAppName()))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            dataSource.open();
                            dataSource.deleteWithId(app.getId());
                            deleteFilesWithID(app.getId());

                            adapter.removeAt(pos);

                            if (jalvoRaApps.isEmpty()) {
                                addFooterView();
                            }

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        alertBuilder.show();
    }

    private void showForceUpdateModal(String newVersion, String currentVersion) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.force_update_dialog, null);
        alertBuilder.setView(v);

        // The back button and outside taps cannot close the dialog; only its buttons or onPause
        // can.
        alertBuilder.setCancelable(false);

        CardView buttonExit = v.findViewById(R.id.force_update_exit);
        CardView buttonUpdate = v.findViewById(R.id.force_update_ok);
        TextView tvBody = v.findViewById(R.id.force_update_body);
        // The current version is passed first and the new one second, in the order the format
        // string consumes them.
        tvBody.setText(String.format(Locale.getDefault(), getString(R.string.force_update_body), currentVersion, newVersion));
        buttonExit.setOnClickListener(onClickListenerForceUpdate);
        buttonUpdate.setOnClickListener(onClickListenerForceUpdate);


        forceUpdateAlert = alertBuilder.create();

        if (ratingAlert != null && ratingAlert.isShowing()) {
            ratingAlert.dismiss();
        }


        forceUpdateAlert.show();


    }

    private void showRatingDialog() {
        // Skipped while the force update dialog is showing, so that dialog keeps priority.
        if (forceUpdateAlert == null || !forceUpdateAlert.isShowing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            View v = LayoutInflater.from(this).inflate(R.layout.rating_dialog, null);
            alertBuilder.setView(v);

            CardView buttonCancel = v.findViewById(R.id.rating_button_cancel);
            CardView buttonRate = v.findViewById(R.id.rating_button_ok);
            CardView buttonLater = v.findViewById(R.id.rating_button_later);
            buttonCancel.setOnClickListener(onRatingClickListener);
            buttonRate.setOnClickListener(onRatingClickListener);
            buttonLater.setOnClickListener(onRatingClickListener);

            ratingAlert = alertBuilder.create();

            ratingAlert.show();
        }
    }

    /**
     * Children appearing in viewGroup grow in scaleY from 0 to 1 over 200 ms, and disappearing
     * ones shrink back to 0; neither has a start delay.
     */
    private void setSettingsAnimation() {
        LayoutTransition transitioner = new LayoutTransition();
        // The animator is built without a target; the layout transition sets each child as the
        // target, and the listener reads it to place the pivot.
        Animator appearingAnimation = ObjectAnimator.ofFloat(null, "scaleY", 0f, 1f);
        appearingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                View view = (View) ((ObjectAnimator) animation).getTarget();
                if (view != null) {
                    // A pivot at the top edge makes the view unfold downward instead of from its
                    // center.
                    view.setPivotY(0);
                }
            }
        });
        transitioner.setAnimator(LayoutTransition.APPEARING, appearingAnimation);
        transitioner.setDuration(LayoutTransition.APPEARING, 200);
        transitioner.setStartDelay(LayoutTransition.APPEARING, 0);
        Animator dissapearingAnimation = ObjectAnimator.ofFloat(null, "scaleY", 1f, 0f);
        dissapearingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                View view = (View) ((ObjectAnimator) animation).getTarget();
                if (view != null) {
                    view.setPivotY(0);
                }
            }
        });
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, dissapearingAnimation);
        transitioner.setDuration(LayoutTransition.DISAPPEARING, 200);
        transitioner.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        viewGroup.setLayoutTransition(transitioner);
    }
}
