/*
 * Hosts the app's modules under a grid menu. A grid fragment is the bottom back-stack entry,
 * tagged "base", and each opened module replaces it in the fragment_basic_layout container. Module
 * fragments are created by reflection from the class registered for their type id. Every attached
 * fragment is tracked through weak references so that back presses and product refreshes can reach
 * the visible ones. The back-stack count drives the arrow's visibility and the title, and with no
 * modules a placeholder tagged "EMPTY" takes the container.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.EmptyAppFragment;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.GridViewFragment;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.mProductList.MProductList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainViewAppGridMenu extends MainActivityApplication implements FragmentManager.OnBackStackChangedListener, GridViewFragment.GridMenuCallBacks {


    /**
     * Weak references to each fragment ever attached. Entries are never removed, so readers must
     * skip cleared references.
     */
    List<WeakReference<Fragment>> fragList = new ArrayList<>();



    private void checkIfEmptyAppScreenNeeded() {


            // Clearing the whole stack first means no grid or module entry is left under the
            // placeholder for a back press to reveal.
            if (moduleHelper == null || moduleHelper.isEmpty()) {

                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showEmptyAppFragment();
            }

    }


    private void doInitialSetup() {
        GridViewFragment gridViewFragment = new GridViewFragment();
        FragmentManager fm = getFragmentManager();

        // A placeholder from an earlier empty state is removed here because the grid below is not
        // always re-added to replace it.
        if (fm.findFragmentByTag("EMPTY") != null) {
            fm.beginTransaction().remove(fm.findFragmentByTag("EMPTY")).commitAllowingStateLoss();
        }


        // Fewer than two entries means only the grid, or nothing, is stacked, so the stack is
        // rebuilt around a fresh grid. With two or more, a module is open above the grid and is
        // kept. Example: count 1 pops the old grid and adds a new "base"; count 2 is left
        // untouched.
        if (fm.getBackStackEntryCount() < 2) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fm.beginTransaction().replace(R.id.fragment_basic_layout, gridViewFragment, "base").addToBackStack("base").commitAllowingStateLoss();
        }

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

    private void getSingleFragment(String type, String modTag) {

        // Instantiates the class registered for the type id through its no-arg constructor and
        // pushes it on the back stack, tagged with the module id. A failed instantiation is only
        // printed and leaves the screen unchanged.
        Class<?> clazz = modulesList.getModuleForTypeID(type).getClazz();
        Fragment f;

        if (clazz != null) {

            try {
                f = (Fragment) clazz.newInstance();
                changeDisplayedFragment(f, modTag, true);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    private TextView getTopBarTextview() {
        return findViewById(R.id.actionbar_title);
    }


    private void setUpActionBar() {
        final IonIconsTextView imgViewArrow = findViewById(R.id.actionbarIonArrow);

        // Color.parseColor throws IllegalArgumentException if the design's top-bar button colour
        // cannot be parsed.
        String topbarButtonColor = designHelper.getContent().getColors().getTopbarButtons();

        imgViewArrow.setTextColor(Color.parseColor(topbarButtonColor));
    }


    @Override
    protected void changeDisplayedFragment(Fragment fragment, String modId, boolean addBackStack) {

        FragmentManager fm = getFragmentManager();

        if (fm == null) {
            fm = getFragmentManager();
        }

        FragmentTransaction ft = fm.beginTransaction();

        // With addBackStack the new fragment stacks on the current one. Otherwise the stack is
        // unwound to "base" (flag 0 keeps the grid entry) and the new fragment is still recorded,
        // so back returns to the grid. Example: grid, A, B followed by C without back stack gives
        // grid, C.
        if (addBackStack) {
            ft.addToBackStack(null);
        } else if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack("base", 0);
            ft.addToBackStack(null);
        }


        ft.replace(R.id.fragment_basic_layout, fragment, modId);
        ft.commit();

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.gridview_container_fragment;
    }

    @Override
    public String getTopBarTitle() {
        // This title is what onSaveInstanceState stores and onCreate restores.
        return getTopBarTextview().getText().toString();
    }



    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        fragList.add(new WeakReference<Fragment>(fragment));
    }

    @Override
    public void onBackPressed() {

        List<Fragment> fragments = getActiveFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // A visible module that returns true consumes the press and the loop moves on. The
            // first one that declines causes a single pop and ends the loop.
            if (f instanceof MainFragment && f.isAdded()) {
                if (!((MainFragment) f).onBackPressed()) {

                    getFragmentManager().popBackStack();
                    break;
                }
            }
        }


        // popBackStack only queues the pop, so this count still includes the entry being popped. A
        // count of 1 means only the grid is left, 0 that the placeholder is up: default handling
        // applies, which would pop the grid, and the activity is left.
        if (getFragmentManager().getBackStackEntryCount() <= 1) {
            super.onBackPressed();
            finish();
        }


    }

    @Override
    public void onBackStackChanged() {


        IonIconsTextView imageViewHomeButton = findViewById(R.id.actionbarIonArrow);
        FragmentManager fm = getFragmentManager();

        // More than one entry means a module sits above the grid, so the arrow is shown. Otherwise
        // the grid or the placeholder is on top and the title reverts to the app name.
        if (fm.getBackStackEntryCount() > 1) {

            imageViewHomeButton.setVisibility(View.VISIBLE);
        } else {

            imageViewHomeButton.setVisibility(View.INVISIBLE);
            setTopBarTitle(helper.getName());
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an app the base has sent the user to the loader.
        if (isFinishing()) return;

        // The listener is registered before the initial transaction is committed, so the arrow and
        // the title follow the very first stack change.
        getFragmentManager().addOnBackStackChangedListener(this);
        //Custom ActionBar
        setUpActionBar();


        // On recreation the fragment manager restores the stack itself, so only the saved title is
        // put back.
        if (savedInstanceState == null) {

            doInitialSetup();

        } else {
            setTopBarTitle(savedInstanceState.getString("key_title", ""));
        }


        String fromNotificationId = getIntent().getStringExtra("from_notification");

        // With no modules the placeholder replaces the grid in the container but leaves the back
        // stack as it is.
        if (moduleHelper.size() < 1) {
            showEmptyAppFragment();
        }

        // On a fresh start, every module whose id matches the notification is opened on top of the
        // grid; a recreated stack holds it already. The loop does not stop at the first match.
        if (savedInstanceState == null && (fromNotificationId != null && !fromNotificationId.isEmpty())) {

            for (int i = 0; i < moduleHelper.size(); i++) {

                // Matching is by module id; the module's type then picks the fragment class.
                if (moduleHelper.get(i).getId().equals(fromNotificationId)) {

                    getSingleFragment(moduleHelper.get(i).getMod_type(), fromNotificationId);
                }

            }
            //Case when the menu is hidden and the app opens straight into the start module

        } else if (savedInstanceState == null && !designHelper.getMenu().isShow() && helper.getStart() != null && modulesList.getModuleForTypeID(helper.getStart().getType()) != null && moduleHelper.size() > 0) {
            // Only on a fresh start, with the menu hidden, a known start module and at least one
            // module.
            getSingleFragment(helper.getStart().getType(), helper.getStart().getId());

        }
    }

    public void onHomeButtonPressed(View view) {
        FragmentManager fm = getFragmentManager();
        // Pops every module above the grid. Flag 0 keeps the "base" entry itself.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack("base",0);
        }


    }


    @Override
    public void onNavigationHappened(MenuItems m) {

        // Grid taps are passed to the base class with the tapped item's module id and type.
        didOpenModule(m.getModuleID(), m.getModuleType());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Same unwinding as onHomeButtonPressed. The event still falls through to the base
                // handling.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack("base", 0);
                }
                break;

            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostExecute(Response[] responses, int type) {
        super.onPostExecute(responses, type);
        switch (type) {
            // For this response the grid is rebuilt and the arrow recoloured, and the placeholder
            // is shown if no modules are present.
            case 343633:
                Log.d("MainViewAppGridMenu", "Did INITIAL_DOWNLOAD in grid");

                doInitialSetup();
                setUpActionBar();


                checkIfEmptyAppScreenNeeded();

                break;

            case 434849:
                Log.d("MainViewAppGridMenu","Did MODULE_CONTENT in grid");
                break;

            default:
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The title is written before super so it lands in the bundle that onCreate reads back.
        outState.putString("key_title", getTopBarTitle());

        super.onSaveInstanceState(outState);


    }

    @Override
    protected void updateMenu(ArrayList<MenuItems> menuItems, ArrayList<MenuItems> settingsMenuItems) {

    }

    @Override
    public void setTopBarTitle(String title) {

        getTopBarTextview().setText(title);

    }

    @Override
    protected void showEmptyAppFragment() {


        EmptyAppFragment f = new EmptyAppFragment();

        // Committing with state loss allowed lets this run after state has been saved, e.g. from a
        // response callback. The placeholder is not put on the back stack.
        getFragmentManager().beginTransaction().replace(R.id.fragment_basic_layout, f, "EMPTY").commitAllowingStateLoss();
        setTopBarTitle(helper.getName());

    }

    @Override
    protected void updateEcommerceProducts() {
        //tell product fragments to update
        if (fragList != null) {
            for (WeakReference<Fragment> ref : fragList) {
                Fragment f = ref.get();
                if (f != null) {
                    if (f.isVisible()) {
                        // Only visible fragments whose class counts as a product module are cast
                        // and asked to query their products again.
                        if (modulesList.isFragmentProductModule(f.getClass())) {
                            ((MProductList) f).queryProducts();
                        }
                    }
                }
            }
        }
    }
}
