/*
 * Base class for module screens. It looks up the module for its mod ID through ModuleHandler, sets
 * the module's "name" as the top-bar title, and forwards navigation, REST, download, live-update
 * and screenshot calls to the host activity. The host is stored in two static listener fields on
 * attach, so all instances share the most recently attached activity, and any forwarding call
 * needs an attach first. The live-update subscription is made in initializeFragment and again
 * after each resume, and dropped on each pause. Subclasses draw in onPrepareView and onRedrawView;
 * mViewPrepared makes the default onRedrawView prepare only once.
 */
package com.jalvora.id_786945507204269993.modules;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppSwipeTabs;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.BackPressSwipeTabs;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.OnBackPressSwipeTabsListener;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.enduser.SocialActivity;
import com.jalvora.id_786945507204269993.enduser.SocialUser;
import com.jalvora.id_786945507204269993.enduser.SocialUserManager;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class MainFragment extends Fragment implements OnBackPressSwipeTabsListener {
    /**
     * When null, getModID falls back to the fragment's tag.
     */
    private String modID;
    /**
     * Set to true by onPrepareView; nothing in this class sets it back to false.
     */
    private boolean mViewPrepared = false;
    protected ApplicationSpottr applicationContext;
    /**
     * Static, so every attach of any subclass instance overwrites it for all instances.
     */
    private static OnTitleChangedListener mCallbackTitleChanged;
    private static OnActivityInteractionListener mCallbackActivityInteraction;
    /**
     * Stored by onCreateView so that subclasses can read the saved state later.
     */
    protected Bundle mSavedInstanceState = null;

    /**
     * Container Activity must implement this interface
     */
    public interface OnActivityInteractionListener {
        /**
         * Method to change the Fragment in a Container based on values that will be evaluated in Activity
         *
         * @param moduleID ID of the module
         * @param typeID   type ID of the module
         */
        void changeFragmentInModule(String moduleID, String typeID);

        void changeFragmentInModule(Fragment newFragment, String moduleID, boolean setAddToBackStack);

        void restRequest(ArrayList<Rest.Builder> restRequestArray, String restTag, int requestType);

        void restRequest(Rest.Builder restRequest, String restTag, int requestType);

        void subscribeToLiveUpdate(String modID);

        void unsubscribeFromLiveUpdate(String modID);

        void didOpenModule(String modID, String modTypeID);

        void closedProductModule();

        void openedProductModule();

        void startModuleDownload(String[] assetArrayID, String[] fragmentIDArray, int fragmentID);

        void setScreenShotReady();
    }

    public interface OnTitleChangedListener {
        void onTopBarTitleChanged(String activityTitle);
    }

    /**
     * Hosts of this type get no immediate redraw from onCreateView and route back presses to
     * BackPressSwipeTabs.
     */
    protected boolean isSwipeTabs() {
        return getActivity() instanceof MainViewAppSwipeTabs;
    }

    @Override
    public boolean onBackPressed() {
        boolean returnValue = false;
        if (getActivity() instanceof MainViewAppSwipeTabs) {
            returnValue = new BackPressSwipeTabs(this).onBackPressed();
        }
        return returnValue;
    }

    protected void closedProductModule() {
        // Needs the static listener to be set by an attach first; it goes to whichever activity
        // attached last.
        mCallbackActivityInteraction.closedProductModule();
    }

    protected void openedProductModule() {
        mCallbackActivityInteraction.openedProductModule();
    }


    /**
     * Method for redrawing the view; prepares the view first if it is not prepared yet
     *
     * @param moduleData JSON Data
     */
    public void onRedrawView(APSModuleClasses moduleData) {
        // Subclasses that override this without calling super, such as GenericWebFragment, skip
        // onPrepareView.
        if (!mViewPrepared) {
            onPrepareView(moduleData);
        }
    }

    /**
     * Empty default; subclasses override it to handle REST responses with their request code.
     */
    public void onRestRequestCallback(ArrayList<Response> restResponseArray, int requestCode) {

    }

    /**
     * Method returns bool if view was prepared for redrawing
     *
     * @return bool - view prepared
     */
    public boolean isViewPrepared() {
        return mViewPrepared;
    }

    //================================================================================
    // Life Cycle methods
    //================================================================================

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Only AppCompatActivity hosts are wired. If the host lacks an interface, the
     * ClassCastException is logged and the static listeners keep whatever they held before.
     */
    protected void onAttachToContext(Context context) {
        if (context instanceof AppCompatActivity) {
            try {
                mCallbackActivityInteraction = (OnActivityInteractionListener) context;
                mCallbackTitleChanged = (OnTitleChangedListener) context;

            } catch (ClassCastException e) {
                Log.e("MAINFRAGMENT", getActivity().toString() +
                        " Must implement OnActivityInteractionListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs the activity's Application to be the app's own Application subclass, or
        // it throws ClassCastException.
        applicationContext = (ApplicationSpottr) getActivity().getApplication();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        //check if module exists
        String modID = getModID();
        APSModuleClasses moduleClasses = ModuleHandler.getModule(getActivity(), modID,
                getAppId());
        String modName = "";
        if (moduleClasses != null) {
            initializeFragment(moduleClasses);
            if (!isSwipeTabs()) {
                getModuleDataAndRedraw(modID);
            }


            try {
                modName = moduleClasses.getModuleData().getString("name");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            mCallbackTitleChanged.onTopBarTitleChanged(modName);

            //did open module tracking
            if(savedInstanceState == null) {
                mCallbackActivityInteraction.didOpenModule(moduleClasses.getModuleID(), moduleClasses.getModuleTypeID() );
            }
        }

        return null;
    }

    public void onFocusLost() {

    }

    protected void initializeFragment(APSModuleClasses moduleClasses) {
        // Paired with unsubscribeFromLiveUpdate in onPause, and made again in onResume.
        mCallbackActivityInteraction.subscribeToLiveUpdate(moduleClasses.getModuleID());
        try {
            String modName = moduleClasses.getModuleData().getString("name");
            mCallbackTitleChanged.onTopBarTitleChanged(modName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String id = getAppId();
        String payload = "APP ID: " + id;

    }

    /**
     * Method is called after a module is downloaded; saves it and redraws the view
     *
     * @param moduleID   ModuleID
     * @param moduleJSON JSON of ModuleID
     */
    public void onModuleDownloaded(String moduleID, String moduleJSON) {
        ModuleHandler.saveModule(getActivity(), getAppId(), moduleID, moduleJSON);
        APSModuleClasses moduleClasses = ModuleHandler.getModule(getActivity(), moduleID,
                getAppId());
        initializeFragment(moduleClasses);
        getModuleDataAndRedraw(moduleID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Points the shared static listeners back at this fragment's activity, since an attach of
        // another instance may have replaced them.
        if (isVisible()) {
            onAttachToContext(getActivity());
        }
        // Subscribes again after the unsubscribe in onPause, once the activity has resumed and
        // made its worker anew.
        new Handler().post(() -> {
            // The isResumed check skips the subscription if the fragment was paused again before
            // the posted task ran.
            if (isResumed()) mCallbackActivityInteraction.subscribeToLiveUpdate(getModID());
        });

    }

    @Override
    public void onPause() {
        // Unsubscribes on every pause; the subscription is made in initializeFragment and again
        // in onResume.
        mCallbackActivityInteraction.unsubscribeFromLiveUpdate(getModID());
        super.onPause();
    }

    /**
     * @param moduleData is used as reference to get eventual properties of module
     */
    protected void onPrepareView(APSModuleClasses moduleData) {
        // Subclasses override this to build their view and call super so that the flag is set.
        mViewPrepared = true;
    }

    protected void setScreenShotReady() {
        mCallbackActivityInteraction.setScreenShotReady();
    }

    public String getAppId() {
        // Returns "" instead of null, so callers always get a string.
        String appID = applicationContext.getHelper().getId();
        if (appID == null) {
            appID = "";
        }
        return appID;
    }

    protected JsonHelper getHelper() {
        return applicationContext.getHelper();
    }

    protected JsonHelper.DesignHelper getLayoutHelper() {
        // Also sets applicationContext when it is still null, for example when this is called
        // before onCreate; the cast has the same requirement as in onCreate.
        if (applicationContext == null) {
            applicationContext = (ApplicationSpottr) getActivity().getApplicationContext();
        }
        return applicationContext.getDesignHelper();
    }

    protected void startModuleDownload(String[] assetArrayID, String[] fragmentIDArray, int fragmentID) {
        mCallbackActivityInteraction.startModuleDownload(assetArrayID, fragmentIDArray, fragmentID);
    }

    public void startModuleDownload(String[] assetArrayID, String[] fragmentIDArray) {
        // Passes the fixed fragment ID 545699 on to the activity.
        startModuleDownload(assetArrayID, fragmentIDArray, 545699);
    }

    protected void restRequest(ArrayList<Rest.Builder> restRequestArray, String restTag, int requestType) {
        mCallbackActivityInteraction.restRequest(restRequestArray, restTag, requestType);
    }

    protected void restRequest(Rest.Builder restRequest, String restTag, int requestType) {
        mCallbackActivityInteraction.restRequest(restRequest, restTag, requestType);
    }

    protected void openLogin(String mode) {
        Intent i = new Intent(getActivity(), SocialActivity.class);
        i.putExtra("mode", mode);
        // The result comes back with request code 1113322; onActivityResult here only calls super,
        // so subclasses must handle it.
        startActivityForResult(i, 1113322);

    }

    /**
     * Change Fragment in containerfragment
     *
     * @param newFragment       next Fragment
     * @param moduleID          ID of the module
     * @param setAddToBackStack whether to add the change to the back stack
     */
    protected void switchFragmentInContainer(Fragment newFragment, String moduleID, boolean setAddToBackStack) {
        mCallbackActivityInteraction.changeFragmentInModule(newFragment, moduleID, setAddToBackStack);
    }

    /**
     * Change Fragment in containerfragment
     *
     * @param moduleID ID of the module
     * @param typeID   type ID of the module
     */
    public void switchFragmentInContainer(String moduleID, String typeID) {
        mCallbackActivityInteraction.changeFragmentInModule(moduleID, typeID);
    }

    /**
     * Method loads a module by moduleID and redraws its fragment if it is added
     *
     * @param modID ModuleID
     */
    protected void getModuleDataAndRedraw(String modID) {
        // Needs the host to be a MainActivityApplication, or the cast throws. It redraws the
        // fragment that the activity has registered for modID, which need not be this one, and
        // only when that fragment is added and the module is stored.
        MainActivityApplication activityApplication = (MainActivityApplication) getActivity();
        MainFragment f = (MainFragment) activityApplication.getFragmentByModId(modID);
        APSModuleClasses moduleData = ModuleHandler.getModule(getActivity(), modID, getAppId());

        if (f != null && f.isAdded() && moduleData != null) {
            f.onRedrawView(moduleData);
        }
    }

    public String getModID() {
        // Example: when setModID was never called and the fragment was added with tag "42", this
        // returns "42".
        return (modID != null ? modID : getTag());
    }

    public void setModID(String modID) {
        this.modID = modID;
    }

    //================================================================================
    // Convenience method
    //================================================================================
    protected SocialUser getSocialUser() {
        // Makes a new manager on every call, keyed by the current app ID.
        SocialUserManager sum = new SocialUserManager(getActivity(), getAppId());
        return sum.getCurrentUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
