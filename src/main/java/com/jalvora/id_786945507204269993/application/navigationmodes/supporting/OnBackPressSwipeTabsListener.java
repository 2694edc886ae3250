package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

/**
 * Implemented by the pages of the swipe tabs: asked first on back press.
 */
public interface OnBackPressSwipeTabsListener {
    /**
     * @return true when the page consumed the back press
     */
    boolean onBackPressed();
}
