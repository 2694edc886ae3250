/*
 * Keeps one RecyclerView for as long as the retained fragment lives, and fills a shared list of
 * picture objects from the module data on each redraw. An inner adapter turns each picture in that
 * list into a square image cell. A redraw that comes before onCreateView has built the view is
 * dropped, so the view must exist first. A tap hands the chosen picture to openPicture, which
 * builds HTML for a content page and swaps that page into the container.
 */
package com.jalvora.id_786945507204269993.modules.mGallery;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.ImagesHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.mNews.MNews;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image gallery: the module's "gallery" entries ({images[{width,height,url}], title}) in a
 * two-column grid of square cells; a tap opens the image full width as a page.
 */
public class MGallery extends MainFragment {

    /**
     * Created on the first onCreateView and kept when the view is recreated, because the fragment
     * is retained. It stays null until then, and onRedrawView returns early in that case.
     */
    RecyclerView recyclerView;
    /**
     * Holds only entries whose images array is non-empty. onRedrawView fills it and the adapter
     * reads it by position, so every cell has images to choose a URL from.
     */
    private ArrayList<JSONObject> pictures = new ArrayList<>();

    public MGallery() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call this builds the view and its adapter. On later calls the same view is
        // reused, so it is first detached from its old parent, because a view that still has a
        // parent cannot be added to a new one.
        if (recyclerView == null) {
            setRetainInstance(true);
            recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Color.parseColor throws IllegalArgumentException when the background colour string
            // cannot be parsed.
            recyclerView.setBackgroundColor(Color.parseColor(getLayoutHelper().getContent().getColors().getBackground()));
            recyclerView.setAdapter(new GalleryAdapter());
        } else {
            ViewGroup parent = (ViewGroup) recyclerView.getParent();
            if (parent != null) {
                parent.removeView(recyclerView);
            }
        }
        // A layout manager cannot be shared between RecyclerViews, nor kept across recreation.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        super.onCreateView(inflater, container, savedInstanceState);
        return recyclerView;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // When there is no gallery key, this falls back to the first array in the module's
        // classes, so another class can fill the grid.
        JSONArray array = MNews.getClassArray(moduleData, "gallery");
        if (array == null || recyclerView == null) return;
        // Clearing first makes each redraw replace the grid instead of appending to it.
        pictures.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject picture = array.optJSONObject(i);
            // An entry with images [] or with no images key is dropped, while an entry with a
            // single image is kept.
            if (picture != null && picture.optJSONArray("images") != null && picture.optJSONArray("images").length() > 0) {
                pictures.add(picture);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        setScreenShotReady();
    }

    private void openPicture(JSONObject picture) {
        // Picks the image variant for the screen width, so the opened page shows a picture sized
        // for full width instead of the cell thumbnail.
        String url = new ImagesHelper().getAppropriateURLX(Units.getScreenSize(getActivity()).getX(), picture.optJSONArray("images"));
        String title = picture.optString("title");
        Bundle args = new Bundle();
        // optString gives an empty string for a missing title, which drops the heading. The
        // description is appended after the image, and a missing description adds nothing.
        args.putString("html", (title.isEmpty() ? "" : "<h1>" + title + "</h1>") + "<img src=\"" + url + "\"/>" + picture.optString("description"));
        args.putString("title", title);
        GenericContentFragment f = new GenericContentFragment();
        f.setArguments(args);
        // The tag is built from this fragment's tag, so each gallery's picture page gets a tag of
        // its own.
        switchFragmentInContainer(f, getTag() + "_picture", true);
    }

    class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int margin = Units.dpToPx(parent.getContext(), 2);
            // Two columns with a 2 dp margin on each side of a cell. On a 1080 px screen where 2
            // dp is 4 px, a cell is 1080 / 2 - 8 = 532 px square, and 532 plus two 4 px margins
            // fills the 540 px column.
            int size = Units.getScreenSize(parent.getContext()).getX() / 2 - 2 * margin;
            APSImageView imageView = new APSImageView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The class is subclassed anonymously because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final JSONObject picture = pictures.get(position);
            // Reads back the square size set in onCreateViewHolder, so the requested image and its
            // dimensions match the cell.
            int size = holder.itemView.getLayoutParams().width;
            String url = new ImagesHelper().getAppropriateURL(size, size, picture.optJSONArray("images"), true);
            new ASBmpHandler.Builder(getActivity(), getAppId())
                    .intoImageView((APSImageView) holder.itemView)
                    .withDimensions(size, size)
                    .withUrl(url)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .build();
            holder.itemView.setContentDescription(picture.optString("title"));
            // The listener is replaced on every bind, so a recycled cell always opens the picture
            // it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPicture(picture);
                }
            });
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }
}
