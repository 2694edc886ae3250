/*
 * Binds navigation entries to sliding-menu rows, and for each row picks the normal or the selected
 * font and colour from the design menu. The owner calls setSelectedIndex to mark a row, and every
 * visible row is then redrawn. The selection is a list position, not an entry.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.font.CustomTextView;

import java.util.ArrayList;

/**
 * Rows of the sliding menu: icon and name in the menu fonts and colours. The selected row uses the
 * "text_selected" font and colour. Rows stay transparent over the menu background.
 */
public class SlidingPaneArrayAdapter extends ArrayAdapter<MenuItems> {

    private Activity activity;
    private String appId;
    /**
     * Read once in the constructor, so later design changes are not seen by this adapter.
     */
    private JsonHelper.Menu menu;
    /**
     * -1 when no row is selected.
     */
    private int selectedIndex = -1;

    public SlidingPaneArrayAdapter(Activity activity, ArrayList<MenuItems> menuItems) {
        super(activity, R.layout.sliding_pane_row, menuItems);
        this.activity = activity;
        ApplicationSpottr application = (ApplicationSpottr) activity.getApplication();
        this.appId = application.getHelper().getId();
        this.menu = application.getDesignHelper().getMenu();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Any int is accepted; a value outside the list matches no row, so nothing shows as selected.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Makes the list rebind its visible rows, so the old and new selection are restyled.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every style and the icon state below are set again on each bind.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.sliding_pane_row, parent, false);
        }
        APSImageView icon = convertView.findViewById(R.id.slidingPaneRowIcon);
        CustomTextView name = convertView.findViewById(R.id.slidingPaneRowName);
        MenuItems item = getItem(position);

        boolean selected = position == selectedIndex;
        // Falls back to the normal font when the design has no text_selected font; the colour on
        // the next lines has no such fallback.
        JsonHelper.FontProperties font = selected && menu.getFonts().getTextSelected() != null
                ? menu.getFonts().getTextSelected() : menu.getFonts().getText();
        name.setFontStyle(font.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
        name.setTextColor(Color.parseColor(selected ? menu.getColors().getTextSelected() : menu.getColors().getText()));
        name.setText(item.getItemName());

        // The icon is square, twice the text size.
        if (!TextUtils.isEmpty(item.getIconURL())) {
            // Visibility is set on both branches because a recycled row may still carry the other
            // state.
            icon.setVisibility(View.VISIBLE);
            // With a 16 dp font, the icon is requested at 32 by 32 dp.
            new ASBmpHandler.Builder(activity, appId).withUrl(item.getIconURL()).intoImageView(icon)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).withDimensions(font.getSize() * 2, font.getSize() * 2).build();
        } else {
            icon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
