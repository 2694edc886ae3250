/*
 * Holds one news entry's title, image address, HTML body and creation date, orders entries newest
 * first, and builds the styled text row that both the news and service lists use.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.news;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.AbsListView;

import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.font.CustomTextView;

import java.util.Date;

public class MrCapNewsListItems implements Comparable<MrCapNewsListItems> {
    String title;
    String imageURL;
    String html;
    Date createdAt;


    @Override
    public int compareTo(MrCapNewsListItems another) {
        // The arguments are swapped so later dates sort earlier: comparing an item with a later
        // date against an older one returns a negative number. Both dates must be non-null, or
        // this throws NullPointerException.
        return another.getCreatedAt().compareTo(this.getCreatedAt());
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getHtml() {
        return html;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A list row of the MrCap lists: the entry's title in the design's subtitle style.
     */
    public static CustomTextView createRow(Context context, JsonHelper.Content design) {
        CustomTextView row = new CustomTextView(context);
        // 15 dp converted to pixels for the screen's density, used as padding on all four sides.
        int padding = Units.dpToPx(context, 15);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        row.setPadding(padding, padding, padding, padding);
        // Row background, font, size and text color all come from the design passed in, so rows
        // change with the module's design.
        row.setBackgroundColor(Color.parseColor(design.getColors().getForeground()));
        row.setFontStyle(design.getFonts().getSubtitle().getName());
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getFonts().getSubtitle().getSize());
        row.setTextColor(Color.parseColor(design.getColors().getSubtitle()));
        return row;
    }
}
