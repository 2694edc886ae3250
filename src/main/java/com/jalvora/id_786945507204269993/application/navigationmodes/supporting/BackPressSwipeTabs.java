package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.app.Fragment;

/**
 * Default back handling of a module page in the swipe tabs. A module page has nothing of its own to
 * undo, so the press is left to the activity, which pops the sub fragment or leaves.
 */
public class BackPressSwipeTabs implements OnBackPressSwipeTabsListener {

    public BackPressSwipeTabs(Fragment fragment) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
