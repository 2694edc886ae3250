/*
 * Feeds a list of item records into a RecyclerView, with one inflated row per record. Each bind
 * writes the record's title and subtitle, applies the shared design's foreground colour, fonts and
 * text colours, and starts a circular picture load from the record's image URL. The caller's list
 * is stored, not copied, so later changes to it show up on the next bind.
 */
package com.jalvora.id_786945507204269993.modules.mBoilerPlate;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.font.CustomTextView;

import java.util.ArrayList;

public class BoilerPlateRecyclerAdapter extends RecyclerView.Adapter<BoilerPlateRecyclerAdapter.ViewHolder> {
	private ArrayList<CatInfo> catInfos;
	private String appID;
	private JsonHelper.DesignHelper design;


	public BoilerPlateRecyclerAdapter(ArrayList<CatInfo> catInfos, String appID, JsonHelper.DesignHelper design){
		// A null list becomes an empty one, so getItemCount returns 0 instead of failing.
		if (catInfos == null){
			this.catInfos = new ArrayList<>();
		} else {
			this.catInfos = catInfos;
		}
		this.design = design;
		this.appID = appID;
	}



	@Override
	public int getItemCount() {
		return catInfos.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		CatInfo c = catInfos.get(position);
		holder.textView.setText(c.getTitle());
		holder.textViewSubtitle.setText(c.getSubtitle());

		// Color.parseColor throws on a string it cannot read, so the design's foreground must be a
		// colour string such as #RRGGBB.
		holder.root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
		holder.textView.setFontProperties(design.getContent().getFonts().getTitle());
		holder.textViewSubtitle.setFontProperties(design.getContent().getFonts().getSubtitle());
		holder.textView.setColor(design.getContent().getColors().getTitle());
		holder.textViewSubtitle.setColor(design.getContent().getColors().getSubtitle());

		// The picture is requested at 300 by 300 and drawn as a circle. This runs on every bind,
		// including before the record has an image URL.
		new ASBmpHandler.Builder(holder.itemView.getContext(), appID).intoImageView(holder.imageView).circle(true).withUrl(c.getImageURL()).withDimensions(300, 300).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).build();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; the parent is passed
		// only so the row's layout parameters are resolved.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.boilerplate_itemview, parent, false);
		return new ViewHolder(v);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{
		@BindView(R.id.boilerPlate_itemRoot)
		RelativeLayout root;

		@BindView(R.id.boilerPlate_itemViewImageView)
		APSImageView imageView;

		@BindView(R.id.boilerPlate_itemViewTextViewTitle)
		CustomTextView textView;

		@BindView(R.id.boilerPlate_itemViewTextSubtitle)
		CustomTextView textViewSubtitle;

		public ViewHolder(View itemView) {
			super(itemView);
			// Binding once per holder fills the four fields, so every later reuse in
			// onBindViewHolder finds them ready.
			ButterKnife.bind(this, itemView);
		}
	}
}
