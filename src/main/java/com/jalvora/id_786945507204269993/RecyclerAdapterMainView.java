/*
 * Feeds a RecyclerView with app cards from a list owned by the caller, showing each app's name and
 * icon and sending taps, long presses and remove-button taps back through the OnCardClick
 * callback. Each card's root view carries its JalvoRaApp as a tag, and the click handlers read the
 * app back from that tag. The context field is first set in onCreateViewHolder and is then used in
 * onBindViewHolder to start icon loads. removeAt and changeIconImage change the shared list and
 * tell the view which rows changed.
 */
package com.jalvora.id_786945507204269993;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;

import java.util.ArrayList;

/**
 * Adapter for the Recyclerview showing the JalvoRa app cards.
 */
public class RecyclerAdapterMainView extends RecyclerView.Adapter<RecyclerAdapterMainView.ViewHolder> {

    /**
     * Held by reference, so the caller's own edits to this list reach the view only if the caller
     * also notifies the adapter.
     */
    private ArrayList<JalvoRaApp> content;
    /**
     * Null until the first holder is created; each later creation replaces it with the parent's
     * context.
     */
    private Context context;
    private OnCardClick onCardClickListener;

    /**
     * Constructor for the adapter
     *
     * @param content           List of all JalvoRa Apps
     * @param onCardClickListener listener for click, long click and remove click on a card
     */
    public RecyclerAdapterMainView(ArrayList<JalvoRaApp> content, OnCardClick onCardClickListener) {
        this.content = content;
        this.onCardClickListener = onCardClickListener;
    }

    /**
     * Every entry whose id matches is replaced and redrawn, with the new app as payload, so
     * duplicate ids all update; if nothing matches, nothing happens.
     */
    public void changeIconImage(JalvoRaApp appObject) {
        for (int i = 0; i < this.content.size(); i++) {
            if (this.content.get(i).getId().equals(appObject.getId())) {
                this.content.set(i, appObject);
                this.notifyItemChanged(i, appObject);
            }
        }
    }

    @Override
    public int getItemCount() {
        return content.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        String appName = content.get(i).getAppName();

        JalvoRaApp jalvoRaApp = content.get(i);
        String iconURI = jalvoRaApp.getImageAppIconURI();

        viewHolder.textViewAppName.setText(appName);
        // The click handlers read the app back from this tag, so it must be set on every bind,
        // including for recycled rows.
        viewHolder.itemView.setTag(jalvoRaApp);

        // With no icon URI, no image load is started for this row and a recycled row's icon is
        // cleared.
        if (iconURI != null && !iconURI.isEmpty()) {
            // The load is keyed by the app's id and draws into this row's icon view at 140 by 140.
            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(context, content.get(i).getId());
            bmpBuilder
                    .intoImageView(viewHolder.imageViewAppIcon)
                    .withUrl(iconURI)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(140, 140)
                    .build();
        } else {
            viewHolder.imageViewAppIcon.setImageDrawable(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_main_cardview, viewGroup, false);

        context = viewGroup.getContext();

        return new ViewHolder(view, onCardClickListener);
    }

    /**
     * An index outside the list makes ArrayList throw before any notification is sent.
     */
    public void removeAt(int pos) {
        content.remove(pos);
        notifyItemRemoved(pos);
    }

    public interface OnCardClick {
        void onItemClick(JalvoRaApp jalvoRaApp);

        void onItemLongClick(JalvoRaApp jalvoRaApp, int position);

        void onRemoveClick(JalvoRaApp jalvoRaApp, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @BindView(R.id.imageViewAppIcon)
        APSImageView imageViewAppIcon;
        @BindView(R.id.textViewAppName)
        TextView textViewAppName;
        @BindView(R.id.button_remove_app)
        TextView textViewRemoveApp;
        public OnCardClick clickListener;
        /**
         * The remove button's direct parent must be the tagged card root, or the cast gets no app.
         * The adapter position can be -1 (NO_POSITION) while the row is being removed.
         */
        View.OnClickListener onRemoveClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) v.getParent();
                clickListener.onRemoveClick((JalvoRaApp) parent.getTag(), ViewHolder.this.getAdapterPosition());
            }
        };


        /**
         * ButterKnife.bind must run before the remove button gets its listener, since the button
         * field is null until then.
         */
        public ViewHolder(View view, OnCardClick clickListener) {
            super(view);
            ButterKnife.bind(this, view);
            this.clickListener = clickListener;
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
            this.textViewRemoveApp.setOnClickListener(onRemoveClick);
        }

        @Override
        public void onClick(View v) {
            // Only the card root has this listener, so v is the tagged view.
            clickListener.onItemClick((JalvoRaApp) v.getTag());
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick((JalvoRaApp) v.getTag(), getPosition());
            // Returning true consumes the long press, so a plain click is not also reported.
            return true;
        }
    }
}
