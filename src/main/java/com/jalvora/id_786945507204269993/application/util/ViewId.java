package com.jalvora.id_786945507204269993.application.util;

import android.view.View;

/**
 * Ids for views built in code.
 */
public class ViewId {

    /**
     * @return an id no other generated view has
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
