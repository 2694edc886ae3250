/*
 * Builds the navigation drawer: a list of menu items, topped by a logo header when a logo URL is
 * set, over a background color and optional image from the design settings, plus a settings popup.
 * The host activity must implement SlidingPaneCallbacks, which receives every item chosen from the
 * list or the popup. It loads content through updateMenuItems, which must run before
 * updateSettingsMenuItems because only it sets designHelper and helper. The adapter's selected
 * index leaves out the header, while the ListView's checked position includes it, so the code adds
 * the header count to convert. The fragment is retained and its root view is inflated once and
 * reused, with the scroll position saved in fields and reapplied when the view is created again.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

import java.util.ArrayList;

public class SlidingPaneFragment extends Fragment {

    @BindView(R.id.listViewDrawer)
    ListView mListView;
    @BindView(R.id.imageViewBGDrawer)
    APSImageView mBackgroundImageView;
    @BindView(R.id.faSettings)
    IonIconsTextView tvSettings;
    SlidingPaneArrayAdapter adapter;
    APSImageView mListViewHeaderImageView;
    // Callbacks
    private SlidingPaneCallbacks mCallbacks;
    // For Scroll State Save
    private int index = -1;
    /**
     * Pixel top of the first visible row at save time, e.g. -35 when that row was scrolled 35 px
     * above the list's top.
     */
    private int topPos;
    View childView;
    View rootView;
    private ArrayList<MenuItems> settingsMenuItems;
    PopupMenu popupMenu;
    JsonHelper.DesignHelper designHelper;
    JsonHelper helper;

    /**
     * Opens the popup built in updateSettingsMenuItems, which is also the only place this listener
     * is attached, so popupMenu already exists when it runs.
     */
    View.OnClickListener onClickListenerSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupMenu.show();
        }
    };

    /**
     * Each popup entry's id is the hashCode of its MenuItems, so the tapped entry is found by
     * comparing hash codes and the first match is used.
     */
    PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            for(MenuItems item : settingsMenuItems){
                if(item.hashCode() == menuItem.getItemId()){
                    // Settings entries are not rows of the list, so the list selection is cleared
                    // before the callback reports the settings item.
                    deselectAllItems();
                    mCallbacks.onNavigationDrawerItemSelected(item);
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Rebuilds the popup from scratch on every call, anchored to the settings icon, and shows the
     * icon only once entries exist.
     */
    public void updateSettingsMenuItems(ArrayList<MenuItems> settingsMenuItems) {
        this.settingsMenuItems = settingsMenuItems;
        popupMenu = new PopupMenu(getActivity(), tvSettings);
        Menu menu = popupMenu.getMenu();
        for(MenuItems item: settingsMenuItems){
            menu.add(0, item.hashCode(), 0, item.getItemName());
        }
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
        tvSettings.setTextColor(Color.parseColor(designHelper.getMenu().getColors().getText()));
        tvSettings.setVisibility(View.VISIBLE);
        tvSettings.setOnClickListener(onClickListenerSettings);
    }

    public SlidingPaneFragment() {
    }

    /**
     * The adapter index is converted to a list row by adding the header count, e.g. index 2 under
     * a logo header is row 3; the adapter index is then set to -1, meaning no selection.
     */
    private void deselectAllItems() {
        if (adapter != null) {

            if (mListView != null)
                mListView.setItemChecked(getSelectedIndex() + mListView.getHeaderViewsCount(), false);
            adapter.setSelectedIndex(-1);
        }
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Creates a new imageView every time to fill it with a new image from url.
     *
     * @return Returns the Header ImageView
     */
    private APSImageView getHeaderView(String logoUrl) {
        APSImageView imageViewLogo = new APSImageView(getActivity());
        // Header height is a quarter of the screen height, e.g. 1920 px gives 480 px, and the same
        // value is passed to the loader as the target size.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Units.getScreenSize(getActivity()).getY() / 4);
        headerParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        int padding = Units.dpToPx(getActivity(), 12);
        imageViewLogo.setPadding(padding, padding, padding, padding);
        imageViewLogo.setLayoutParams(headerParams);
        imageViewLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(getActivity(), helper.getId());

        bmpBuilder.intoImageView(imageViewLogo).setImageScaling(ASBMP.FIT_WIDTH).withDimensions(Units.getScreenSize(getActivity()).getY() / 4).withUrl(logoUrl).build();

        return imageViewLogo;

    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Returns the currently selected Index
     *
     * @return selectedIndex
     */
    public int getSelectedIndex() {
        // Returns -1 until updateMenuItems has created an adapter.
        return adapter != null ? adapter.getSelectedIndex() : -1;
    }

    /**
     * MenuItem selected
     *
     * @return MenuItem
     */
    public MenuItems getSelectedItem() {
        int index = getSelectedIndex();
        return index >= 0 ? adapter.getItem(index) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    /**
     * On API M and newer the Context overload runs and attaches the callbacks, so this overload
     * only does it on older versions and the cast runs just once.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Called when attaching the fragment to an activity. Provides the fragment with a reference to
     * the context it was associated with in the onAttach method.
     */
    protected void onAttachToContext(Context context) {
        // For any other kind of context mCallbacks stays null and selections trigger no callback.
        if (context instanceof AppCompatActivity) {
            try {
                mCallbacks = (SlidingPaneCallbacks) context;
            } catch (ClassCastException e) {
                throw new ClassCastException("Activity must implement SlidingPaneCallBacks.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Restores the selection stored under "selected_pane_position" by onSaveInstanceState and
        // reports it to the host.
        if (savedInstanceState != null) {
            // Restore State here
            int savedSelectedIndex = savedInstanceState.getInt("selected_pane_position");
            selectItem(savedSelectedIndex, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; on later calls the kept view is detached from its old parent,
        // because a view with a parent cannot be added to a new one.
        if (rootView == null) {
            setRetainInstance(true);
            rootView = inflater.inflate(
                    R.layout.application_fragment_navigation_drawer, container,
                    false);
            ButterKnife.bind(this, rootView);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Click positions count the header row, so one is subtracted whenever a header
                    // exists; updateMenuItems adds at most the single logo header.
                    selectItem(mListView.getHeaderViewsCount() > 0 ? (position - 1) : position, true);
                }
            });
        } else {
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            if (parentView != null) parentView.removeView(rootView);
        }

        // Reapplies the scroll position captured in onSaveInstanceState.
        if (index != -1) mListView.setSelectionFromTop(index, topPos);

        mListView.setItemChecked(-1, false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save State Here
        outState.putInt("selected_pane_position", getSelectedIndex());

        // Scroll values go into the fields as well as the bundle, and because the instance is
        // retained the fields are what onCreateView reads back.
        if (mListView != null) {
            // Saving current ListView Position
            index = mListView.getFirstVisiblePosition();

            childView = mListView.getChildAt(0);
            topPos = (childView == null ? 0 : (childView.getTop() ) );
        } else {
            index = 0;
            topPos = 0;
        }

        outState.putInt("index", index);
        outState.putInt("topPos", topPos);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adapter and list are only updated when the position changes and is not -1. The callback
     * fires whenever requested and an item is selected, even if the position was already selected.
     */
    public void selectItem(int position, boolean triggerCallback) {
        if (getSelectedIndex() != position) {
            if (adapter != null && position != -1)
                adapter.setSelectedIndex(position);
            // The list counts the logo header, the adapter does not.
            if (mListView != null && position != -1)
                mListView.setItemChecked(position + mListView.getHeaderViewsCount(), true);
        }

        if (mCallbacks != null && triggerCallback) {
            MenuItems selectedItem = getSelectedItem();
            if (selectedItem != null)
                mCallbacks.onNavigationDrawerItemSelected(selectedItem);
        }
    }

    /**
     * Takes all MenuItems and updates the menu with it
     *
     * @param menuItems ArrayList
     */
    public void updateMenuItems(ArrayList<MenuItems> menuItems) {
        // Checked before the adapter is replaced, so only a load into an empty or missing adapter
        // selects the first item.
        boolean shouldSelect = adapter == null || adapter.getCount() < 1;
        ApplicationSpottr cont = (ApplicationSpottr) getActivity().getApplicationContext();
        helper = cont.getHelper();
        designHelper = cont.getDesignHelper();
        // With a header present the ListView wraps the adapter in a HeaderViewListAdapter, so it
        // is unwrapped to clear the drawer's own adapter.
        if (mListView.getAdapter() != null) {
            if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (SlidingPaneArrayAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (SlidingPaneArrayAdapter) mListView.getAdapter();
            }
            adapter.clear();
            adapter = null;
        }
        adapter = new SlidingPaneArrayAdapter(getActivity(), menuItems);

        String logoUrl = designHelper.getMenu().getLogo().getUrl();

        // The old header is removed before it may be added again, so repeated loads never stack
        // more than one logo row.
        if (mListView.getHeaderViewsCount() != 0 && mListViewHeaderImageView != null) {
            mListView.removeHeaderView(mListViewHeaderImageView);
        }
        if ((logoUrl != null) && (!logoUrl.isEmpty())) {
            if (mListViewHeaderImageView == null) {
                mListViewHeaderImageView = this.getHeaderView(logoUrl);
            }
            // Added as not selectable, so the logo row cannot be checked as a menu entry.
            mListView.addHeaderView(mListViewHeaderImageView, null, false);
        }
        mListView.setAdapter(adapter);
        // Clears any previous image so the background color shows until a new image is loaded.
        mBackgroundImageView.setImageResource(android.R.color.transparent);
        mBackgroundImageView.setBackgroundColor(Color.parseColor(designHelper.getMenu().getColors().getBackground()));
        String bgImage = null;
        int scrX = Units.getScreenSize(getActivity()).getX();
        int scrY = Units.getScreenSize(getActivity()).getY();
        // Load Background Image of Menu
        if (scrX < scrY){
            if (designHelper.getMenu().getBackgroundImage().getPortrait() != null){
                bgImage = designHelper.getMenu().getBackgroundImage().getPortrait().getUrl();
            }

        } else {
            JsonHelper.Image bg = designHelper.getMenu().getBackgroundImage().getLandscape();
            if (bg != null){
                bgImage = bg.getUrl();
            }
        }

        // Target size in dp: full screen height, and a width of 240 dp, or on tablets in landscape
        // a quarter of the screen width, e.g. 2560 px gives 640 px before the conversion.
        int y = (int) Units.pxToDp(getActivity(), scrY);
        int x = 240;
        if (getResources().getBoolean(R.bool.is_tablet) && scrX > scrY) {
            x = (int) Units.pxToDp(getActivity(), scrX /  4);
        }
        if ((bgImage != null) && (!bgImage.isEmpty())) {
            // The image view is hidden before the load is started.
            mBackgroundImageView.setVisibility(View.INVISIBLE);
            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(getActivity(), helper.getId())
                    .withUrl(bgImage).intoImageView(mBackgroundImageView).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).withDimensions(x, y);
            bmpBuilder.build();
        }

        showGlobalContextActionBar();


        int color = Color.parseColor(designHelper.getMenu().getColors().getBackground());
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Darkens the background color for the dividers, e.g. a brightness of 0.8 becomes 0.72.
        hsv[2] *= 0.9f; // value component * 90%
        color = Color.HSVToColor(hsv);
        mListView.setDivider(new ColorDrawable(color));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight(1);

        // Select the first item
        if (shouldSelect && menuItems.size() > 0)
            selectItem(0, true);
    }

    /**
     * Implemented by the host activity; onAttachToContext casts the context to it.
     */
    public static interface SlidingPaneCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(MenuItems item);
    }
}
