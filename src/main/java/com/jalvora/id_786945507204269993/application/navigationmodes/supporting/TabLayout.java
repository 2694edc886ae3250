package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppSwipeTabs;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;

import java.io.File;

/**
 * A wrapper class for the Material Design tab-layout, which sets a custom font, text size
 * and icons for its tabs.
 */

public class TabLayout extends android.support.design.widget.TabLayout{
    private Context context;
    /**
     * This size in DIP applies until setTabFont sets another. The typeface stays null until then.
     */
    private int textSize = 20;
    private Typeface myTypeface = null;

    public TabLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Make sure all tabs are up to date: creates missing tabs and sets their text, font, text size and icon.
     *
     * @param adapter - The switch tabs page adapter
     */
    private void updateViews(PagerAdapter adapter)
    {
        // The first child of the design-library TabLayout is the strip holding one view per tab,
        // in tab order.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);  //contains all tab-views

        SwipeTabPagerAdapter swipeTabAdapter = null;
        if(adapter instanceof SwipeTabPagerAdapter)
            swipeTabAdapter = (SwipeTabPagerAdapter) adapter;

        // The context given to the constructor must be a MainViewAppSwipeTabs, or this cast throws
        // ClassCastException.
        JsonHelper helper = ((MainViewAppSwipeTabs) context).getHelper();

        final int count = adapter.getCount();   //e.g. n tabs
        for (int i = 0; i < count; i++) {
            Tab tab;

            // Existing tabs are reused by index and only positions past the current tab count get
            // a new tab. Tabs beyond the adapter count are left in place here.
            if(getTabCount() > i) //avoid ArrayIndexOutOfBoundException
                tab = getTabAt(i);

            else{
                tab = newTab();
                addTab(tab);
            }
            tab.setText(adapter.getPageTitle(i)); //set text

            // This expects the tab view at index i to exist and its second child to be an
            // AppCompatTextView. Any other tab layout throws here.
            AppCompatTextView view = (AppCompatTextView) ((ViewGroup) slidingTabStrip.getChildAt(i)).getChildAt(1); //the text view of each tab
            view.setTypeface(myTypeface, Typeface.NORMAL);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize); //set font and text size


            if(swipeTabAdapter != null) {
                String iconUrl = swipeTabAdapter.getPageIcon(i);


                if (iconUrl != null && iconUrl.length() != 0) {
                    final Tab myTab = tab;  //neccessary, because the "final" keyword is needed for anoymous classes

                    // The icon is requested square at twice the menu text size, e.g. a text size
                    // of 16 gives 32 by 32.
                    int dimensions = helper.getDesign().getMenu().getFonts().getText().getSize() * 2;
                    ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(context, helper.getId())
                            .withUrl(iconUrl)
                            .withDimensions(dimensions, dimensions)
                            .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                            .setOnDownloadCompleteListener(new ASBmpHandler.OnDownloadCompletedListener() {
                                @Override
                                public void downloadComplete(File file) {
                                    // The icon is set only from this listener, on the tab captured
                                    // in myTab, and it replaces any earlier icon.
                                    Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    myTab.setIcon(new BitmapDrawable(context.getResources(), bm));
                                }
                            });

                    bmpBuilder.build();

                }
            }
        }
    }

    /**
     * Set the font for the the tabs and updates the view.
     *
     * @param context - the context object
     * @param adapter- the current page adapter- required to update the views
     * @param fontStyle - the style of the font (e.g. "Roboto-Regular", there are also else branches)
     * @param textSize - the text size in DIP
     */
    public void setTabFont(Context context, PagerAdapter adapter, String fontStyle, int textSize)
    {
        //set the font style:
        String font = fontStyle.toLowerCase().replace("-", "_");
        // getIdentifier returns 0 when no string resource matches. "Roboto-Regular", for example,
        // looks up "roboto_regular".
        int res = context.getResources().getIdentifier(font, "string", context.getPackageName());

        String fontFile;
        if (res != 0 && res != -1) {
            fontFile = context.getString(res);
        } else if (fontStyle.contains("bold")) {
            fontFile = context.getString(R.string.roboto_bold);
        } else if (fontStyle.contains("light")) {
            fontFile = context.getString(R.string.roboto_light);
        } else {
            fontFile = context.getString(R.string.roboto);
        }


        myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);
        // Both the typeface and the size are stored before updateViews, which reads them for every
        // tab.
        this.textSize = textSize;

        //also remove all old tabs, as the views need to be updated
        removeAllTabs();
        // All tabs were just removed, so every tab is created again with the new font and size.
        updateViews(adapter);
    }


    @Override
    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        // The current font and size are kept when the adapter changes. Tabs that already exist
        // keep their position and are relabelled.
        updateViews(adapter);
    }

}
