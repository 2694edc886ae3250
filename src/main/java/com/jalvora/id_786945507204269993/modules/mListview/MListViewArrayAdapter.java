/*
 * Builds each list row in code: a circular icon to the left of a vertical title and subtitle.
 * Fonts, text sizes and colors are read once from the design helper in the constructor. A
 * ViewHolder stored as the row's tag lets a recycled row skip construction. Each getView call then
 * only rebinds text and the icon. The constructor sorts the rows by the lower-cased first letter
 * of their title.
 */
package com.jalvora.id_786945507204269993.modules.mListview;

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

import java.util.ArrayList;
import java.util.Collections;

public class MListViewArrayAdapter extends ArrayAdapter<MlistItems> {

	static class ViewHolder {

		CustomTextView textViewName;
		CustomTextView textViewDescription;
		APSImageView imageViewIcon;


	}

	/**
	 * These defaults are always overwritten by the design helper in the constructor.
	 */
	private String bgColor = "#FFFFFF";
	private int subTitleSize, detailSize, imageViewSize;
	private Context context;
	/**
	 * Starts as 12 dp; the constructor converts it, and from then on it holds pixels used for row
	 * padding and the text column's left margin.
	 */
	private int paddingDP = 12;
	private ArrayList<MlistItems> mlistItems;
	private String titleFontResource;
	private String detailFontResource;
	private String appID;
	private JsonHelper.DesignHelper designHelper;
	private String titleColor = "#000000";
	private String subtitleColor = "#666666";

	public MListViewArrayAdapter(Context context, ArrayList<MlistItems> mItems, String appID, JsonHelper.DesignHelper designHelper) {

		// getView builds every row itself, so the -1 resource ids are never used for inflation.
		super(context, -1, -1, mItems);
		this.designHelper = designHelper;
		this.context = context;
		this.appID = appID;
		mlistItems = mItems;
		// Sorts the same list that was passed to super, so getItem(position) and
		// mlistItems.get(position) return the same entry.
		Collections.sort(mlistItems);

		subTitleSize = designHelper.getContent().getFonts().getSubtitle().getSize();
		detailSize = designHelper.getContent().getFonts().getDetail().getSize();
		// Icon edge is the text size plus the subtitle size plus 5. For example, 16 + 14 + 5 = 35,
		// before the dpToPx conversion.
		imageViewSize = designHelper.getContent().getFonts().getText().getSize() + designHelper.getContent().getFonts().getSubtitle().getSize() + 5;
		paddingDP = Units.dpToPx(context, paddingDP);
		titleFontResource = designHelper.getContent().getFonts().getSubtitle().getName();
		detailFontResource = designHelper.getContent().getFonts().getDetail().getName();

		// The row title uses the subtitle font and color, and the description uses the detail font
		// and color.
		titleColor = designHelper.getContent().getColors().getSubtitle();
		subtitleColor = designHelper.getContent().getColors().getDetail();

		bgColor = designHelper.getContent().getColors().getForeground();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A new row is built only when there is no view to recycle; otherwise the holder from the
		// tag supplies the existing child views.
		if (convertView == null) {

			LinearLayout listLayout = new LinearLayout(context);
			listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			listLayout.setOrientation(LinearLayout.HORIZONTAL);
			listLayout.setPadding(paddingDP, paddingDP, paddingDP, paddingDP);
			listLayout.setBackgroundColor(Color.parseColor(bgColor));

			// The icon is a square whose side is imageViewSize converted from dp, cropped to fill.
			APSImageView imageViewIcon = new APSImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					Units.dpToPx(context, imageViewSize),
					Units.dpToPx(context, imageViewSize));
			imageViewIcon.setLayoutParams(layoutParams);
			imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			listLayout.addView(imageViewIcon);

			LinearLayout llTextViews = new LinearLayout(context);
			llTextViews.setOrientation(LinearLayout.VERTICAL);
			// The text column is separated from the icon by the padding value and is centered
			// vertically against it.
			LinearLayout.LayoutParams layoutParamsTview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParamsTview.setMargins(paddingDP, 0, 0, 0);
			layoutParamsTview.gravity = Gravity.CENTER_VERTICAL;

			llTextViews.setGravity(Gravity.CENTER_VERTICAL);

			CustomTextView textViewName = new CustomTextView(context);
			CustomTextView textViewDescription = new CustomTextView(context);

			llTextViews.setLayoutParams(layoutParamsTview);
			llTextViews.addView(textViewName);
			llTextViews.addView(textViewDescription);

			textViewName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subTitleSize);
			textViewName.setTextColor(Color.parseColor(titleColor));

			textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, detailSize);
			textViewDescription.setTextColor(Color.parseColor(subtitleColor));
			textViewName.setFontStyle(titleFontResource);
			textViewDescription.setFontStyle(detailFontResource);

			listLayout.addView(llTextViews);
			convertView = listLayout;

			viewHolder = new ViewHolder();
			viewHolder.textViewDescription = textViewDescription;
			viewHolder.textViewName = textViewName;
			viewHolder.imageViewIcon = imageViewIcon;

			// Storing the holder as the tag lets recycled rows reach their child views without
			// looking them up.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An empty URL removes the icon with GONE, so the text moves over to the row's left
		// padding.
		String imageUrl = mlistItems.get(position).getImageURL();
		if (!imageUrl.isEmpty()) {
			// a recycled row may have had its icon hidden
			viewHolder.imageViewIcon.setVisibility(View.VISIBLE);
			// Loads the URL into the holder's icon as a circle filling both dimensions; because
			// the view is recycled, each call reloads the icon for the current row.
			ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(context, appID)
					.withUrl(imageUrl)
					.withDimensions(imageViewSize)
					.setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
					.intoImageView(viewHolder.imageViewIcon)
					.circle(true);
			bmpBuilder.build();
		} else {
			viewHolder.imageViewIcon.setVisibility(View.GONE);
		}

		viewHolder.textViewName.setText(getItem(position).getTitle());
		viewHolder.textViewDescription.setText(getItem(position).getSubtitle());

		return convertView;

	}

}
