/*
 * Runs the launch screen that fetches an app's definition, its modules, optional shop settings and
 * images, then opens the navigation screen that matches the definition's menu layout. onCreate
 * reads the build's viewer flag and the intent. In a viewer build, a plain start goes back to
 * MainActivity; every other start goes through startApp, which picks the app id, attaches a worker
 * fragment and asks it for the app JSON, or falls back to the cached copy. Worker results come
 * back through onPostExecute and onRestRequestCallback. Each finished step sets a flag and calls
 * startApplication, which launches only when all flags are set, and only once.
 */
package com.jalvora.id_786945507204269993;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvora.id_786945507204269993.application.navigationmodes.NavigationModeHandler;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.Network;
import com.jalvora.id_786945507204269993.application.util.APSApplicationHelper;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.FileNames;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.ModuleHelper;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.enduser.SocialUser;
import com.jalvora.id_786945507204269993.enduser.SocialUserManager;
import com.jalvora.id_786945507204269993.enduser.SocialUserUpdateService;
import com.jalvora.id_786945507204269993.modules.ModulesList;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationLoader extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback {

    /**
     * Set by modulesFinished, after every module was found saved or the batch request answered.
     * Like hasDelayed, didPreDownload and didDownloadEcommerce, it must be true before
     * startApplication launches.
     */
    private boolean didDownloadModules = false;
    private ProgressBar progressBar;
    private Handler mHandler;
    /**
     * Set by the splash view's visibility listener once the view turns visible; delayStart polls
     * it.
     */
    private boolean imageShown = false;
    /**
     * Read from the is_viewer boolean resource in onCreate; it chooses the MainActivity paths, the
     * splash handling and the preferences file.
     */
    private boolean IS_VIEWER;
    /**
     * Becomes true once the downloaded splash has shown in a viewer build, or at once in a
     * production build, where no wait applies.
     */
    private boolean hasDelayed = false;
    private boolean shouldCancel = false;
    private SharedPreferences prefs;
    /**
     * Starts true and is cleared only when the app JSON lists an "ecommerce" extra feature. The
     * launch then waits for the settings request to succeed, or offline for the saved settings.
     */
    private boolean didDownloadEcommerce = true;
    private APSImageView imageViewSplash;
    /**
     * Chosen in startApp from the notified app, the intent's app_id extra or the app_id string
     * resource, in that order.
     */
    private String APP_ID = "";
    private JsonHelper helper;
    private JsonHelper.DesignHelper designHelper;
    private FragmentManager fm;
    /**
     * Filled from the notification intent in init and passed on to the launched screen; an empty
     * fromNotificationAppID means the start was not for a notified app.
     */
    private String fromNotificationModId = "";
    private String fromNotificationModType = "";
    private String fromNotificationAppID = "";
    private boolean doScreenshots = false;
    private ApplicationSpottr applicationContext;
    private WorkerFragmentApplication mWorkerFragment;
    /**
     * Set by the first launch, so later calls of startApplication and onResume's restart do
     * nothing.
     */
    private boolean isLaunching = false;
    /**
     * Set when the menu and module images have finished downloading, or at once when the
     * pre_download preference is off.
     */
    private boolean didPreDownload = false;
    /**
     * Set when onPause removes the worker fragment, so onResume knows to restart the load.
     */
    private boolean pausedWhileLoading = false;
    /**
     * Feeds imageShown; it is attached to the splash view in downloadAppGraphics.
     */
    APSImageView.OnVisibilityChangedListener onVisibilityChangedListener = new APSImageView.OnVisibilityChangedListener() {

        @Override
        public void visibilityChanged(int visibility) {
            if (visibility == ImageView.VISIBLE) {
                imageShown = true;
            }
        }
    };
    private AlertDialog alertDialog;

    /**
     * Schedules a one-off background job that posts an anonymous user for this app when there is
     * no current user, or when the current one is anonymous and expired. The condition reduces to
     * that: a non-null expired user of another type fails the second clause, so nothing is
     * scheduled. The job is persisted and runs within 1 to 10 seconds, and setUpdateCurrent with
     * the fixed tag replaces a still pending job instead of queueing a second one.
     */
    private void createTokenIfNeeded(String APP_ID) {
        SocialUserManager userManager = new SocialUserManager(this, APP_ID);
        SocialUser currentUser = userManager.getCurrentUser();
        if ((currentUser == null || currentUser.isExpired()) && (currentUser == null || currentUser.isExpired() && currentUser.getType().equals("anonymous"))) {
            GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(this);
            Bundle b = new Bundle();
            b.putString("type", "post_anonymous");
            b.putString("app_id", APP_ID);
            Task task = new OneoffTask.Builder()
                    .setService(SocialUserUpdateService.class)
                    .setExecutionWindow(1L, 10L)
                    .setPersisted(true)
                    .setTag("token_post_anon")
                    .setUpdateCurrent(true)
                    .setRequiredNetwork(2)
                    .setRequiresCharging(false)
                    .setExtras(b)
                    .build();
            gcmNetworkManager.schedule(task);
        }
    }

    /**
     * Holds back the launch until the splash image is shown. The first check runs 250 ms after the
     * call, then every 1500 ms until imageShown is true, and after that startApplication is tried
     * 2000 ms later. For example, an image that appears at 1 s is seen by the check at 1.75 s, so
     * the launch attempt comes at 3.75 s.
     */
    private void delayStart() {
        mHandler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                mHandler.removeCallbacks(this);
                startApplication();
            }
        };
        final Runnable imageWaiter = new Runnable() {

            public void run() {
                if (imageShown) {
                    hasDelayed = true;
                }
                // shouldCancel, set when back is pressed, keeps the launch from being posted and
                // ends the polling.
                if (!shouldCancel && imageShown) {
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(r, 2000);
                } else if (!shouldCancel) {
                    mHandler.postDelayed(this, 1500);
                }
            }
        };
        mHandler.postDelayed(imageWaiter, 250);
    }

    /**
     * Parses the app JSON into the application object's helpers, then starts whichever steps are
     * still needed. An empty string falls back to the cached copy, and an empty cache ends in an
     * error dialog. A listed ecommerce feature starts the settings request, and a viewer build
     * starts the splash wait. Modules are fetched in one batch only if some module has no saved
     * copy; otherwise modulesFinished runs at once. The trailing startApplication launches only if
     * every flag is already set; otherwise the last step to finish does it.
     */
    private void doInitialSetup(String app) {
        if (!TextUtils.isEmpty(app)) {
            Gson gson = new GsonBuilder().create();
            Gson simpleGson = new Gson();
            applicationContext.setHelper(simpleGson.fromJson(app, JsonHelper.class));
            applicationContext.setModuleHelper(gson.fromJson(app, ModuleHelper.class));
            if (applicationContext.getHelper().getExtraFeatureByType("ecommerce") != null) {
                didDownloadEcommerce = false;
                getExtraFeatures();
            }
        } else {
            String app_retry = APSApplicationHelper.getAppString(this, APP_ID);
            if (!TextUtils.isEmpty(app_retry)) {
                doInitialSetup(app_retry);
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setMessage(getString(R.string.alert_unknown_error))
                        .setTitle(getString(R.string.alert_title))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finizh();
                            }
                        }).setCancelable(false);
                this.alertDialog = alertBuilder.create();
                alertBuilder.show();
            }
            // The cached copy has been set up by the call above, or the dialog ends the screen.
            return;
        }

        helper = applicationContext.getHelper();
        designHelper = applicationContext.getDesignHelper();
        List<ModuleHelper.Modules> moduleHelper = applicationContext.getModuleHelper();
        // The dominant design colour tints both drawables of the progress bar and the optional
        // progress wheel; Color.parseColor throws if the string is not a colour it can parse.
        String style = Util.findDominantColor(designHelper);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(style), PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor(style), PorterDuff.Mode.SRC_IN);
        ProgressWheel progressWheel = findViewById(R.id.applicationLoaderProgressWheel);
        if (progressWheel != null) {
            progressWheel.setBarColor(Color.parseColor(style));
        }

        if (IS_VIEWER) {
            downloadAppGraphics();
        } else {
            // Production builds show a bundled splash and do not wait for a downloaded image.
            hasDelayed = true;
        }

        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<String> content = new ArrayList<String>();
        ModulesList modulesList = ModulesList.getInstance();
        boolean skipModuleDownload = true;
        // Looks up each module's entry class by its type and checks whether its data is saved
        // locally. A NullPointerException from either lookup drops that module from both lists. If
        // it came from the type lookup, only the id had been added; if it came from the
        // saved-module check, the content entry had been added too, and the size check removes it.
        for (int i = 0; i < moduleHelper.size(); i++) {
            String id = moduleHelper.get(i).getId();
            ids.add(id);
            try {
                content.add(modulesList.getModuleForTypeID(moduleHelper.get(i).getMod_type()).getEntryClass());
                if (ModuleHandler.getModule(this, id, APP_ID) == null) {
                    skipModuleDownload = false;
                }
            } catch (NullPointerException e) {
                // drop the entries added for this unknown module
                ids.remove(ids.size() - 1);
                if (content.size() > ids.size()) {
                    content.remove(content.size() - 1);
                }
            }
        }
        final String[] arrIds = new String[ids.size()];
        ids.toArray(arrIds);
        if (skipModuleDownload == false) {
            // 434849 is the request code that onPostExecute matches for the batch response.
            startModuleDownload(434849);
        } else {
            modulesFinished();
        }

        startApplication();
    }

    /**
     * Loads the downloaded splash for the current orientation, stretched to the screen size in dp,
     * then starts the splash wait. Item 1 of the splash list is used in landscape and item 0
     * otherwise, so a landscape start needs at least two items.
     */
    private void downloadAppGraphics() {
        ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(this, helper.getId());
        JsonHelper.Image[] splashScreen = designHelper.getSplash().getItems();
        int orientation = getResources().getConfiguration().orientation;

        imageViewSplash.setOnVisibilityChangedListener(onVisibilityChangedListener);
        String backgroundURL;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backgroundURL = splashScreen[1].getUrl();
        } else {
            backgroundURL = splashScreen[0].getUrl();
        }
        if (backgroundURL != null && !backgroundURL.isEmpty()) {
            bmpBuilder.withUrl(backgroundURL).intoImageView(imageViewSplash).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).withDimensions(Units.pxToDp(this, Units.getScreenSize(this).getX()), Units.pxToDp(this, Units.getScreenSize(this).getY()));
            bmpBuilder.build();
        }

        delayStart();
    }

    /**
     * Closes any open dialog and leaves: a viewer build returns to MainActivity as a fresh task,
     * and a production build finishes this activity.
     */
    private void finizh() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (IS_VIEWER) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            finish();
        }
    }

    /**
     * The response comes back in onRestRequestCallback with code 545678 and is also saved under
     * the app's ecommerce file name.
     */
    private void getExtraFeatures() {
        // Offline, the settings saved by the last download are used, as the app definition is.
        if (!Network.isUserConnected(this) && applicationContext.getEcommerceSettings() != null) {
            didDownloadEcommerce = true;
            return;
        }
        String url = getString(R.string.ecommerce_api_url) + getString(R.string.api_ecommerce_settings);
        Rest.Builder restBuilderExtras = new Rest.Builder(this, url, APP_ID).saveData(FileNames.ecommerceFileName(APP_ID));
        mWorkerFragment.restRequest(restBuilderExtras, null, 545678);
    }

    /**
     * Counts app uses in rate_count at most once per three hours. last_start holds a time 10800000
     * ms (three hours) after the counted start, and the count grows only once that time has
     * passed. For example, a start at T stores T+3h; a start at T+1h gives a positive difference
     * and is not counted, while a start at T+4h is counted and stores T+7h.
     */
    private void handleTimesUsed() {
        this.prefs = getSharedPreferences("jalvora", MODE_PRIVATE);
        Date date = new Date();
        long timeNow = date.getTime();
        long delay = prefs.getLong("last_start", 0);
        if (delay == 0 || delay - timeNow < 0) {
            long delayinhours = date.getTime() + 10800000;

            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("last_start", delayinhours);
            edit.apply();
            int timesUsedCount = prefs.getInt("rate_count", 0);
            Log.d("APPLICATIONLOADER", "increasing rate count by one" + timesUsedCount);
            timesUsedCount++;
            edit.putInt("rate_count", timesUsedCount);
            edit.apply();
        }

    }

    /**
     * Reads the notification or screenshot extras, shows the loader layout with a grey progress
     * bar, and chooses the path. A viewer build that was not opened from its scanner and not for a
     * notified app counts the use and returns to MainActivity; every other start loads an app
     * through startApp.
     */
    private void init() {
        String action = getIntent().getAction();
        if (action != null && action.equals("com.appspotrviewer.fromnotification")) {
            fromNotificationModId = getIntent().getStringExtra("from_notification");
            fromNotificationModType = getIntent().getStringExtra("from_notification_type");
            fromNotificationAppID = getIntent().getStringExtra("for_app");

        } else if (getIntent().getExtras() != null) {
            fromNotificationModId = getIntent().getStringExtra("from_notification");
            // Only the presence of the do_screenshots extra matters, not its value.
            doScreenshots = getIntent().getStringExtra("do_screenshots") != null;

        }

        setContentView(R.layout.layout_applicationloader);
        progressBar = findViewById(R.id.applicationLoaderProgressBar);
        if (progressBar != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }

        boolean fromScanner = getIntent().getBooleanExtra("from_viewer", false);
        if (IS_VIEWER && !fromScanner && fromNotificationAppID.isEmpty()) {
            handleTimesUsed();
            startViewer();
        } else
            startApp();
    }

    /**
     * Marks the modules step done, then either downloads the menu and icon images or, when the
     * pre_download preference is false, marks that step done too. The preference counts as true
     * when it is unset.
     */
    private void modulesFinished() {
        didDownloadModules = true;
        SharedPreferences prefs = getSharedPreferences("jalvora", MODE_PRIVATE);
        if (prefs.getBoolean("pre_download", true)) {
            preDownloadImages(designHelper, applicationContext.getModuleHelper());
        } else {
            didPreDownload = true;
        }
        startApplication();
    }

    private boolean isWorking = false;

    /**
     * Downloads the menu backgrounds, the logo and every module icon that has a URL, showing
     * progress as a count. isWorking keeps a second call from starting another batch while one is
     * running. With no URLs the bar is filled and the step is done at once. Otherwise the bar's
     * maximum is the URL count and each finished download advances it; for example, with three
     * URLs the step ends on the third callback.
     */
    private void preDownloadImages(final JsonHelper.DesignHelper designHelper, List<ModuleHelper.Modules> list) {
        if (!isWorking) {
            isWorking = true;
            ArrayList<String> urls = new ArrayList<String>();
            String backgroundPort = designHelper.getMenu().getBackgroundImage().getPortrait().getUrl();
            String backgroundLand = designHelper.getMenu().getBackgroundImage().getLandscape().getUrl();
            String logo = designHelper.getMenu().getLogo().getUrl();
            if (!TextUtils.isEmpty(backgroundLand)) {
                urls.add(backgroundLand);
            }
            if (!TextUtils.isEmpty(backgroundPort)) {
                urls.add(backgroundPort);
            }
            if (!TextUtils.isEmpty(logo)) {
                urls.add(logo);
            }
            for (ModuleHelper.Modules m : list) {
                if (!TextUtils.isEmpty(m.getIcon().getUrl())) {
                    urls.add(m.getIcon().getUrl());
                }
            }
            if (urls.size() == 0) {
                progressBar.setMax(1);
                progressBar.setProgress(1);
                didPreDownload = true;
                startApplication();
            } else {
                // copy serves only as a countdown: each completion removes one entry, whichever
                // URL finished, and the step is done when it is empty.
                final ArrayList<String> copy = new ArrayList<>(urls);
                progressBar.setIndeterminate(false);
                progressBar.setMax(copy.size());
                progressBar.setProgress(0);

                for (String k : urls) {
                    new ASBmpHandler.Builder(this, APP_ID).withUrl(k).setOnDownloadCompleteListener(new ASBmpHandler.OnDownloadCompletedListener() {
                        @Override
                        public void downloadComplete(File file) {
                            progressBar.setProgress(progressBar.getProgress() + 1);
                            copy.remove(0);

                            if (copy.size() < 1) {
                                didPreDownload = true;
                                startApplication();

                                isWorking = false;
                            }
                        }
                    }).build();
                }
            }
        }
    }

    /**
     * Stores each object of the module JSON array under its id. A body that is not an array, or an
     * entry without an id, throws JSONException, which the caller logs; modules stored before the
     * failing entry stay saved.
     */
    private void saveModules(String s) throws JSONException {
        if (!TextUtils.isEmpty(s)) {
            JSONArray jsArr = new JSONArray(s);
            for (int i = 0; i < jsArr.length(); i++) {
                JSONObject mod = jsArr.getJSONObject(i);
                String modID = mod.getString("id");
                ModuleHandler.saveModule(this, APP_ID, modID, mod);
            }
        }
    }

    /**
     * Shows the bundled splash for production builds, choosing tablet or phone art by the
     * is_tablet resource, and portrait when the screen is taller than it is wide.
     */
    private void setSplashScreenProductionApp() {
        imageViewSplash.setVisibility(View.VISIBLE);
        imageViewSplash.setScaleType(ImageView.ScaleType.FIT_XY);
        int scrX = Units.getScreenSize(this).getX();
        int scrY = Units.getScreenSize(this).getY();
        if (getResources().getBoolean(R.bool.is_tablet)) {
            imageViewSplash.setImageResource((scrX < scrY) ? (R.drawable.tablet_splash_port) : (R.drawable.tablet_splash_land));
        } else {
            imageViewSplash.setImageResource((scrX < scrY) ? (R.drawable.phone_splash_port) : (R.drawable.phone_splash_land));
        }
    }

    /**
     * Picks the app id and preferences, records the id, schedules the anonymous token job and
     * attaches the worker fragment, then loads the app JSON from the network or the cache. When
     * called again from onResume, it reuses a worker still registered under its tag or adds a new
     * one.
     */
    private void startApp() {
        imageViewSplash = findViewById(R.id.applicationloader_splash);
        applicationContext = (ApplicationSpottr) getApplicationContext();
        // A production app uses a preferences file named after its app id. Viewer and notification
        // launches use "jalvora".
        if (!fromNotificationAppID.isEmpty()) {
            APP_ID = fromNotificationAppID;
            this.prefs = getSharedPreferences("jalvora", MODE_PRIVATE);
        } else {

            if (IS_VIEWER) {
                APP_ID = getIntent().getStringExtra("app_id");
                this.prefs = getSharedPreferences("jalvora", MODE_PRIVATE);
            } else {
                APP_ID = getString(R.string.app_id);
                this.prefs = getSharedPreferences(APP_ID, MODE_PRIVATE);
                setSplashScreenProductionApp();

            }
        }

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("app_id", APP_ID);
        editor.apply();
        createTokenIfNeeded(APP_ID);
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment == null) {
            mWorkerFragment = WorkerFragmentApplication.getInstance();
            fm.beginTransaction().add(mWorkerFragment, "worker_fragment").commit();
        }
        // onAttach is called directly, with the Activity overload below API 23 and the Context
        // overload from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mWorkerFragment.onAttach(this);
        } else {
            mWorkerFragment.onAttach((Context) this);
        }
        mWorkerFragment.setWorkerCallbacks(this);
        if (Network.isUserConnected(this)) {

            // 343633 is the request code that onPostExecute matches for the app JSON.
            startDownload(new String[]{getString(R.string.api_url) + getString(R.string.api_app_url) + "/" + APP_ID}, null, 343633);
        } else {
            tryStartWithCachedData();
        }

    }

    /**
     * Launches the screen chosen by the menu layout once the modules, splash wait, image
     * predownload and ecommerce steps are all done. The worker fragment is removed first, with
     * state loss allowed, and an IllegalStateException there is only logged. The new task clears
     * this one and carries the app id along with the notification and screenshot extras.
     */
    private void startApplication() {
        if (didDownloadModules && hasDelayed && !isLaunching && didPreDownload && didDownloadEcommerce) {
            isLaunching = true;
            Class<?> launchClass;
            launchClass = NavigationModeHandler.getClassForNavMode(designHelper.getMenu().getLayout());
            Intent i = new Intent(this, launchClass);
            try {
                fm.beginTransaction().remove(mWorkerFragment).commitAllowingStateLoss();
                // The shell adds the same worker instance, so onPause must not remove it again.
                mWorkerFragment = null;
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            i.putExtra("dl_url", APP_ID);
            i.putExtra("from_notification", fromNotificationModId);
            i.putExtra("from_notification_type", fromNotificationModType);
            i.putExtra("do_screenshots", doScreenshots);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        }
    }

    /**
     * The worker reports back through onPostExecute, with the given type as the request code.
     */
    private void startDownload(String[] url, HashMap<String, Date> map, int type) {
        mWorkerFragment.startDownload(url, map, type, getResources().getBoolean(R.bool.is_viewer));
    }

    private void startModuleDownload(int id_for_download) {
        String baseURL;
        baseURL = getString(R.string.api_url) + getString(R.string.api_modules_url) + getString(R.string.api_batch) + "/" + APP_ID;
        startDownload(new String[]{baseURL}, null, id_for_download);
    }

    private void startViewer() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Uses the app JSON saved by an earlier download; without one, the user can only dismiss an
     * error dialog, which ends the screen through finizh.
     */
    private void tryStartWithCachedData() {
        String app = APSApplicationHelper.getAppString(this, APP_ID);
        if (!TextUtils.isEmpty(app)) {
            doInitialSetup(app);
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setMessage(getString(R.string.alert_unknown_error))
                    .setTitle(getString(R.string.alert_title))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finizh();
                        }
                    }).setCancelable(false);
            alertDialog = alertBuilder.create();
            alertBuilder.show();
        }
    }

    /**
     * In a viewer build, MainActivity is started as a fresh task before the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        shouldCancel = true;
        if (IS_VIEWER) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getFragmentManager();
        IS_VIEWER = getResources().getBoolean(R.bool.is_viewer);
        init();
    }

    @Override
    protected void onPause() {
        // If the field was cleared, the worker is looked up by its tag; when present, it is
        // removed, and pausedWhileLoading tells onResume to restart.
        if (mWorkerFragment == null && fm != null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(mWorkerFragment);
            transaction.commit();
            pausedWhileLoading = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Results that came while the worker was removed were dropped, so the loading starts again.
        if (pausedWhileLoading && !isLaunching) {
            mWorkerFragment = null;
            startApp();
        }
        pausedWhileLoading = false;
    }

    @Override
    public void onPostExecute(Response[] response, int requestCode) {
        switch (requestCode) {
            case 343633:
                if (response[0].getResponseCode() == 200) {

                    doInitialSetup(response[0].getBody());
                } else {
                    Log.d("APPLICATIONLOADER", "Trying Cache, nothing downloaded");
                    tryStartWithCachedData();
                }
                // Tried after setup in either case; it launches only if setup left nothing
                // pending.
                startApplication();

                break;

            case 434849:
                if (!isFinishing()) {
                    if (response[0].getResponseCode() == 200) {
                        // If helper is unset, the helpers are read from the application object,
                        // where doInitialSetup stored them, before the images are fetched.
                        if (helper == null) {
                            helper = applicationContext.getHelper();
                            designHelper = applicationContext.getDesignHelper();
                        }
                        modulesFinished();
                        try {
                            saveModules(response[0].getBody());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startApplication();

                    } else {
                        // A failed batch still ends the modules step, so the launch goes on with
                        // whatever modules are saved.
                        modulesFinished();
                        startApplication();

                    }

                }
                break;
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String taskName, int requestCode) {
        if (requestCode == 545678) {
            Response r = responses.get(0);
            if (r.getResponseCode() == 200) {
                Gson gson = new Gson();
                EcommerceSettings settings = gson.fromJson(r.getBody(), EcommerceSettings.class);
                applicationContext.setEcommerceSettings(settings);
                didDownloadEcommerce = true;
                startApplication();
                //start App
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setMessage(getString(R.string.alert_unknown_error))
                        .setTitle(getString(R.string.alert_title))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finizh();
                            }
                        }).setCancelable(false);
                this.alertDialog = alertBuilder.create();
                alertBuilder.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        // Dismisses a dialog still on screen once the activity is no longer visible.
        super.onStop();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
