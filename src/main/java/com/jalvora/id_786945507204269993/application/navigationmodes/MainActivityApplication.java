/*
 * Base activity behind every app layout. It reads the app model from the application object,
 * styles the toolbar and status bar from it, and shows module fragments through the subclass. A
 * headless worker fragment tagged "worker_fragment" does the downloads, REST calls and web socket
 * work; its results come back through onPostExecute and onRestRequestCallback, keyed by integer
 * request codes. Module fragments are found by a tag equal to their module id, and this is how
 * saved or downloaded module data reaches them. The worker is removed in onPause and rebuilt in
 * onResumeFragments, and no download starts in between.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.jalvora.id_786945507204269993.ApplicationLoader;
import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.MainActivity;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.EmptyAppFragment;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.FileNames;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.ModuleHelper;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;
import com.jalvora.id_786945507204269993.ecommerce.CartHelper;
import com.jalvora.id_786945507204269993.ecommerce.EcommerceSQLHelper;
import com.jalvora.id_786945507204269993.ecommerce.ShoppingCartActivity;
import com.jalvora.id_786945507204269993.enduser.SocialActivity;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.ModulesList;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sets the base functionalities of all application types and is responsible of launching
 * the appropriate fragment based on the type of the current module.
 * <p>
 * Every different application layout must inherit this class and implement the following.
 *
 * @see NavigationModeHandler is used to retrieve the class launched when
 * the current Nav Mode changes at runtime
 * @see ModulesList is used to retrieve the fragment launched
 * based on the module type
 */
public abstract class MainActivityApplication extends AppCompatActivity
        implements WorkerFragmentApplication.TaskCallback,
        WorkerFragmentApplication.WebSocketCallBacks,
        MainFragment.OnActivityInteractionListener,
        MainFragment.OnTitleChangedListener {

    /**
     * Class.toString() includes the "class " prefix, so log lines carry the fully qualified name
     * with that prefix.
     */
    private final static String TAG = MainActivityApplication.class.toString();
    /**
     * Holds the worker that runs network tasks. It is cleared in onPause, so code that needs it
     * first looks it up by tag or creates it again.
     */
    private WorkerFragmentApplication mWorkerFragment;
    /**
     * The menu layout read in onCreate. After a batch module download it is compared with the
     * freshly loaded layout to decide whether to restart in another activity.
     */
    private String currentNavMode;
    //Here we declare possible fragments module that the this Activity will launch.
    protected static final ModulesList modulesList = ModulesList.getInstance();
    /**
     * Set to true from onPause until onResumeFragments. While it is true, startDownload drops
     * every request.
     */
    private boolean isCancelling = false;
    protected JsonHelper.DesignHelper designHelper;
    protected JsonHelper helper;
    protected ApplicationSpottr applicationContext;
    /**
     * A private copy of the application's module list. It is refreshed in onCreate, in
     * getMenuItems and after batch downloads.
     */
    protected ArrayList<ModuleHelper.Modules> moduleHelper;
    private CustomTextView customTextViewTitle;
    private EcommerceSQLHelper cartSQLHelper;
    /**
     * The module ids last passed to startModuleDownload. They survive recreation through the
     * "deep_modules" key in the saved state.
     */
    private String[] deepModuleIds;
    private AdView mAdView;
    /**
     * The no-argument Handler binds to the looper of the constructing thread. The activity is
     * built on the main thread, so posted work runs on the UI thread.
     */
    Handler mHandler = new Handler();

    // Opens the shopping cart
    View.OnClickListener cartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cart opens as a separate activity on top of this one.
            Intent i = new Intent(MainActivityApplication.this, ShoppingCartActivity.class);
            MainActivityApplication.this.startActivity(i);
        }
    };

    /**
     * Must be implemented from every sub-class
     *
     * @return the id of the layout that should be loaded into the {@link #setContentView(int)}
     * method
     */
    protected abstract int getLayoutResourceId();

    /**
     * Sets the title shown in the top bar.
     */
    protected abstract void setTopBarTitle(String title);

    /**
     * The tag given here is what getFragmentByModId searches for. Module fragments therefore need
     * their module id as the tag to receive redraws and download results.
     */
    protected abstract void changeDisplayedFragment(Fragment f, String tag, boolean addToBackStack);

    protected abstract String getTopBarTitle();

    protected abstract void updateEcommerceProducts();

    /**
     * Returns the Toolbar that is set as the app's actionbar.
     *
     * @return the Toolbar of the current layout.
     */
    public android.support.v7.widget.Toolbar getToolbar() {
        // Returns null when the layout has no R.id.toolbar view. updateActionBar and the cart
        // methods use the result without a check.
        return (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * The first list holds one entry per module; the second holds settings entries, see
     * getSettingsMenuItems.
     */
    protected abstract void updateMenu(ArrayList<MenuItems> menuItems, ArrayList<MenuItems> settingsItems);

    /**
     * Restarts the app in the Activity that belongs to the new navigation mode.
     */
    private void changeNavMode(String newNavMode) {
        // Change the Activity to the designated layout.
        Class launchClass = NavigationModeHandler.getClassForNavMode(newNavMode);
        Intent i = new Intent(MainActivityApplication.this, launchClass);

        // The worker is taken out of this activity's fragment manager before the switch. The new
        // activity creates or finds its own worker.
        FragmentManager fragmentManager = getFragmentManager();
        // Remove the worker fragment from the current activity.
        fragmentManager.beginTransaction().remove(mWorkerFragment).commit();
        // The app id goes along as "dl_url", so the new layout activity can identify the app to
        // show.
        i.putExtra("dl_url", helper.getId());
        // NEW_TASK together with CLEAR_TASK discards this activity and its task. The new layout
        // activity becomes the only screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void connectWebSocket() {
        // Only viewer builds touch the worker's web socket client.
        if (isViewer()) {
            mWorkerFragment.getWebSocketClient();
        }
    }

    private void createWorkerFragment() {
        // The worker gets this activity passed to onAttach directly. Before API 23 the Activity
        // overload is chosen; from API 23 on, the Context overload is chosen.
        mWorkerFragment = WorkerFragmentApplication.getInstance();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mWorkerFragment.onAttach(this);
        } else {
            mWorkerFragment.onAttach((Context) this);
        }

        FragmentManager fm = getFragmentManager();
        // The fixed tag "worker_fragment" is what every later findFragmentByTag lookup relies on.
        // commit() only schedules the add, so the field, not the manager, is used right away.
        fm.beginTransaction().add(mWorkerFragment, "worker_fragment").commit();
        if (isViewer())
            mWorkerFragment.setmWebSocketCallBack(this);

        // Registers this activity as the task callback, so onPostExecute and onRestRequestCallback
        // land here.
        mWorkerFragment.setWorkerCallbacks(this);
        connectWebSocket();
    }

    /**
     * Called when modules list json is received or updated.
     * It gets an array of modules and then saves those modules in a json file
     *
     * @param response response
     */
    private void didDownloadModules(Response response) {
        try {
            // The body must be a JSON array of module objects, each with an "id". A JSONException
            // stops the loop, so modules after the bad entry are neither saved nor redrawn.
            JSONArray j = new JSONArray(response.getBody());
            for (int i = 0; i < j.length(); i++) {
                JSONObject jo = j.getJSONObject(i);

                // Any fragment found under a module id must be a MainFragment, or the cast throws.
                // The lookup returns null when the module is not on screen.
                MainFragment f = (MainFragment) getFragmentByModId(jo.getString("id"));
                // The module is written to storage whether or not it is displayed, so it is ready
                // when opened later.
                APSModuleClasses moduleClasses = ModuleHandler.saveModule(this, helper.getId(), jo.getString("id"), jo);


                // Only a fragment still attached is redrawn with the newly saved data.
                if (f != null && f.isAdded()) {
                    f.onRedrawView(moduleClasses);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Displays the given fragment.
     */
    @Override
    public void changeFragmentInModule(Fragment f, String tag, boolean addToBackStack) {
        this.changeDisplayedFragment(f, tag, addToBackStack);
    }

    @Override
    public void changeFragmentInModule(String tag, String typeID) {
        // The fragment class is chosen by module type and built through its no-argument
        // constructor by reflection. If it cannot be instantiated, the error is only printed and
        // the current screen stays.
        Class<?> clazz = modulesList.getModuleForTypeID(typeID).getClazz();
        if (null != clazz) {
            Fragment f;
            try {
                f = (Fragment) clazz.newInstance();
                // Cached content for the tag is read before the fragment is handed to the
                // subclass, with back-stack entry.
                didOpenModule(tag, typeID);
                changeDisplayedFragment(f, tag, true);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * readModuleContent uses this when it runs off the main thread. onRedrawView then runs on the
     * UI thread through mHandler.
     */
    private void postUpdateToUiThread(final MainFragment f, final APSModuleClasses moduleData) {
        Runnable uiUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                f.onRedrawView(moduleData);
            }
        };
        mHandler.post(uiUpdateRunnable);
    }

    /**
     * Use this to get a module fragment after it has been added
     * and the saved module is retrieved.
     *
     * @param moduleID or module tag if it does not have a subModuleType
     * @return the specific fragment, null if this module is not in the View.
     */
    public Fragment getFragmentByModId(String moduleID) {
        // Returns null when no fragment with that tag is in the manager.
        return getFragmentManager().findFragmentByTag(moduleID);
    }

    @Override
    public void didOpenModule(String moduleId, String moduleType) {
        ModulesList.getInstance();
        // Reads the saved copy of the module, redraws its fragment and starts a fresh download of
        // it; see readModuleContent.
        readModuleContent(new String[]{moduleId});
    }

    /**
     * Builds the menu items from the modules of the app.
     *
     * @return the menu items
     */
    protected ArrayList<MenuItems> getMenuItems() {
        // Entries come in module-list order. Each carries the icon URL, name, id and module type,
        // so each module must have an icon.
        ArrayList<MenuItems> menuItems = new ArrayList<>();

        //Get the modules array so that we dont have to query the module id from the json every time.
        moduleHelper = new ArrayList<>(applicationContext.getModuleHelper());
        for (ModuleHelper.Modules item : moduleHelper) {
            menuItems.add(new MenuItems(item.getIcon().getUrl(),
                    item.getName(),
                    item.getId(),
                    item.getMod_type()));
        }

        return menuItems;
    }

    protected ArrayList<MenuItems> getSettingsMenuItems() {
        // One entry per settings module, in order. The ecommerce terms entry, when present, always
        // comes last.
        ArrayList<ModuleHelper.Modules> settingsModules = applicationContext.getSettingsModules();
        ArrayList<MenuItems> settingsMenuItems = new ArrayList<>();

        for (ModuleHelper.Modules item : settingsModules) {
            settingsMenuItems.add(new MenuItems(item.getIcon().getUrl(),
                    item.getName(),
                    item.getId(),
                    item.getMod_type()));
        }
        EcommerceSettings ecommerceSettings = applicationContext.getEcommerceSettings();

        // When ecommerce settings are loaded, a terms entry is added. It has an empty icon URL,
        // the view-terms label from the checkout fields and the terms text.
        if (ecommerceSettings != null) {
            MenuItems menuItemEcommerce =
                    new MenuItems("", ecommerceSettings.getCheckoutFields().getViewTerms(), ecommerceSettings.getTerms());
            settingsMenuItems.add(menuItemEcommerce);
        }

        return settingsMenuItems;
    }

    private void setupAdMob() {
        getString(R.string.ad_unit_id);
        // The top ad container is hidden. mAdView is never assigned here, so its pause, resume and
        // destroy calls are skipped.
        LinearLayout mContainer = findViewById(R.id.container_adViewTop);
        mContainer.setVisibility(View.GONE);
    }

    // The toolbar's cart icon opens the cart and counts its items (again on every resume).
    private void setupEcommerce() {
        View cartIcon = getToolbar().findViewById(R.id.cartIconRoot);
        // Returns without wiring anything when the layout's toolbar has no cart icon or the app
        // model is missing.
        if (cartIcon == null || helper == null)
            return;
        cartIcon.setOnClickListener(cartClickListener);
        // One cart database helper is kept per activity, opened against the app id. It is closed
        // in onPause and opened again on resume.
        if (cartSQLHelper == null)
            cartSQLHelper = new EcommerceSQLHelper(this, helper.getId());
        cartSQLHelper.open();
        // The badge count is read from the open cart database.
        new CartHelper(getToolbar()).updateShoppingCartCounter(cartSQLHelper);
    }

    private void updateEcommerce() {
        // The ecommerce settings URL is the ecommerce API base joined to the settings path.
        String ecommerceURL = getString(R.string.ecommerce_api_url)
                + getString(R.string.api_ecommerce_settings);
        // The response is also saved to the ecommerce file for this app id.
        Rest.Builder restBuilderEcommerce = new Rest.Builder(MainActivityApplication.this, ecommerceURL, helper.getId()).
                saveData(FileNames.ecommerceFileName(helper.getId()));
        // No fragment tag is given, so onRestRequestCallback hands the result to no fragment.
        restRequest(restBuilderEcommerce, null, 343489);
    }

    private void setupSocial() {
        if (!(this instanceof SocialActivity) && this instanceof ShoppingCartActivity) {
        }
    }

    /**
     * Initializes the {@link #helper}and {@link #designHelper} and the {@link #mWorkerFragment}
     *
     * @param savedInstanceState handled supercall
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, so getToolbar and the other findViewById calls below find
        // their views.
        setContentView(getLayoutResourceId());

        applicationContext = (ApplicationSpottr) getApplicationContext();
        // The application object holds the parsed app model. It is null when the app was not
        // started through the loader.
        helper = applicationContext.getHelper();

        /*
            In case intent that starts this is not from the loader.
            */
        if (helper == null) {
            // Every later step in onCreate needs helper, so the loader is started as a fresh task
            // and this activity ends at once.
            Intent i = new Intent(this, ApplicationLoader.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }

        designHelper = applicationContext.getDesignHelper();
        // Remembered so a later layout change can be detected in onPostExecute.
        currentNavMode = designHelper.getMenu().getLayout();

        //Set window background color
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(designHelper.getContent().getColors().getBackground())));

        if (savedInstanceState != null)
            deepModuleIds = savedInstanceState.getStringArray("deep_modules");

        //Get the modules array so that we don't have to query id from the json every time.
        moduleHelper = new ArrayList<>(applicationContext.getModuleHelper());

        // Needs both helper and designHelper, which are set above.
        updateActionBar();

        // A worker restored by the fragment manager under its tag is reused; a new one is created
        // only when none is found.
        if (mWorkerFragment == null) {
            FragmentManager fm = getFragmentManager();
            mWorkerFragment =
                    (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment == null)
            createWorkerFragment();

        if (getIntent().getExtras() != null) {

            // The "do_screenshots" extra starts the worker's local screenshot server.
            // setScreenShotReady later signals that a screen can be captured.
            if (getIntent().getBooleanExtra("do_screenshots", false))
                mWorkerFragment.startLocalScreenshotServer();
        }

        setupAdMob();

        setupEcommerce();

        setupSocial();

    }

    /**
     * Save the ids of the currently displayed modules
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The array may be null when no module download has started yet.
        outState.putStringArray("deep_modules", deepModuleIds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * On destroy it destroys the ad view.
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();

        super.onDestroy();
    }

    /**
     * Stub the processes that don't have to run while on pause
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "CALLED ONPAUSE");
        if (mAdView != null)
            mAdView.pause();

        // Blocks new downloads until onResumeFragments clears the flag.
        isCancelling = true;

        if (cartSQLHelper != null)
            cartSQLHelper.close();

        FragmentManager fm = getFragmentManager();
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment != null) {
            // Pending downloads are cancelled and the socket closed before the worker is removed.
            // Clearing the field makes onResumeFragments build a fresh worker.
            mWorkerFragment.cancelDownload();
            mWorkerFragment.closeWebsocket();
            fm.beginTransaction().remove(mWorkerFragment).commit();
            mWorkerFragment = null;
        }

        super.onPause();
    }

    /**
     * This is called when we press the back button.
     * <p>
     * In the viewer it goes back to the MainActivity, except from the
     * shopping cart and the social screens.
     */
    @Override
    public void onBackPressed() {

        // The default back handling runs first.
        super.onBackPressed();

        // In viewer builds, leaving any screen except the cart or social screen clears the
        // ecommerce settings. MainActivity is then started as the root of a new task.
        if (isViewer()
                && !(this instanceof ShoppingCartActivity)
                && !(this instanceof SocialActivity)) {

            applicationContext.destroyEcommerceSettings();

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void closedProductModule() {

        // With no ecommerce feature, the cart icon is hidden.
        JsonHelper.ExtraFeature eCommerceInfo = helper.getExtraFeatureByType("ecommerce");
        android.support.v7.widget.Toolbar toolbar = getToolbar();

        if (eCommerceInfo == null) {
            toolbar.findViewById(R.id.cartIconRoot).setVisibility(View.GONE);

        } else {
            String displayLogic = eCommerceInfo.getDataValue("position");

            // Only a position of "intermittently" hides the icon here. For example, "always" or an
            // empty value leaves it as it is.
            if (!TextUtils.isEmpty(displayLogic)
                    && !displayLogic.equals("always")
                    && displayLogic.equals("intermittently"))

                toolbar.findViewById(R.id.cartIconRoot).setVisibility(View.GONE);
        }
    }

    public void subscribeToLiveUpdateChannel(String moduleId) {
        if (mWorkerFragment == null) {
            // The worker is looked up by tag first, because the field is null after onPause.
            mWorkerFragment = (WorkerFragmentApplication) getFragmentManager().findFragmentByTag("worker_fragment");
        }
        if (isViewer())
            if (mWorkerFragment != null) {
                // The channel name is the module id with a "mods-" prefix. For example, id 42
                // sends "subscribe mods-42".
                mWorkerFragment.sendWebSocketMessage("subscribe mods-" + moduleId);
            }
    }

    public void unsubscribeFromLiveUpdateChannel(String moduleId) {
        // Uses the current field without a lookup, so nothing is sent while the worker is absent.
        if (isViewer())
            if (mWorkerFragment != null)
                mWorkerFragment.sendWebSocketMessage("unsubscribe mods-" + moduleId);
    }

    /**
     * Handles the results of the downloads started through the worker fragment.
     *
     * @param results        the responses of the download
     * @param whatWasQueried the kind of download
     */
    @Override
    public void onPostExecute(Response[] results, int whatWasQueried) {

        // The code is the type passed to startDownload; codes not listed here are ignored.
        switch (whatWasQueried) {
            case 343633:
                // The app was changed in the editor ("update"): the new definition replaces the
                // app's model before the subclass rebuilds from it, and the modules are fetched
                // again.
                if (results[0].getResponseCode() == 200) {
                    // The same body is parsed twice, once as the app model and once as the module
                    // list. helper and designHelper are then reloaded, so later steps see the new
                    // definition.
                    applicationContext.setHelper(new Gson().fromJson(results[0].getBody(), JsonHelper.class));
                    applicationContext.setModuleHelper(new Gson().fromJson(results[0].getBody(), ModuleHelper.class));
                    helper = applicationContext.getHelper();
                    designHelper = applicationContext.getDesignHelper();
                    // The batch download of all modules follows, and its result returns as 434849.
                    startModuleBatchDownload(434849);
                }
                break;

            case 434849:
                // Skipped when the activity is finishing, so no fragment or activity change runs
                // on a closing screen.
                if (!isFinishing()) {

                    moduleHelper = new ArrayList<>(applicationContext.getModuleHelper());

                    if (results[0].getResponseCode() == 200) {
                        didDownloadModules(results[0]);
                    }
                    // If the update changed the menu layout, the app restarts in the activity for
                    // the new layout.
                    if (!currentNavMode.equals(designHelper.getMenu().getLayout())) {
                        changeNavMode(designHelper.getMenu().getLayout());
                    }
                }

                break;

            case 545699:

                // Each response is handled on its own. A non-200 status or a JSONException skips
                // only that response.
                for (int i = 0; i < results.length; i++) {
                    if (results[i].getResponseCode() == 200) {
                        try {

                            // The body must be a JSON object with an "id". It is saved under that
                            // id, and the raw body is then handed to the module's fragment if it
                            // is attached.
                            JSONObject jsonObject = new JSONObject(results[i].getBody());
                            String moduleId = jsonObject.getString("id");
                            ModuleHandler.saveModule(this, helper.getId(), moduleId, jsonObject);

                            MainFragment f = (MainFragment) getFragmentByModId(moduleId);
                            if (f != null && f.isAdded())
                                f.onModuleDownloaded(moduleId, results[i].getBody());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            default:
                break;
        }

    }


    @Override
    public void onRestRequestCallback(ArrayList<Response> restResponse, String fragmentTag, int requestCode) {
        // Results without a fragment tag are dropped. They are delivered only when the fragment
        // under the tag is a MainFragment.
        if (fragmentTag != null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.findFragmentByTag(fragmentTag) instanceof MainFragment) {
                MainFragment f = (MainFragment) fragmentManager.findFragmentByTag(fragmentTag);

                if (f != null)
                    f.onRestRequestCallback(restResponse, requestCode);
                else
                    Log.e(TAG, "No fragment to receive callback in onSimpleStringPostExecute");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart helper exists only if setupEcommerce created it earlier. When it exists, the
        // cart badge is refreshed.
        if (cartSQLHelper != null) {
            cartSQLHelper.open();
            setupEcommerce();
        }

        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Downloads are allowed again, and the worker removed in onPause is found by tag or
        // created anew.
        isCancelling = false;
        FragmentManager fm = getFragmentManager();
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment == null)
            createWorkerFragment();
    }

    @Override
    public void onTopBarTitleChanged(String title) {
        setTopBarTitle(title);
    }

    @Override
    public void startModuleDownload(String[] moduleIds, String[] moduleTypes, int whatShouldBeDownloaded) {

        // Each module URL is the API base, the modules path, "/" and the id.
        String baseURL = getString(R.string.api_url)
                + getString(R.string.api_modules_url)
                + "/";
        final int modSize = moduleIds.length;

        String[] urls = new String[modSize];

        // Maps each module URL to the "updated_at" date of its saved copy, and is handed to the
        // worker with the URLs. For example, ids "a" and "b" with only "a" saved give two URLs and
        // one map entry.
        HashMap<String, Date> updatedAts = new HashMap<>();
        for (int i = 0; i < moduleIds.length; i++) {
            urls[i] = baseURL + moduleIds[i];
            APSModuleClasses moduleClasses = ModuleHandler.getModule(this, moduleIds[i], helper.getId());

            // Remember when the cached module was last updated.
            if (moduleClasses != null) {
                String sUpdatedAt = null;
                try {
                    // A saved module without "updated_at" throws here, and that module simply gets
                    // no map entry.
                    sUpdatedAt = moduleClasses.getModuleData().getString("updated_at");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (sUpdatedAt != null) {
                    Date updatedAt = Util.isoStringToDateInstance(sUpdatedAt);
                    updatedAts.put(urls[i], updatedAt);
                }
            }
        }

        // These ids are what onSaveInstanceState stores.
        this.deepModuleIds = moduleIds;
        // Dropped without notice while isCancelling is set.
        startDownload(urls, updatedAts, whatShouldBeDownloaded);
    }

    public void startModuleDownload(String id, String mod_type, int whatShouldBeDownloaded) {
        startModuleDownload(new String[]{id}, new String[]{mod_type}, whatShouldBeDownloaded);
    }

    private void startModuleBatchDownload(int downloadType) {
        // One request fetches all modules of the app. The URL ends with the app id, and no dates
        // are sent.
        String baseURL = getString(R.string.api_url)
                + getString(R.string.api_modules_url)
                + getString(R.string.api_batch)
                + "/" + helper.getId();

        startDownload(new String[]{baseURL}, null, downloadType);
    }

    /**
     * Subscribes to the live updates of the given module.
     *
     * @param moduleId the module getId
     */
    @Override
    public void subscribeToLiveUpdate(String moduleId) {

        subscribeToLiveUpdateChannel(moduleId);
    }

    @Override
    public void unsubscribeFromLiveUpdate(String moduleID) {
        unsubscribeFromLiveUpdateChannel(moduleID);
    }

    @Override
    public void openedProductModule() {
        // The cart icon is shown when the position is empty, "always" or "intermittently". Any
        // other value leaves the icon as it is.
        JsonHelper.ExtraFeature eCommerceInfo = helper.getExtraFeatureByType("ecommerce");
        android.support.v7.widget.Toolbar toolbar = getToolbar();

        if (eCommerceInfo == null) {
            toolbar.findViewById(R.id.cartIconRoot).setVisibility(View.GONE);

        } else {
            String displayLogic = eCommerceInfo.getDataValue("position");
            if (TextUtils.isEmpty(displayLogic) || displayLogic.equals("always")) {
                if (toolbar.findViewById(R.id.cartIconRoot).getVisibility() == View.GONE)
                    toolbar.findViewById(R.id.cartIconRoot).setVisibility(View.VISIBLE);

            } else if (displayLogic.equals("intermittently")) {
                toolbar.findViewById(R.id.cartIconRoot).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setScreenShotReady() {
        // Does nothing while no worker is held, such as after onPause.
        if (mWorkerFragment != null)
            mWorkerFragment.setLocalResponseScreenshotReady();
    }

    @Override
    public void onWebSocketMessageReceived(String message) {
        // "update", in any case, downloads the app definition with code 343633, which then leads
        // to the batch module download.
        if (message.equalsIgnoreCase("update")) {
            startDownload(new String[]{getString(R.string.api_url) + getString(R.string.api_app_url)
                    + "/" + helper.getId()}, null, 343633);
        } else if (message.startsWith("update mods-")) {
            // "update mods-<id>" refreshes one module. For example, "update mods-7" becomes "7".
            // Any other message is ignored.
            readModuleContent(new String[]{message.replace("update mods-", "")});
        }
    }

    /**
     * Called in order to read the module data for the connected fragments
     * and update the view in case some of the fields have changed.
     * <p>
     * The module is read from file and a fresh download of it is started.
     */
    public void readModuleContent(String[] modsTag) {

        for (int i = 0; i < modsTag.length; i++) {

            // Tags with no fragment on screen are skipped, so only displayed modules are
            // refreshed.
            MainFragment f = (MainFragment) getFragmentByModId(modsTag[i]);

            if (f == null) continue;

            // The module is read from the app's storage. It is null when no usable saved copy
            // exists, and then nothing is done for that tag.
            APSModuleClasses moduleClasses = ModuleHandler.getModule(this, modsTag[i], helper.getId());
            //Verify that the file is fine
            if (moduleClasses != null) {
                // A fresh copy is requested at once, and it returns through onPostExecute as
                // 545699. This also overwrites deepModuleIds with this single id.
                startModuleDownload(moduleClasses.getModuleID(), moduleClasses.getModuleTypeID(), 545699);
                if (f.isAdded()) {
                    // Redraws straight away from the saved copy when already on the main thread;
                    // otherwise the redraw is posted there.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        f.onRedrawView(moduleClasses);
                    } else {
                        postUpdateToUiThread(f, moduleClasses);
                    }
                }
            }
        }
    }

    @Override
    public void restRequest(final Rest.Builder restBuilder, String fragmentTag, int restCode) {

        FragmentManager fm = getFragmentManager();
        // A REST call may come before onResumeFragments, so the worker is found by tag or created
        // before use.
        if (mWorkerFragment == null)
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        if (mWorkerFragment == null) {
            createWorkerFragment();
        }
        mWorkerFragment.restRequest(restBuilder, fragmentTag, restCode);

    }

    @Override
    public void restRequest(ArrayList<Rest.Builder> restBuilder, String fragmentTag, int restCode) {

        FragmentManager fm = getFragmentManager();
        // Same worker lookup as the single-request overload, for a batch of requests.
        if (mWorkerFragment == null)
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        if (mWorkerFragment == null) {
            createWorkerFragment();
        }
        mWorkerFragment.restRequest(restBuilder, fragmentTag, restCode);
    }

    /**
     * On API 21 and above the status and navigation bars are colored
     * with the top bar color; then the toolbar is styled.
     */
    private void updateActionBar() {
        // The window bar color calls are available only from API 21, the level just above
        // KITKAT_WATCH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();

            // This color is darkened to be more pleasant used as a nav/status bar
            int statusAndNavBarColor = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());
            float[] hsv = new float[3];
            Color.colorToHSV(statusAndNavBarColor, hsv);
            // Scales brightness to 75 percent. For example, pure white (value 1.0) becomes a light
            // gray of about 191 in each channel, while hue and saturation stay the same.
            hsv[2] *= 0.75f; // value component
            statusAndNavBarColor = Color.HSVToColor(hsv);
            window.setStatusBarColor(statusAndNavBarColor);
            window.setNavigationBarColor(statusAndNavBarColor);
        }

        android.support.v7.widget.Toolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);

        // The built-in title is blanked, so only the custom title view shows text.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        // Re-read from the application, so an updated design is used.
        this.designHelper = applicationContext.getDesignHelper();
        JsonHelper.Colors contentColors = designHelper.getContent().getColors();
        JsonHelper.Fonts contentAllFontsTitle = designHelper.getContent().getFonts();

        int bgColor = Color.parseColor(contentColors.getTopbarBackground());
        toolbar.setBackgroundColor(bgColor);

        updateActionBarTitle(
                contentAllFontsTitle.getTopbar().getName(),
                helper.getName(),
                designHelper.getContent().getFonts().getTopbar().getSize());
        toolbar.setTitle("");
    }

    private void updateActionBarTitle(String fontStyle, String titleText, int textSize) {

        // The size is applied in dip units, with the font and title color taken from the design.
        customTextViewTitle = findViewById(R.id.actionbar_title);
        customTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        customTextViewTitle.setFontStyle(fontStyle);
        JsonHelper.Colors colors = designHelper.getContent().getColors();
        customTextViewTitle.setTextColor(Color.parseColor(colors.getTopbarTitle()));

    }

    protected boolean isViewer() {
        // Read from a boolean resource, so the value is fixed for each build.
        return getResources().getBoolean(R.bool.is_viewer);
    }

    protected void showEmptyAppFragment() {
        EmptyAppFragment e = new EmptyAppFragment();
        // Shown under the tag "EMPTY" without a back-stack entry, with the app name as title.
        changeDisplayedFragment(e, "EMPTY", false);
        setTopBarTitle(helper.getName());
    }

    public void startDownload(String[] url, HashMap<String, Date> map, int type) {
        // The worker must already exist when this runs while not cancelling; every call is dropped
        // between onPause and onResumeFragments.
        if (!isCancelling) {
            mWorkerFragment.startDownload(url, map, type, isViewer());
        }
    }

    public File getAppFile(String id) {
        // getDir returns, creating if needed, a private directory named "app_" plus the id. For id
        // "x", the result is app_x/x_json.json.
        File path = getDir(id, Context.MODE_PRIVATE);
        return new File(path, id + "_json.json");  // the File to save to
    }

}
