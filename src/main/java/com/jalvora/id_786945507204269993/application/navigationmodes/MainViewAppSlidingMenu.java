/*
 * Hosts the app's modules beside a sliding side menu. A SlidingPaneFragment in the navigation pane
 * lists the menu items, and the chosen module's fragment fills container_slidingpane. A menu tap
 * is held in selectedItem and didPushDrawerButton, and the module is swapped in only when the pane
 * is closed (at once if the pane is shut or not slideable), through the panel listener calling
 * navigationHappened. Each swap without back stack clears the stack, and a task posted after the
 * commit syncs the menu highlight with the displayed module. The title shows the app name while
 * the pane is open and the module's title otherwise, and a per-app preference opens the pane on
 * first launch.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.CustomSlidingPane;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.SlidingPaneFragment;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.Module;
import com.jalvora.id_786945507204269993.modules.mProductList.MProductList;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainViewAppSlidingMenu extends MainActivityApplication implements SlidingPaneFragment.SlidingPaneCallbacks {

    /**
     * The menu fragment, looked up in onCreate before any setup uses it.
     */
    private SlidingPaneFragment mSlidingMenu;

    /**
     * A per-app preferences file, named by the "dl_url" intent extra.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private String fromNotificationId;
    /**
     * The menu item last tapped or synced from the displayed module; navigationHappened reads it.
     */
    private MenuItems selectedItem;
    List<WeakReference<Fragment>> fragList = new ArrayList<>();
    /**
     * True from a menu tap until navigationHappened runs, so that closing the pane without a tap
     * does not reload anything.
     */
    private boolean didPushDrawerButton = false;
    private CustomSlidingPane mSlidingPane;
    /**
     * The title shown before the pane opened, restored when it closes.
     */
    private String currentTitle = "";

    private void doInitialSetup() {

        findViewById(R.id.container_slidingpane).setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getBackground()));
        ArrayList<MenuItems> menuItems = getMenuItems();
        ArrayList<MenuItems> settingsMenuItems = getSettingsMenuItems();
        updateMenu(menuItems, settingsMenuItems);


        FragmentManager fm = getFragmentManager();

        Fragment f;

        // If the placeholder is showing but modules now exist, the start module replaces it
        // without a back-stack entry. When no start id is set, the first module is used. The
        // NullPointerException catch covers a type with no registered module, since the lookup
        // result is dereferenced directly.
        if (fm.findFragmentByTag("EMPTY") != null && moduleHelper != null && moduleHelper.size() > 0) {

            String startType;
            String startId;

            if (helper.getStart() != null && !TextUtils.isEmpty(helper.getStart().getId())) {
                startType = helper.getStart().getType();
                startId = helper.getStart().getId();
            } else {
                startType = moduleHelper.get(0).getMod_type();
                startId = moduleHelper.get(0).getId();
            }


            try {
                f = (Fragment) modulesList.getModuleForTypeID(startType).getClazz().newInstance();
                changeDisplayedFragment(f, startId, false);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else if (fm.findFragmentByTag("EMPTY") == null && (moduleHelper == null || moduleHelper.isEmpty())) {

            showEmptyAppFragment();

        } else {
            //Otherwise
            updateMenuSelection();

        }

        // The burger icon is set on phones, and on tablets whose screen width does not exceed its
        // height.
        if (!getResources().getBoolean(R.bool.is_tablet) || (Units.getScreenSize(this).getX() <= Units.getScreenSize(this).getY())) {

            setActionBarIcon();

        }

    }

    private CustomTextView getActionBarTextView() {
        return findViewById(R.id.actionbar_title);
    }




    /**
     * Returns the fragments that are still alive and currently visible, in attach order.
     */
    private List<Fragment> getActiveFragments() {
        ArrayList<Fragment> ret = new ArrayList<>();
        for (WeakReference<Fragment> ref : fragList) {
            Fragment f = ref.get();
            if (f != null) {
                if (f.isVisible()) {
                    ret.add(f);
                }
            }
        }
        return ret;
    }

    private void getStartFragment(String modID, String contentType) {

        // Select the menu entry of the module with this id

        if (!moduleHelper.isEmpty()) {
            // The index given to selectItem is the module's position in moduleHelper. Only the
            // first matching id is highlighted.
            for (int i = 0; i < moduleHelper.size(); i++) {

                if (moduleHelper.get(i).getId().equals(modID)) {
                    mSlidingMenu.selectItem(i, true);
                    break;
                }

            }

        }

        Fragment f;
        Module module = modulesList.getModuleForTypeID(contentType);
        // A type with no registered module, or a module without a class, is skipped silently,
        // leaving only the highlight change.
        Class<?> clazz = module != null ? module.getClazz() : null;

        if (clazz != null) {
            try {
                f = (Fragment) clazz.newInstance();
                changeDisplayedFragment(f, modID, false);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on every pane close and on direct taps. It swaps the module only if a tap is pending,
     * and it clears the flag on every path so a later close does nothing.
     */
    private void navigationHappened() {

        if (moduleHelper == null) {

            // The module list is copied from the application context when this activity has none.
            moduleHelper = new ArrayList<>(applicationContext.getModuleHelper());

        }
        if (moduleHelper.isEmpty() || selectedItem == null) {
            didPushDrawerButton = false;
            return;
        }

        // A tapped item with HTML but no module id is shown as a generic content page tagged "terms".
        if (didPushDrawerButton && !TextUtils.isEmpty(selectedItem.getHtmlString()) && TextUtils.isEmpty(selectedItem.getModuleID())) {

            GenericContentFragment genericContentFragment = new GenericContentFragment();
            Bundle bundle = new Bundle();
            // The fragment receives the item's HTML and its name as the title.
            bundle.putString("html", selectedItem.getHtmlString());
            bundle.putString("title", selectedItem.getItemName());
            genericContentFragment.setArguments(bundle);
            changeDisplayedFragment(genericContentFragment, "terms", false);
            didPushDrawerButton = false;
        } else {

            // Without a pending tap, e.g. a pane closed by swiping, the displayed module is kept.
            if (didPushDrawerButton) {

                Fragment f;
                Class<?> moduleClass = null;
                try {
                    moduleClass = modulesList.getModuleForTypeID(selectedItem.getModuleType()).getClazz();
                } catch (NullPointerException e) {
                    Log.e("MainViewAppSlidingMenu", "Could not find module: '" + moduleHelper.get(mSlidingMenu.getSelectedIndex()).getMod_type() + "' in <ModulesList>");
                    e.printStackTrace();
                }


                if (moduleClass != null) {
                    try {
                        f = (Fragment) moduleClass.newInstance();
                        changeDisplayedFragment(f, selectedItem.getModuleID(), false);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            didPushDrawerButton = false;

        }
    }

    private void setActionBarIcon() {
        Toolbar toolbar = findViewById(R.id.toolbar);


        //Set the burger menu...
        LayerDrawable drawable;
        GradientDrawable shape, shape2, shape3;
        String color;

        // getDrawable(int, Theme) exists from API 21; older versions use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable = (LayerDrawable) getResources().getDrawable(R.drawable.lines, null);

        } else {
            drawable = (LayerDrawable) getResources().getDrawable(R.drawable.lines);
        }

        // The casts require the three layers of the lines drawable to be GradientDrawables; each
        // gets the same colour.
        shape = (GradientDrawable) drawable.findDrawableByLayerId(R.id.drawable_three_lines1);
        shape2 = (GradientDrawable) drawable.findDrawableByLayerId(R.id.drawable_three_lines2);
        shape3 = (GradientDrawable) drawable.findDrawableByLayerId(R.id.drawable_three_lines3);

        String topbarColor = designHelper.getContent().getColors().getTopbarButtons();

        // Everything up to the last '#' is dropped and "#DD" is prefixed, setting alpha 0xDD.
        // Example: "#336699" becomes "#DD336699".
        color = "#DD" + topbarColor.substring(topbarColor.lastIndexOf("#") + 1, topbarColor.length());

        shape.setColor(Color.parseColor(color));
        shape2.setColor(Color.parseColor(color));
        shape3.setColor(Color.parseColor(color));


        ImageView menuicon = toolbar.findViewById(R.id.actionbar_imageview_icon);
        menuicon.setImageDrawable(drawable);


    }

    private void updateMenuSelection() {

        // Reads the fragment in the content container; anything that is not a MainFragment leaves
        // the menu as it is.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container_slidingpane);

        if (fragment != null && fragment instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) fragment;
            String modId = mainFragment.getModID();
            ArrayList<MenuItems> menuItems = getMenuItems();
            for (int i = 0; i < menuItems.size(); i++) {
                // The first item whose module id matches is highlighted, unless it is already
                // selected. selectedItem is set to the same item so the two agree.
                if (menuItems.get(i).getModuleID().equals(modId) && mSlidingMenu.getSelectedIndex() != i) {
                    mSlidingMenu.selectItem(i, false);
                    selectedItem = menuItems.get(i);
                    break;
                }
            }

        }

    }


    @Override
    protected void changeDisplayedFragment(Fragment fragment, String modId, boolean addBackStack) {

        Log.d("MainViewAppSlidingMenu", "IN changedisplayedfragment");

        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        // Only stacked changes get slide animations and a back-stack entry.
        if (addBackStack) {

            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            ft.addToBackStack(null);

        } else if (fm.getBackStackEntryCount() > 0) {
            // Without back stack, the whole stack is popped synchronously before the commit, so
            // the new module becomes the single root.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        ft.replace(R.id.container_slidingpane, fragment, modId).commit();


        // Posted to the main looper so it runs after this method returns.
        Handler h = new Handler(this.applicationContext.getMainLooper());

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Running pending transactions first lets updateMenuSelection find the new
                // fragment by container id. It is skipped while the activity is being recreated
                // for a configuration change.
                if (!isChangingConfigurations()) {
                    getFragmentManager().executePendingTransactions();
                }
                updateMenuSelection();

            }
        };

        h.post(r);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.application_activity_main_slidingpane;
    }

    @Override
    protected String getTopBarTitle() {
        return getActionBarTextView().getText().toString();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Every attached fragment is recorded.
        fragList.add(new WeakReference<>(fragment));
    }

    @Override
    public void onBackPressed() {

        /**
         * The first visible module gets the back press; if it doesn't consume it,
         * pop the back stack or close the app when it is empty.
         */

        List<Fragment> fragments = getActiveFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f instanceof MainFragment && f.isAdded()) {
                if (!((MainFragment) f).onBackPressed()) {


                    FragmentManager fm = getFragmentManager();

                    if (fm.getBackStackEntryCount() > 0) {

                        fm.popBackStack();
                        // The pop is executed at once so that updateMenuSelection reads the
                        // fragment it reveals.
                        fm.executePendingTransactions();
                        updateMenuSelection();
                    } else {
                        super.onBackPressed();
                    }


                }
                // The break is outside the consume check, so only the first visible module is
                // asked. If no visible MainFragment exists, the press is ignored entirely.
                break;


            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an app the base has sent the user to the loader.
        if (isFinishing()) return;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSlidingMenu = (SlidingPaneFragment) getFragmentManager().findFragmentById(R.id.navigation_pane);
        mSlidingPane = findViewById(R.id.sliding_pane_layout);
        mSlidingPane.setPanelSlideListener(slidingPaneListener);


        String appId = getIntent().getStringExtra("dl_url");

        // The same "dl_url" extra names the app file checked below.
        prefs = getSharedPreferences(appId, MODE_PRIVATE);


        fromNotificationId = getIntent().getStringExtra("from_notification");
        String fromNotificationType = getIntent().getStringExtra("from_notification_type");

        // An app file of three bytes or less skips setup here; onPostExecute runs it after the
        // response arrives.
        File f = getAppFile(appId);

        //check if there is a file yet
        if (f.length() > 3) {
            doInitialSetup();
        }

        // On a fresh start a notification with a type opens that module directly. Without a type,
        // the type is looked up from the modules with the notified id, and every match is opened.
        if ((!TextUtils.isEmpty(fromNotificationId) && savedInstanceState == null)) {
            if (!TextUtils.isEmpty(fromNotificationType)) {
                getStartFragment(fromNotificationId, fromNotificationType);
            } else {
                for (int i = 0; i < moduleHelper.size(); i++) {

                    if (moduleHelper.get(i).getId().equals(fromNotificationId)) {

                        getStartFragment(fromNotificationId, moduleHelper.get(i).getMod_type());
                    }

                }
            }

            // if there's a start-module set
        } else if (savedInstanceState == null && !moduleHelper.isEmpty() && helper.getStart() != null && modulesList.getModuleForTypeID(helper.getStart().getType()) != null) {

            getStartFragment(helper.getStart().getId(), helper.getStart().getType());
        } else if (savedInstanceState == null) {
            if (moduleHelper.isEmpty()) {
                showEmptyAppFragment();
            } else {
                getStartFragment(moduleHelper.get(0).getId(), moduleHelper.get(0).getMod_type());
            }

        }
    }

    /**
     * Toggles the side pane open or closed.
     */
    public void onHomeButtonPressed(View v) {
        if (!mSlidingPane.isOpen()) {
            mSlidingPane.openPane();

        } else {

            mSlidingPane.closePane();
        }

    }

    @Override
    public void onNavigationDrawerItemSelected(MenuItems m) {

        //This happens, when clicking on a MenuItem in the slideInMenu

        selectedItem = m;
        didPushDrawerButton = true;
        // When the pane is shut, or shown permanently (not slideable), navigation runs now.
        // Otherwise closing the pane runs it through onPanelClosed.
        if (!mSlidingPane.isOpen() || !mSlidingPane.isSlideable()) {
            navigationHappened();
        } else {
            mSlidingPane.closePane();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button toggles the pane and consumes the event in both cases.
        if (item.getItemId() == android.R.id.home) {
            if (!mSlidingPane.isOpen()) {
                mSlidingPane.openPane();
                return true;


            } else {

                mSlidingPane.closePane();
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Clearing the flag on each pause limits the automatic pane opening to resumes before the
        // first pause.
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("first_launch", false);
        prefsEditor.apply();

        super.onPause();
    }

    @Override
    public void onPostExecute(Response[] responses, int type) {
        super.onPostExecute(responses, type);
        switch (type) {
            case 343633:

                // After this response, menu and content are rebuilt from the loaded modules.
                doInitialSetup();

                break;

            default:
                break;

        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The pane auto-opens only while the first-launch flag is unset and the activity was not
        // started from a notification.
        if (prefs.getBoolean("first_launch", true) && fromNotificationId == null) {
            mSlidingPane.openPane();
            // Opened before its first layout, the pane tells no listener, so the title is swapped here.
            slidingPaneListener.onPanelOpened(mSlidingPane);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("did_rotate", true);
        outState.putInt("position", mSlidingMenu.getSelectedIndex());

    }

    @Override
    protected void setTopBarTitle(String title) {

        getActionBarTextView().setText(title);
    }

    @Override
    protected void updateEcommerceProducts() {

        if (fragList != null) {
            for (WeakReference<Fragment> ref : fragList) {
                Fragment f = ref.get();
                if (f != null) {
                    if (f.isVisible()) {
                        if (modulesList.isFragmentProductModule(f.getClass())) {
                            ((MProductList) f).queryProducts();

                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateMenu(ArrayList<MenuItems> menuItems, ArrayList<MenuItems> settingsMenuItems) {

        // Pushes both lists to the menu fragment, which must have been found in onCreate first.
        mSlidingMenu.updateMenuItems(menuItems);
        mSlidingMenu.updateSettingsMenuItems(settingsMenuItems);


    }

    /**
     * Swaps the title while the pane is open and drives pending navigation when it closes.
     */
    SlidingPaneLayout.PanelSlideListener slidingPaneListener = new SlidingPaneLayout.PanelSlideListener() {

        @Override
        public void onPanelClosed(View panel) {

            // The title from before the pane opened is restored first, then any tapped module is
            // shown.
            setTopBarTitle(currentTitle);
            navigationHappened();

        }

        @Override
        public void onPanelOpened(View panel) {

            // Without an app name the title is left unchanged, and the next close restores
            // whatever currentTitle already holds.
            if (helper.getName() != null) {
                currentTitle = getTopBarTitle();
                setTopBarTitle(helper.getName());

            }


        }

        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }
    };

}
