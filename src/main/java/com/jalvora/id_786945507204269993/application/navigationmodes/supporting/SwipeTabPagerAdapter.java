/*
 * Supplies the pages of a ViewPager, building one fragment per menu item by reflection from its
 * module type and caching them by position. A stack of module IDs lets the selected page show a
 * nested module fragment instead; its top is activeSubFragment, which replaces the item's fragment
 * at selectedIndex in getItem, getFragment and getItemPosition. Pushes, pops and menu changes call
 * notifyDataSetChanged on the UI thread so the pager asks getItemPosition again and drops pages
 * that get POSITION_NONE. Without menu items a single EmptyAppFragment page is shown. saveState
 * and restoreState keep the selected index, the stack and module IDs so restored fragments can be
 * matched to positions.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.ModulesList;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class SwipeTabPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<MenuItems> menuItems;
    private ArrayList<String> subFragments;
    FragmentManager fm;
    Context context;

    /**
     * Only the page at this index can show a sub fragment; it changes only through
     * setSelectedIndex and restoreState.
     */
    private int selectedIndex = 0;

    ModulesList modulesList = ModulesList.getInstance();
    WeakHashMap<Integer, MenuItemFragment> fragments = new WeakHashMap<Integer, MenuItemFragment>();
    private MainFragment activeSubFragment;
    private EmptyAppFragment emptyAppFragment;

    public SwipeTabPagerAdapter(FragmentManager fm, Context context, ArrayList<MenuItems> menuItems) {
        super(fm);
        this.fm = fm;
        this.context = context;
        this.menuItems = menuItems;
        this.subFragments = new ArrayList<>();
    }

    private EmptyAppFragment getEmptyAppFragment(){
        if (emptyAppFragment == null){
            emptyAppFragment = new EmptyAppFragment();
        }
        return emptyAppFragment;
    }

    /**
     * Builds at most one fragment per call: the sub fragment for the selected page when the stack
     * is non-empty but has no live instance, otherwise the item fragment for a position not yet
     * cached. Reflection errors are printed and leave nothing cached, so the getters then return
     * null.
     */
    private void instantiateFragmentAtPosition(int position){
        if (position == selectedIndex && subFragments.size() > 0 && activeSubFragment == null){
            // Create activeSubFragment
            try {
                // The last element is the top of the stack.
                String modId = subFragments.get(subFragments.size() - 1);
                ApplicationSpottr application = (ApplicationSpottr) ((Activity) context).getApplication();
                APSModuleClasses moduleData = ModuleHandler.getModule(context, modId, application.getHelper().getId());
                MainFragment subFragment = (MainFragment) modulesList.getModuleForTypeID(moduleData.getModuleTypeID()).getClazz().newInstance();
                subFragment.setModID(modId);
                activeSubFragment = subFragment;
                // Return when activeSubFragment has been set.
                return;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (!fragments.containsKey(position) && menuItems.size() > position){
            MenuItems menuItem = menuItems.get(position);
            try {
                MainFragment fragment = (MainFragment) modulesList.getModuleForTypeID(menuItem.getModuleType()).getClazz().newInstance();
                fragment.setModID(menuItem.getModuleID());
                fragments.put(position, new MenuItemFragment(menuItem, fragment));
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Anything that is not a MainFragment is ignored; otherwise it becomes the visible page at
     * selectedIndex at once.
     */
    public void addSubFragment(Fragment f) {
        if (f instanceof MainFragment) {
            activeSubFragment = (MainFragment) f;
            subFragments.add(activeSubFragment.getModID());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed only when the destroyed object is the cached one, so destroying a
        // sub fragment at the same position keeps the item's fragment.
        if(fragments.containsKey(position)){
            MenuItemFragment mainFragment = fragments.get(position);
            if(mainFragment.getFragment() == object) {
                fragments.remove(position);
            }
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // At least one page, so the empty placeholder can be shown.
        return menuItems.size() > 0 ? menuItems.size() : 1;
    }

    public Fragment getFragment(int position){
        Fragment fragment;
        if (activeSubFragment != null && position == selectedIndex){
            fragment = activeSubFragment;
        } else if (menuItems.size() == 0){
            fragment = getEmptyAppFragment();
        } else {
            instantiateFragmentAtPosition(position);
            fragment = fragments.containsKey(position) ? fragments.get(position).getFragment() : null;
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        instantiateFragmentAtPosition(position);
        return activeSubFragment != null && position == selectedIndex ? activeSubFragment :
                menuItems.size() == 0 ? getEmptyAppFragment() :
                fragments.containsKey(position) && fragments.get(position) != null ? fragments.get(position).getFragment() : null;
    }

    @Override
    public int getItemPosition(Object object) {
        int result;
        // A sub fragment stays at selectedIndex and the placeholder at 0. An item fragment keeps
        // its key unless a sub fragment covers that position, e.g. selectedIndex 2 with a sub
        // active skips key 2 and returns POSITION_NONE so the pager removes it.
        if (activeSubFragment != null && activeSubFragment == object){
            result = selectedIndex;
        } else if (activeSubFragment == null && menuItems.size() == 0 && object instanceof EmptyAppFragment){
            result = 0;
        } else {
            for (int key : fragments.keySet()) {
                if (fragments.get(key).getFragment() == object) {
                    result = key;
                    // activeSubFragment is at selectedIndex, so ignore this fragment at current selectedIndex
                    if (activeSubFragment != null && key == selectedIndex){
                        continue;
                    }
                    return result;
                }
            }
            return POSITION_NONE;
        }
        return result;
    }

    /**
     * With no menu items the single placeholder page gets a null icon and an empty title.
     */
    public String getPageIcon(int position) {
        return menuItems.size() > 0 ? menuItems.get(position).getIconURL() : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuItems.size() > 0 ? menuItems.get(position).getItemName() : "";
    }

    public Fragment getSelectedFragment(){
        return getFragment(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container,position);
    }

    /**
     * Clears the whole stack; after the refresh the sub fragment gets POSITION_NONE and getItem
     * builds the item fragment again. Returns whether anything was popped.
     */
    public boolean popAllSubFragments() {
        boolean result = false;
        if (subFragments.size() > 0){
            subFragments.clear();
            activeSubFragment = null;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * Drops only the top entry; with activeSubFragment cleared, the next lookup of the selected
     * page rebuilds the new top from its module ID, e.g. stack [A, B] becomes [A] and A is created
     * again.
     */
    public boolean popSubFragment() {
        boolean result = false;
        if (subFragments.size() > 0){
            subFragments.remove(subFragments.size() - 1);
            activeSubFragment = null;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            result = true;
        }
        return result;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        if (state != null) {
            Bundle bundle = (Bundle) state;
            selectedIndex = bundle.getInt("SelectedIndex");
            // Restore sub fragment IDs in their saved order
            for (int i = 0; bundle.containsKey("_s" + i); i++){
                subFragments.add(bundle.getString("_s" + i));
            }
            for (String key: bundle.keySet()){
                // Keys starting with "f" are where FragmentStatePagerAdapter stores each fragment,
                // followed by its position.
                if (key.startsWith("f")){
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fm.getFragment(bundle, key);
                    if (f instanceof MainFragment){
                        MainFragment mf = (MainFragment) f;
                        // A restored fragment without a module ID gets the one saved under "_m"
                        // plus its position.
                        if (mf.getModID() == null && bundle.containsKey("_m" + index)){
                            mf.setModID(bundle.getString("_m" + index));
                        }
                        if (mf != null && menuItems.size() > index) {
                            MenuItems mi = menuItems.get(index);
                            // The fragment at the selected page that matches the stack's top
                            // becomes the sub fragment; any other is reused only if its module ID
                            // still matches the menu item at that position, otherwise it is left
                            // for getItem to rebuild.
                            if (index == selectedIndex && subFragments.size() > 0
                                    && subFragments.get(subFragments.size() - 1).equals(mf.getModID())) {
                                activeSubFragment = mf;
                                // No need to transfer the (non)existing activeSubFragment
                            } else if (mi.getModuleID().equals(mf.getModID())) {
                                fragments.put(index, new MenuItemFragment(mi, mf));
                            }
                        }
                    } else if (f instanceof EmptyAppFragment) {
                        emptyAppFragment = (EmptyAppFragment) f;
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        // The superclass may return null when it has nothing to save, so a new Bundle is used.
        Bundle state = (Bundle) super.saveState();
        if (state == null) {
            state = new Bundle();
        }
        state.putInt("SelectedIndex", selectedIndex);
        for (int i = 0; i < subFragments.size(); i++) {
            state.putString("_s" + i, subFragments.get(i));
        }
        for (int index: fragments.keySet()){
            // The selected position is skipped while a sub fragment is active, because its "_m"
            // entry is written below with the sub fragment's module ID.
            if (index == selectedIndex && activeSubFragment != null){
                continue;
            }
            state.putString("_m" + index, fragments.get(index).getMenuItem().getModuleID());
        }
        // Add ModuleID for activeSubFragment if existent
        if (activeSubFragment != null){
            state.putString("_m" + selectedIndex, activeSubFragment.getModID());
        }
        return state;
    }

    public void setMenuItems(ArrayList<MenuItems> menuItems){
        this.menuItems = menuItems;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Does not notify the pager; the new index is only used by the next lookups.
     */
    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }

    /**
     * Calls onFocusLost on every cached item fragment except the one at the selected position.
     */
    public void triggerFocusLost(){
        for (int i : fragments.keySet()){
            if (i != selectedIndex){
                fragments.get(i).getFragment().onFocusLost();
            }
        }
    }

    /**
     * Keeps the menu item next to its fragment so saveState can store the module ID and
     * restoreState can compare it.
     */
    private class MenuItemFragment {

        private MenuItems menuItem;
        private MainFragment fragment;

        public MenuItemFragment(MenuItems menuItem, MainFragment fragment) {
            this.menuItem = menuItem;
            this.fragment = fragment;
        }

        public MainFragment getFragment() {
            return fragment;
        }

        public MenuItems getMenuItem() {
            return menuItem;
        }
    }
}
