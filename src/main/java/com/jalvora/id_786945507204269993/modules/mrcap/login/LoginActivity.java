/*
 * Hosts the login screens in R.id.fragment_basic_layout and shows MMrCapInfoStart first, with the
 * toolbar hidden and the window background taken from the design foreground colour. Fragments move
 * the flow forward through changeFragmentInModule, which replaces the current screen and pushes it
 * onto the back stack so Back returns to the previous step. Most of the other callback methods are
 * left empty. On pause, a worker fragment found under the tag "worker_fragment" has its websocket
 * closed and is removed. On resume, the screenshot-ready signal is forwarded only if a worker
 * reference is still held.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback, MainFragment.OnActivityInteractionListener {

    FragmentManager fm;
    WorkerFragmentApplication mWorkerFragment;
    ApplicationSpottr applicationContext;

    /**
     * Each replacement is added to the back stack, so Back pops to the screen shown before it.
     */
    private void switchFragment(Fragment mFragment) {
        fm.beginTransaction()
                .replace(R.id.fragment_basic_layout, mFragment, "basic")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void closedProductModule() {

    }

    @Override
    public void didOpenModule(String modID, String modTypeID) {

    }

    @Override
    public void changeFragmentInModule(Fragment f, String moduleID, boolean addToBackStack) {
        // The module id and the addToBackStack flag are ignored here; every switch goes through
        // switchFragment and is added to the back stack.
        switchFragment(f);
    }

    @Override
    public void changeFragmentInModule(String modId, String content) {

    }

    @Override
    public void openedProductModule() {

    }

    @Override
    public void subscribeToLiveUpdate(String modId) {

    }

    @Override
    public void unsubscribeFromLiveUpdate(String modId) {

    }

    @Override
    public void setScreenShotReady() {
        // The null check makes this a no-op when no worker fragment is held, for example after
        // onPause has cleared the reference.
        if(mWorkerFragment != null) mWorkerFragment.setLocalResponseScreenshotReady();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onHomeButtonPressed(View view) {

    }

    @Override
    public void startModuleDownload(String[] data, String[] content, int typeOf) {

    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> data, String tag, int typeOf) {

    }

    @Override
    public void onPostExecute(Response[] data, int typeOf) {

    }

    @Override
    public void restRequest(Rest.Builder restBuilder, String id, int typeOf) {

    }

    @Override
    public void restRequest(ArrayList<Rest.Builder> restBuilder, String id, int typeOf) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_container_fragment);

        applicationContext = (ApplicationSpottr) this.getApplicationContext();
        JsonHelper.DesignHelper mDesign = applicationContext.getDesignHelper();
        // Color.parseColor throws IllegalArgumentException if the design colour string is
        // malformed.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(mDesign.getContent().getColors().getForeground())));

        fm = this.getFragmentManager();

        // The start fragment is added only on first creation; after recreation the FragmentManager
        // restores the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            MMrCapInfoStart newFragment = MMrCapInfoStart.newInstance();
            // The start screen is not added to the back stack, so pressing Back from it leaves the
            // activity.
            fm.beginTransaction().replace(R.id.fragment_basic_layout, newFragment).commit();
        }

        Toolbar parentToolbar = findViewById(R.id.toolbar);
        // The shared container layout includes a toolbar that the login flow does not show.
        parentToolbar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        // Without a held reference, the worker is looked up by its tag so it can still be closed
        // and removed.
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment != null) {
            mWorkerFragment.closeWebsocket();
            // The websocket is closed before the worker is removed, and the field is cleared so no
            // stale reference survives the pause.
            fm.beginTransaction().remove(mWorkerFragment).commit();
            mWorkerFragment = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenShotReady();
    }
}
