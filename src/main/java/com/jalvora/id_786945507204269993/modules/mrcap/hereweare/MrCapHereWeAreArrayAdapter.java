/*
 * Builds each list row in code rather than from a layout resource. A row is a horizontal
 * LinearLayout holding a vertical block with a title and a distance line, followed by a
 * right-aligned chevron icon, all styled from the design content. Recycled rows carry a ViewHolder
 * in their tag, so fonts, colours and padding are applied once per new row, and later calls only
 * rebind the two texts for the requested position.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.hereweare;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

import java.util.ArrayList;

public class MrCapHereWeAreArrayAdapter extends ArrayAdapter<MrCapHereWeAreItems> {

    private Context context;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so positions read here match
     * the adapter's count and any items added through the adapter.
     */
    private ArrayList<MrCapHereWeAreItems> listItems;
    private JsonHelper.Content designHelper;

    public MrCapHereWeAreArrayAdapter(Context context, ArrayList<MrCapHereWeAreItems> list, JsonHelper.Content designHelper) {
        // No row layout resource is passed because getView builds every row itself.
        super(context, -1, -1, list);
        this.context = context;
        this.listItems = list;
        this.designHelper = designHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is built only when there is no recycled view; the else branch depends on
        // every row built here carrying a ViewHolder tag.
        if (convertView == null) {
            LinearLayout linearLayoutBase = new LinearLayout(context);
            linearLayoutBase.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            linearLayoutBase.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout linearLayoutTexts = new LinearLayout(context);
            LinearLayout.LayoutParams textsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textsLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            linearLayoutTexts.setLayoutParams(textsLayoutParams);
            linearLayoutTexts.setOrientation(LinearLayout.VERTICAL);
            // There is no right padding because the chevron icon sits directly to the right of
            // this text block.
            linearLayoutTexts.setPadding(Units.dpToPx(context, 15), Units.dpToPx(context, 8), 0, Units.dpToPx(context, 8));

            CustomTextView titleTextview = new CustomTextView(context);
            titleTextview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            titleTextview.setGravity(Gravity.CENTER_VERTICAL);

            CustomTextView distanceTextview = new CustomTextView(context);
            distanceTextview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The extra 15dp bottom padding on the distance line gives each row its lower spacing.
            distanceTextview.setPadding(0, Units.dpToPx(context, 8), 0, Units.dpToPx(context, 15));

            distanceTextview.setFontStyle(designHelper.getFonts().getDetail().getName());
            distanceTextview.setTextColor(Color.parseColor(designHelper.getColors().getDetail()));
            distanceTextview.setTextSize(designHelper.getFonts().getDetail().getSize());

            IonIconsTextView iconView = new IonIconsTextView(context);
            // The icon takes the remaining row width, and its right gravity pushes the chevron to
            // the row's end.
            iconView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            iconView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            iconView.setText(context.getString(R.string.ion_chevron_right));
            // Left, top and bottom padding are raw pixels, while the right padding is converted
            // from dp.
            iconView.setPadding(45, 10, Units.dpToPx(context, 15), 10);

            titleTextview.setFontStyle(designHelper.getFonts().getSubtitle().getName());
            titleTextview.setTextSize(designHelper.getFonts().getSubtitle().getSize());
            titleTextview.setTextColor(Color.parseColor(designHelper.getColors().getSubtitle()));

            iconView.setTextColor(Color.parseColor(designHelper.getColors().getLink()));
            iconView.setText(context.getString(R.string.ion_chevron_right));
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            linearLayoutTexts.addView(titleTextview);
            linearLayoutTexts.addView(distanceTextview);
            linearLayoutBase.addView(linearLayoutTexts);
            linearLayoutBase.addView(iconView);

            viewHolder = new ViewHolder();
            viewHolder.textViewTitle = titleTextview;
            viewHolder.textViewDistance = distanceTextview;

            convertView = linearLayoutBase;
            // The holder is stored in the tag so a recycled row can be rebound without searching
            // its children.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String title = listItems.get(position).getTitle();
        viewHolder.textViewTitle.setText(title);
        String distance = listItems.get(position).getDistance();
        // Spaces are stripped before display, so "1.2 km" shows as "1.2km"; a null distance leaves
        // the line's current text unchanged.
        if (distance != null) viewHolder.textViewDistance.setText(listItems.get(position).getDistance().replace(" ", ""));

        return convertView;
    }

    /**
     * Holds only the two views whose text changes per position; the chevron is identical on every
     * row.
     */
    static class ViewHolder {
        private CustomTextView textViewTitle;
        private CustomTextView textViewDistance;
    }
}
