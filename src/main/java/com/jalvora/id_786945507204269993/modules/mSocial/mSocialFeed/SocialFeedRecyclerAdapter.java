/*
 * Shows SocialFeedItem posts in a RecyclerView, one card per item, styled with the fonts and
 * colors of a design helper. Each bind fills the texts and loads the post image and app icon
 * through ASBmpHandler, but only when the URL differs from the one tagged on the view. The first
 * time an item is shown, the bind asks GetStatsListener for its counts. Results come back through
 * updateStats or updateItem, which change the shared list in place and refresh the row. Row and
 * heart clicks go to OnSocialItemClickListener, with the item taken from the row's tag. Counts
 * stay dimmed until a holder has been attached once.
 */
package com.jalvora.id_786945507204269993.modules.mSocial.mSocialFeed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.ImagesHelper;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class SocialFeedRecyclerAdapter extends RecyclerView.Adapter<SocialFeedRecyclerAdapter.ViewHolder> {

    private ArrayList<SocialFeedItem> socialFeedItems;
    private Context context;
    private JsonHelper.DesignHelper design;
    private OnSocialItemClickListener onSocialItemClickListener;
    private GetStatsListener statsListener;
    /**
     * Card width in pixels: the full screen width when the screen is under 700dp wide, otherwise
     * 700dp. For example, a 360dp-wide phone uses its whole width.
     */
    final int listItemWidth;
    /**
     * Fixed at 502dp, converted to pixels.
     */
    final int listItemHeight;
    /**
     * Passed to every ASBmpHandler.Builder this adapter creates.
     */
    private final String appID;

    public SocialFeedRecyclerAdapter(Context context, ArrayList<SocialFeedItem> socialFeedItems, JsonHelper.DesignHelper design, OnSocialItemClickListener onSocialItemClickListener, GetStatsListener statsListener, String appID) {
        // The list is kept by reference, so the caller, getFeedItems and the update methods all
        // share the same list.
        this.socialFeedItems = socialFeedItems;
        this.onSocialItemClickListener = onSocialItemClickListener;
        this.statsListener = statsListener;
        this.design = design;
        this.appID = appID;
        this.context = context;
        boolean isScreenSmall = false;
        if (Units.pxToDp(this.context, Units.getScreenSize(this.context).getX()) < 700) isScreenSmall = true;
        listItemWidth = isScreenSmall ? Units.getScreenSize(this.context).getX() : Units.dpToPx(this.context, 700);
        listItemHeight = Units.dpToPx(this.context, 502);
    }

    public ArrayList<SocialFeedItem> getFeedItems() {
        return socialFeedItems;
    }

    @Override
    public int getItemCount() {
        return socialFeedItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SocialFeedItem feedItem = socialFeedItems.get(position);
        // The tag carries the item to ViewHolder.onClick, so a click always sees the item last
        // bound to this row.
        holder.itemView.setTag(feedItem);

        holder.text.setFontProperties(design.getContent().getFonts().getText());
        holder.text.setColor(design.getContent().getColors().getText());

        holder.textAuthour.setFontProperties(design.getContent().getFonts().getSubtitle());
        holder.textAuthour.setColor(design.getContent().getColors().getSubtitle());


        if (feedItem.isLiked()) {
            holder.imageLiked.setText(context.getString(R.string.ion_ios_heart));
        } else {
            holder.imageLiked.setText(context.getString(R.string.ion_ios_heart_outline));
        }
        // Any count other than exactly one shows the number followed by the plural word, so 0 and
        // 3 both use it; exactly 1 shows the singular string alone. The comment count below
        // follows the same rule.
        if (feedItem.getLikes() == 0 || feedItem.getLikes() > 1) {
            holder.textLikes.setText(feedItem.getLikes() + " " + context.getString(R.string.likes));
        } else {
            holder.textLikes.setText(context.getString(R.string.oneLike));
        }
        if (feedItem.getComments() == 0 || feedItem.getComments() > 1) {
            holder.textComments.setText(feedItem.getComments() + " " + context.getString(R.string.comments));
        } else {
            holder.textComments.setText(context.getString(R.string.oneComment));
        }
        holder.imageLiked.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        holder.imageComments.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

        holder.textLikes.setFontProperties(design.getContent().getFonts().getText());
        holder.textLikes.setColor(design.getContent().getColors().getText());
        holder.textComments.setFontProperties(design.getContent().getFonts().getText());
        holder.textComments.setColor(design.getContent().getColors().getText());

        holder.textCreatedAt.setFontProperties(design.getContent().getFonts().getDetail());
        holder.textCreatedAt.setColor(design.getContent().getColors().getDetail());

        holder.textDateLastComment.setFontProperties(design.getContent().getFonts().getDetail());
        holder.textDateLastComment.setColor(design.getContent().getColors().getDetail());

        holder.paintForegroundColor.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        // The divider colour mixes the background and foreground colors with a fraction of 0.2,
        // using Util.getFractionBetweenColors.
        int dividerColor = Util.getFractionBetweenColors(design.getContent().getColors().getBackground(), design.getContent().getColors().getForeground(), 0.2f);
        holder.dividerOne.setBackgroundColor(dividerColor);

        holder.textAuthour.setText(feedItem.getAuthor());

        // One "now" serves both labels, so they are relative to the same instant and shown in
        // abbreviated form.
        Date dateNow = new Date();
        String formattedDate = DateUtils.getRelativeTimeSpanString(feedItem.getCreatedAt().getTime(), dateNow.getTime(), DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        holder.textCreatedAt.setText(formattedDate);

        formattedDate = DateUtils.getRelativeTimeSpanString(feedItem.getDateLastComment().getTime(), dateNow.getTime(), DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        holder.textDateLastComment.setText(formattedDate);

        holder.text.setText(feedItem.getDescription());

        JSONArray imageUrls = feedItem.getImageURLs();
        String url;
        if (imageUrls != null && imageUrls.length() > 0) {
            holder.image.setVisibility(View.VISIBLE);
            ImagesHelper imh = new ImagesHelper();
            // Asks ImagesHelper which variant in the item's image array fits a square of
            // listItemWidth pixels.
            url = imh.getAppropriateURL(listItemWidth, listItemWidth, imageUrls, true);
            String imgURL = (String) holder.image.getTag();
            // The view's tag holds the URL last loaded into it. A recycled holder showing the same
            // image skips the reload, while a different URL starts a new load and updates the tag.
            if (TextUtils.isEmpty(imgURL) || !imgURL.equals(url)) {
                // The pixel sizes from the constructor are converted back to dp for the loader.
                ASBmpHandler.Builder bmpHandler = new ASBmpHandler.Builder(context, appID).withUrl(url).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).withDimensions(Units.pxToDp(context, listItemHeight), Units.pxToDp(context, listItemWidth)).intoImageView(holder.image);
                holder.image.setTag(url);
                bmpHandler.build();
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // The logo comes from the design's icon, not from the item, so every row shows the same
        // logo and the tag check skips reloading it on rebinds.
        url = design.getIcon().getUrl();
        if (!TextUtils.isEmpty(url)) {
            String logoURLOld = (String) holder.logo.getTag();
            if (TextUtils.isEmpty(logoURLOld) || !logoURLOld.equals(url)) {
                ASBmpHandler.Builder bmpHandler = new ASBmpHandler.Builder(context, appID).withUrl(url).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).withDimensions(Units.pxToDp(context, listItemWidth), Units.pxToDp(context, listItemHeight)).intoImageView(holder.logo);
                holder.logo.setTag(url);
                bmpHandler.build();
            }
        } else {
            holder.logo.setVisibility(View.GONE);
        }

        // Stats are requested at most once per item: the flag is set right after the request, and
        // because it is parcelled, a restored item does not ask again.
        if (!feedItem.gotStats()) {
            statsListener.getStats(feedItem.getId());
            feedItem.setGotStats(true);
        }

        // initialized is set on the holder's first attach. A bind that happens before that leaves
        // the counts dimmed at 0.2; later binds show them at full opacity.
        if (holder.initialized) {
            holder.textLikes.setAlpha(1.0f);
            holder.textComments.setAlpha(1.0f);
        } else {
            holder.textLikes.setAlpha(0.2f);
            holder.textComments.setAlpha(0.2f);
        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.socialfeed_list_item, parent, false);
        // Replaces the stored context with the parent's, so string lookups in later binds use the
        // parent's context.
        context = parent.getContext();
        return new ViewHolder(v, onSocialItemClickListener, statsListener);
    }

    /**
     * On first attach, the counts are dimmed and the holder is marked initialized; from then on,
     * each bind shows them at full opacity.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (!holder.initialized) {
            holder.textLikes.setAlpha(0.2f);
            holder.textComments.setAlpha(0.2f);
            holder.initialized = true;
        }
    }

    /**
     * Dims only holders that were never attached; an initialized holder keeps its current alpha.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (!holder.initialized) {
            holder.textLikes.setAlpha(0.2f);
            holder.textComments.setAlpha(0.2f);
        }
    }

    /**
     * Replaces every entry with a matching id, not just the first, and refreshes each replaced
     * row; nothing happens if no id matches.
     */
    public void updateItem(SocialFeedItem item) {
        for (int i = 0; i < socialFeedItems.size(); i++) {
            if (item.getId().equals(socialFeedItems.get(i).getId())) {
                socialFeedItems.set(i, item);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * pos must be a valid index into the list, or the list throws.
     */
    public void updateItem(SocialFeedItem item, int pos) {
        socialFeedItems.set(pos, item);
        notifyItemChanged(pos);
    }

    /**
     * Stops at the first item with this id. It sets the counts on the shared item object, then
     * rebinds that row, which shows them.
     */
    public void updateStats(int commentCount, int likeCount, String id) {
        for (int i = 0; i < socialFeedItems.size(); i++) {
            if (id.equals(socialFeedItems.get(i).getId())) {
                socialFeedItems.get(i).setComments(commentCount);
                socialFeedItems.get(i).setLikes(likeCount);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public interface OnSocialItemClickListener {
        void onLikeClick(SocialFeedItem item);

        void onItemClick(SocialFeedItem item);
    }

    /**
     * Gets the counts for one post id; updateStats is the adapter's way to store the counts it
     * fetches.
     */
    public interface GetStatsListener {
        void getStats(String id);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnSocialItemClickListener onSocialClick;
        public GetStatsListener statsListener;
        @BindView(R.id.socialFeed_bodyText) CustomTextView text;
        @BindView(R.id.socialFeed_author) CustomTextView textAuthour;
        @BindView(R.id.socialFeed_image) APSImageView image;
        @BindView(R.id.socialFeed_logo) APSImageView logo;
        @BindView(R.id.socialFeed_likes) IonIconsTextView imageLiked;
        @BindView(R.id.socialFeed_iconTextBubble) IonIconsTextView imageComments;
        @BindView(R.id.socialFeed_likesText) public CustomTextView textLikes;
        @BindView(R.id.socialFeed_comments) public CustomTextView textComments;
        @BindView(R.id.socialFeed_createdAt) CustomTextView textCreatedAt;
        @BindView(R.id.socialFeed_dateLastComment) CustomTextView textDateLastComment;
        @BindView(R.id.socialFeed_paintForegroundColor) View paintForegroundColor;
        @BindView(R.id.socialFeed_dividerOne) View dividerOne;

        /**
         * False until the holder is first attached to the window; see onViewAttachedToWindow.
         */
        boolean initialized;


        /**
         * Counts start dimmed. Only the heart icon and the row root get this holder as their click
         * listener.
         */
        public ViewHolder(View itemView, OnSocialItemClickListener onSocialClick, GetStatsListener statsListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            textLikes.setAlpha(0.2f);
            textComments.setAlpha(0.2f);
            this.onSocialClick = onSocialClick;
            this.statsListener = statsListener;
            imageLiked.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Dispatches by view id. Row clicks reach the second case only if the inflated
            // layout's root has the id socialFeed_itemRoot.
            switch (view.getId()) {
                case R.id.socialFeed_likes:
                    onSocialClick.onLikeClick((SocialFeedItem) itemView.getTag());
                    break;
                case R.id.socialFeed_itemRoot:
                    onSocialClick.onItemClick((SocialFeedItem) itemView.getTag());
                    break;
            }
        }


    }
}
