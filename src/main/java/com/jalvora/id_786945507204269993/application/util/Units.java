package com.jalvora.id_786945507204269993.application.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Unit conversions and screen measures.
 */
public class Units {

    /**
     * @param dp a length in dp
     * @return the length in pixels
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @param px a length in pixels
     * @return the length in dp
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return the size of the app's window in pixels
     */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * @return the whole display in pixels, system bars included
     */
    public static ScreenSize getActualScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new ScreenSize(size.x, size.y);
    }

    /**
     * @param orientation Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE
     * @return the height of the navigation bar in pixels, 0 when the system names none
     */
    public static int getNavigationBarHeight(Context context, int orientation) {
        return getSystemDimension(context, orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    /**
     * @return the height of the status bar in pixels
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * @return the width of the sliding menu kept open beside the content on tablets in landscape:
     * a quarter of the screen width, in pixels
     */
    public static float getSideBarWidth(Activity activity) {
        return getScreenSize(activity).getX() / 4f;
    }

    private static int getSystemDimension(Context context, String name) {
        int res = context.getResources().getIdentifier(name, "dimen", "android");
        return res > 0 ? context.getResources().getDimensionPixelSize(res) : 0;
    }
}
