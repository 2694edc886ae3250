/*
 * A RecyclerView adapter that always shows exactly one item describing the list's state. Mode 2
 * shows an empty-state message pushed a third of the way down the screen. Any other mode shows a
 * card with a spinning wheel, colored from the design's content colors. Mode and design are fixed
 * at construction. The context is captured in onCreateViewHolder and used in onBindViewHolder, so
 * a holder must be created before it is bound.
 */
package com.jalvora.id_786945507204269993.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ListStateAdapter extends RecyclerView.Adapter <ListStateAdapter.ViewHolder> {

    private int mode;
    private JsonHelper.DesignHelper design;
    private Context context;

    /**
     * Its fields are filled by ButterKnife through ListStateAdapter$ViewHolder_ViewBinding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.globalListState_CardView)
        CardView cardViewListItem;
        @BindView(R.id.globalListState_emptyText)
        CustomTextView textViewEmpty;
        @BindView(R.id.globalListState_spinner)
        ProgressWheel spinnerLoadingView;

        public ViewHolder (View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

    public ListStateAdapter (JsonHelper.DesignHelper design, int mode) {

        this.design = design;
        this.mode = mode;

    }

    @Override
    public int getItemCount () {

        // Always one item: the state card.
        return 1;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        switch (mode) {

            // empty state
            case 2:

                // One third of the screen height, so a 1920-pixel-high screen gives a 640-pixel
                // top margin.
                int marginTop = Units.getScreenSize(context).getY() / 3;

                // The cast requires the RecyclerView to use a GridLayoutManager, or a
                // ClassCastException is thrown.
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.cardViewListItem.getLayoutParams();
                layoutParams.setMargins(0, marginTop,0,0);

                holder.textViewEmpty.setVisibility(View.VISIBLE);

                // Adds an alpha of 0x55 (85 of 255, about a third opaque) to the foreground color,
                // so "#FFFFFF" becomes "#55FFFFFF". A foreground that already has an alpha would
                // give ten hex digits, which parseColor rejects.
                holder.textViewEmpty.setTextColor(Color.parseColor("#55" + design.getContent().getColors().getForeground().replace("#","") ));


                break;

            default:

                holder.cardViewListItem.setCardBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
                // The loading card is colored with the foreground color and lifted with an
                // elevation of 10 pixels, and its spinner uses the text color.
                holder.cardViewListItem.setCardElevation(10);
                holder.spinnerLoadingView.setVisibility(View.VISIBLE);
                holder.spinnerLoadingView.setBarColor(Color.parseColor(design.getContent().getColors().getText()));
                holder.spinnerLoadingView.spin();

        }

    }

    @Override
    public ViewHolder onCreateViewHolder (ViewGroup viewGroup, int i) {

        // create a new view

        context = viewGroup.getContext();

        // attachToRoot is false because the RecyclerView attaches item views itself.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.global_list_item_state, viewGroup, false);


        return new ViewHolder(v);
    }

}
