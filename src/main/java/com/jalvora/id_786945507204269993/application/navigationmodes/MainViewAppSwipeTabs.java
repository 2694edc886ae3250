/*
 * Drives a main screen whose top-level modules are pages in a swipeable ViewPager with matching
 * tabs, plus a settings popup for extra entries. onCreate finds the views and builds the adapter,
 * then doInitialSetup styles the tabs, fills the tab and popup menus and picks the starting
 * module: a notification's module, the configured start module, or the first one. Modules that are
 * not tabs are pushed on the adapter as sub-fragments over the current tab; back presses pop them,
 * and so does a swipe that settles on a newly selected page. When the shown fragment changes,
 * onFragmentChanged reports the opened module through didOpenModule.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.OnBackPressSwipeTabsListener;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.SwipeTabPagerAdapter;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.ViewPagerSwipeTabs;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.Module;
import com.jalvora.id_786945507204269993.modules.ModulesList;

import java.util.ArrayList;

public class MainViewAppSwipeTabs extends MainActivityApplication {

    /**
     * Static, so the values read in the latest onCreate are seen by every instance until the next
     * onCreate replaces them; null or empty means no notification target.
     */
    private static String fromNotificationId;
    private static String fromNotificationType;
    com.jalvora.id_786945507204269993.application.navigationmodes.supporting.TabLayout mTabLayout;
    ViewPagerSwipeTabs mViewPagerSwipeTabs;
    SwipeTabPagerAdapter mSwipeTabPagerAdapter;
    PopupMenu popupMenu;
    private ArrayList<MenuItems> menuItems, settingsMenuItems;
    /**
     * onFirstLayout reports the page selected when the pager is first laid out, so the starting
     * page is reported even though the user has not swiped.
     */
    ViewPagerSwipeTabs.OnAttachedToWindowListener onAttachedToWindowListener = new ViewPagerSwipeTabs.OnAttachedToWindowListener() {
        @Override
        public void onAttached() {
        }

        @Override
        public void onFirstLayout() {
            onFragmentChanged(mSwipeTabPagerAdapter.getFragment(mSwipeTabPagerAdapter.getSelectedIndex()));
        }
    };
    /**
     * Set by onPageSelected and cleared once scrolling is idle, so sub-fragment cleanup and
     * reporting run once after the swipe settles, not while the pager is still moving.
     */
    boolean redrawWhenScrollStateIdle = false;
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the adapter's selected index in step with the pager before the idle handler
            // reads getSelectedFragment.
            mSwipeTabPagerAdapter.setSelectedIndex(position);
            redrawWhenScrollStateIdle = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A scroll that settles after a new page was selected drops all sub-fragments, runs
            // the adapter's focus-lost step and reports the new page; a drag that snaps back
            // without a selection does nothing here.
            if (state == ViewPager.SCROLL_STATE_IDLE && redrawWhenScrollStateIdle) {
                mSwipeTabPagerAdapter.popAllSubFragments();
                mSwipeTabPagerAdapter.triggerFocusLost();
                onFragmentChanged(mSwipeTabPagerAdapter.getSelectedFragment());
                redrawWhenScrollStateIdle = false;
            }
        }
    };
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            //onPageSelected is already called to change the fragment of the viewpager adapter
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        // Tapping the current tab again raises no page selection, so the module is reported again
        // from here.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            onFragmentChanged(mSwipeTabPagerAdapter.getSelectedFragment());
        }
    };

    /**
     * Runs from onCreate and again after download kind 343633. The start is chosen in this order:
     * the notification id with its type, or the type of each moduleHelper entry with that id; then
     * the configured start module if modulesList knows its type; then the first moduleHelper
     * entry. With no entries the tab strip is hidden.
     */
    private void doInitialSetup() {
        setColors();
        menuItems = getMenuItems();
        settingsMenuItems = getSettingsMenuItems();
        updateMenu(menuItems, settingsMenuItems);
        if (!TextUtils.isEmpty(fromNotificationId)) {
            if (!TextUtils.isEmpty(fromNotificationType)) {
                getStartFragment(fromNotificationId, fromNotificationType);
            } else {
                // Without a type, getStartFragment is called for each entry whose id matches; an
                // id with no match opens nothing.
                for (int i = 0; i < moduleHelper.size(); i++) {
                    if (moduleHelper.get(i).getId().equals(fromNotificationId)) {
                        getStartFragment(fromNotificationId, moduleHelper.get(i).getMod_type());
                    }
                }
            }
        } else if (!moduleHelper.isEmpty() && helper.getStart() != null && modulesList.getModuleForTypeID(helper.getStart().getType()) != null) {
            getStartFragment(helper.getStart().getId(), helper.getStart().getType());
        } else if (!moduleHelper.isEmpty()) {
            showTabLayout();
            getStartFragment(moduleHelper.get(0).getId(), moduleHelper.get(0).getMod_type());
        } else {
            hideTabLayout();
        }
    }

    /**
     * A modId that matches a tab's module id only moves the pager, and the page listener does the
     * rest; a match at index 2 calls setCurrentItem(2). Otherwise a MainFragment gets the id, and
     * the fragment is pushed as a sub-fragment over the current tab and reported at once.
     */
    @Override
    protected void changeDisplayedFragment(Fragment fragment, String modId, boolean addBackStack) {
        boolean foundInMenu = false;
        // Indices in this freshly built list are used as pager positions, so it must be in the
        // same order as the adapter's pages.
        ArrayList<MenuItems> menuItems = getMenuItems();
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItems mi = menuItems.get(i);
            if (mi.getModuleID().equals(modId)) {
                mViewPagerSwipeTabs.setCurrentItem(i);
                foundInMenu = true;
                break;
            }
        }
        if (!foundInMenu) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).setModID(modId);
            }
            mSwipeTabPagerAdapter.addSubFragment(fragment);
            onFragmentChanged(fragment);
        }
    }

    /**
     * A modID found in moduleHelper at index i selects pager page i, so moduleHelper must be in
     * tab order; only ids not found there create a new fragment.
     */
    private void getStartFragment(String modID, String contentType) {
        boolean foundInMenu = false;
        if (!moduleHelper.isEmpty()) {
            int i;
            for (i = 0; i < moduleHelper.size(); i++) {
                if (moduleHelper.get(i).getId().equals(modID)) {
                    selectItem(i);
                    foundInMenu = true;
                    break;
                }
            }
        }
        if (!foundInMenu) {
            // Reached for modules not in moduleHelper. The class is built through its no-arg
            // constructor, and reflection failures are only printed. An unknown type opens nothing.
            Module module = modulesList.getModuleForTypeID(contentType);
            Class<?> clazz = module != null ? module.getClazz() : null;
            if (clazz != null) {
                try {
                    Fragment fragment = (Fragment) clazz.newInstance();
                    didOpenModule(modID, contentType);
                    changeDisplayedFragment(fragment, modID, false);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only MainFragment instances are reported: the module is looked up by the fragment's mod id
     * and helper's app id, and didOpenModule gets the type id from that lookup. A null fragment,
     * another fragment class or a failed lookup reports nothing.
     */
    private void onFragmentChanged(Fragment fragment) {
        if (fragment instanceof MainFragment) {
            MainFragment mf = (MainFragment) fragment;
            APSModuleClasses classes = ModuleHandler.getModule(this, mf.getModID(), helper.getId());
            if (classes != null) {
                didOpenModule(mf.getModID(), classes.getModuleTypeID());
            }
        }
    }

    /**
     * Choosing the page already shown would not raise onPageSelected, so the module is reported
     * directly. An index at or past the adapter's page count is ignored, as is any call made while
     * the pager is null.
     */
    private void selectItem(int index) {
        if (index == mSwipeTabPagerAdapter.getSelectedIndex()) {
            onFragmentChanged(mSwipeTabPagerAdapter.getSelectedFragment());
        } else if (mViewPagerSwipeTabs != null) {
            if (index < mSwipeTabPagerAdapter.getCount()) {
                mViewPagerSwipeTabs.setCurrentItem(index);
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed color string, which stops
     * setup. The listeners and adapter are attached before setupWithViewPager builds the tabs from
     * the adapter, and the top bar shows helper's app name.
     */
    private void setColors() {
        mTabLayout.setBackgroundColor(Color.parseColor(designHelper.getMenu().getColors().getBackground()));
        mTabLayout.setTabFont(this, mSwipeTabPagerAdapter, designHelper.getMenu().getFonts().getText().getName(), designHelper.getMenu().getFonts().getText().getSize());
        mTabLayout.setTabTextColors(Color.parseColor(designHelper.getMenu().getColors().getText()), Color.parseColor(designHelper.getMenu().getColors().getTextSelected()));
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(designHelper.getMenu().getColors().getTextSelected()));
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        mViewPagerSwipeTabs.addOnPageChangeListener(onPageChangeListener);
        mViewPagerSwipeTabs.setOnAttachedToWindowListener(onAttachedToWindowListener);
        mViewPagerSwipeTabs.setAdapter(mSwipeTabPagerAdapter);
        // false turns off refreshing the tabs when the adapter changes, so updateMenuItems
        // rebuilds them itself with setTabsFromPagerAdapter.
        mTabLayout.setupWithViewPager(mViewPagerSwipeTabs, false);

        CustomTextView actionBarTextView = getActionBarTextView();
        actionBarTextView.setFontStyle(designHelper.getContent().getFonts().getTopbar().getName());
        actionBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getTopbar().getSize());
        actionBarTextView.setText(helper.getName());
    }

    @Override
    protected void updateEcommerceProducts() {

    }

    @Override
    public String getTopBarTitle() {
        // Returns the text of the top bar's title view, which setColors fills with the app name.
        return getActionBarTextView().getText().toString();
    }

    /**
     * Left empty, so the title stays the app name set by setColors.
     */
    @Override
    public void setTopBarTitle(String title) {
    }

    public CustomTextView getActionBarTextView() {
        return findViewById(R.id.actionbar_title);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.main_swipe_layout;
    }

    @Override
    protected void updateMenu(ArrayList<MenuItems> menuItems, ArrayList<MenuItems> settingsMenuItems) {
        updateMenuItems(menuItems);
        updateSettingsMenuItems(settingsMenuItems);
    }

    /**
     * The adapter gets the new items before the tabs are rebuilt, because the tabs take their
     * titles from the adapter.
     */
    private void updateMenuItems(ArrayList<MenuItems> items) {
        mSwipeTabPagerAdapter.setMenuItems(items);
        mTabLayout.setTabsFromPagerAdapter(mSwipeTabPagerAdapter);
    }

    //settings menu / popup menu
    PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Entries are matched by hashCode, the id they were added with in
            // updateSettingsMenuItems; if two hash codes are equal, the first entry in the list
            // wins. An item with hashCode 42 gets menu id 42, and a click whose getItemId is 42
            // opens it.
            for (MenuItems m : settingsMenuItems) {
                if (m.hashCode() == item.getItemId()) {
                    // An item with HTML but no module id is shown as a generic content page above the tab.
                    if (!TextUtils.isEmpty(m.getHtmlString()) && TextUtils.isEmpty(m.getModuleID())) {
                        GenericContentFragment terms = new GenericContentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("html", m.getHtmlString());
                        bundle.putString("title", m.getItemName());
                        terms.setArguments(bundle);
                        changeDisplayedFragment(terms, "terms", true);
                        break;
                    }
                    // Stays null when the type has no module or the module has no class, and then
                    // the click opens nothing.
                    Class<?> moduleClass = null;
                    try {
                        moduleClass = ModulesList.getInstance().getModuleForTypeID(m.getModuleType()).getClazz();
                    }
                    catch (NullPointerException e)
                    {
                        // no module available for this type
                    }

                    if (moduleClass != null) {
                        try {
                            MainFragment fragment = (MainFragment) moduleClass.newInstance();
                            // The id is set before reporting because onFragmentChanged looks the
                            // module up by it.
                            fragment.setModID(m.getModuleID());

                            onFragmentChanged(fragment);
                            changeDisplayedFragment(fragment, m.getModuleID(), true);
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }

            // false is returned after every click, whether or not an entry was opened.
            return false;
        }
    };

    /**
     * Builds a new PopupMenu on each call, anchored on the settings icon, with one entry per item
     * in list order. The icon is then given the menu text color, made visible and set to show this
     * popup.
     */
    private void updateSettingsMenuItems(ArrayList<MenuItems> settingsMenuItems) {
        this.settingsMenuItems = settingsMenuItems;
        IonIconsTextView tvSettings = findViewById(R.id.faSettings);
        popupMenu = new PopupMenu(this, tvSettings);
        Menu menu = popupMenu.getMenu();
        for (MenuItems item : settingsMenuItems) {
            menu.add(0, item.hashCode(), 0, item.getItemName());
        }
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
        tvSettings.setTextColor(Color.parseColor(designHelper.getMenu().getColors().getText()));
        tvSettings.setVisibility(View.VISIBLE);
        tvSettings.setOnClickListener(onClickListenerSettings);
    }

    View.OnClickListener onClickListenerSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // popupMenu is assigned in updateSettingsMenuItems before that method gives the icon
            // this listener.
            popupMenu.show();
        }
    };

    /**
     * Only the fragment at the selected tab index is checked. It is returned only when it is a
     * MainFragment with a non-null mod id equal to modID; otherwise the result is null.
     */
    @Override
    public Fragment getFragmentByModId(String modID) {
        Fragment f = mSwipeTabPagerAdapter.getFragment(mSwipeTabPagerAdapter.getSelectedIndex());
        if (f != null && f instanceof MainFragment) {
            MainFragment mf = (MainFragment) f;
            if (mf.getModID() == null || !mf.getModID().equals(modID)) {
                f = null;
            }
        } else {
            f = null;
        }
        return f;
    }

    public JsonHelper getHelper() {
        return helper;
    }

    /**
     * The selected fragment gets the back press first if it implements
     * OnBackPressSwipeTabsListener. If it does not use it, the top sub-fragment is popped and the
     * fragment now selected is reported. The activity's default handling runs only when no
     * sub-fragment is left.
     */
    @Override
    public void onBackPressed() {
        Fragment selectedFragment = mSwipeTabPagerAdapter.getSelectedFragment();

        if (selectedFragment instanceof OnBackPressSwipeTabsListener) {
            OnBackPressSwipeTabsListener listener = (OnBackPressSwipeTabsListener) mSwipeTabPagerAdapter.getSelectedFragment();
            if (listener != null && listener.onBackPressed()) {
                //the fragment has performed an action on back press by itself
                return;
            }
        }

        if (mSwipeTabPagerAdapter.popSubFragment()) {
            //subfragment popped
            onFragmentChanged(mSwipeTabPagerAdapter.getSelectedFragment());
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an app the base has sent the user to the loader.
        if (isFinishing()) return;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mViewPagerSwipeTabs = findViewById(R.id.mainSwipeLayoutViewPager);
        mTabLayout = (com.jalvora.id_786945507204269993.application.navigationmodes.supporting.TabLayout) findViewById(R.id.mainTabLayout);
        // The adapter is built from the fragment manager and the menu items, and pending fragment
        // transactions run at once so the manager is up to date before setup reads it.
        mSwipeTabPagerAdapter = new SwipeTabPagerAdapter(getFragmentManager(), this, getMenuItems());
        getFragmentManager().executePendingTransactions();

        // Both extras are read before doInitialSetup, which uses them to pick the start page; a
        // missing extra gives null.
        fromNotificationId = getIntent().getStringExtra("from_notification");
        fromNotificationType = getIntent().getStringExtra("from_notification_type");

        doInitialSetup();
    }

    @Override
    public void onPostExecute(Response[] responses, int kindOfDownload) {
        super.onPostExecute(responses, kindOfDownload);
        switch (kindOfDownload) {
            // Only download kind 343633 runs doInitialSetup again, which redoes the colors, menus
            // and start page; for other kinds only the base class handles the result.
            case 343633:
                doInitialSetup();
                break;
        }
    }

    public void showTabLayout() {
        mTabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the strip's space in the layout, unlike INVISIBLE.
     */
    public void hideTabLayout() {
        mTabLayout.setVisibility(View.GONE);
    }
}
