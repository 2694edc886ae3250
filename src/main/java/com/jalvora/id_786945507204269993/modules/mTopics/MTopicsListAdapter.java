/*
 * Shows topic messages, each row an optional image beside a title and an author-and-date line,
 * styled from the design content. The constructor sorts the list once, if every item has an update
 * date, and precomputes the padding and image size. getView builds a row the first time and
 * afterwards only rebinds its text and image, using the ViewHolder kept in the row's tag.
 */
package com.jalvora.id_786945507204269993.modules.mTopics;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.font.CustomTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of messages (image, title, author and date), newest first, built in code like the list
 * module's rows.
 */
public class MTopicsListAdapter extends ArrayAdapter<MTopicContent> {

    /**
     * Holds the views of one row so a recycled row needs no view lookup or rebuild.
     */
    static class ViewHolder {
        APSImageView imageView;
        CustomTextView textViewTitle;
        CustomTextView textViewDetail;
    }

    private Context context;
    private String appID;
    private JsonHelper.Content design;
    /**
     * Both are fixed for the adapter's life: padding is in pixels, imageSize in dp.
     */
    private int padding, imageSize;

    public MTopicsListAdapter(Context context, ArrayList<MTopicContent> items, String appID, JsonHelper.Content design) {
        super(context, -1, -1, items);
        this.context = context;
        this.appID = appID;
        this.design = design;
        // compareTo needs an update date on every item; without one the order stays as given.
        boolean datesComplete = true;
        for (MTopicContent item : items) {
            datesComplete &= item.getUpdatedAt() != null;
        }
        if (datesComplete) {
            // Sorts the caller's list in place. ArrayAdapter keeps that same list, so the new
            // order is the order the rows show.
            Collections.sort(items);
        }
        padding = Units.dpToPx(context, 12);
        // For example, subtitle size 16 and detail size 12 give 16 + 12 + 20 = 48, so the image
        // spans about both text lines plus a margin.
        imageSize = design.getFonts().getSubtitle().getSize() + design.getFonts().getDetail().getSize() + 20;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fonts, colours and sizes are applied only when a row is first built, so a design change
        // afterwards does not reach reused rows.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            row.setBackgroundColor(Color.parseColor(design.getColors().getForeground()));

            holder = new ViewHolder();
            holder.imageView = new APSImageView(context);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(Units.dpToPx(context, imageSize), Units.dpToPx(context, imageSize));
            // A right margin only, separating the image from the texts.
            imageParams.setMargins(0, 0, padding, 0);
            holder.imageView.setLayoutParams(imageParams);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.imageView);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER_VERTICAL);
            holder.textViewTitle = new CustomTextView(context);
            holder.textViewTitle.setFontStyle(design.getFonts().getSubtitle().getName());
            holder.textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getFonts().getSubtitle().getSize());
            holder.textViewTitle.setTextColor(Color.parseColor(design.getColors().getSubtitle()));
            holder.textViewDetail = new CustomTextView(context);
            holder.textViewDetail.setFontStyle(design.getFonts().getDetail().getName());
            holder.textViewDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getFonts().getDetail().getSize());
            holder.textViewDetail.setTextColor(Color.parseColor(design.getColors().getDetail()));
            texts.addView(holder.textViewTitle);
            texts.addView(holder.textViewDetail);
            row.addView(texts);

            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Everything below runs for new and reused rows alike. Each field is set on every pass,
        // otherwise a reused row would keep the previous topic's values.
        MTopicContent item = getItem(position);
        holder.textViewTitle.setText(item.getTitle());
        // A null author becomes empty text. The " · " separator is added only when an author
        // precedes the date, so a date alone shows without it.
        String detail = item.getAuthor() == null ? "" : item.getAuthor();
        if (item.getCreatedAt() != null) {
            // The date is formatted in the device's locale with the medium date style.
            detail += (detail.isEmpty() ? "" : " · ") + DateFormat.getDateInstance(DateFormat.MEDIUM).format(item.getCreatedAt());
        }
        holder.textViewDetail.setText(detail);

        // Visibility is set in both branches because a reused row may come from a topic in the
        // other state; a GONE image lets the texts take its width.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            holder.imageView.setVisibility(View.VISIBLE);
            // Loads the image into the holder's view, scaled to fill it, with the same imageSize
            // number used for the layout.
            new ASBmpHandler.Builder(context, appID)
                    .withUrl(item.getImage())
                    .withDimensions(imageSize)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .intoImageView(holder.imageView)
                    .build();
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
