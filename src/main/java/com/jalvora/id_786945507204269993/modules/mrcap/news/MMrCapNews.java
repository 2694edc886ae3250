/*
 * Shows a module's news items as a list of titles and opens a tapped item as an HTML page.
 * onCreateView builds the list once and keeps it when the view is created again. onRedrawView
 * turns the module's newsitem entries into row items and sets a fresh adapter. The click listener
 * composes the page and swaps in a GenericContentFragment. The scroll position saved on a tap is
 * restored the next time the view is created, so going back lands on the same row.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.news;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.mNews.MNews;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMrCapNews extends MainFragment {

    /**
     * Read again on each onCreateView; the list background and every row built by createRow take
     * their colors and fonts from it.
     */
    JsonHelper.Content designHelperContent;
    LinearLayout ll;
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        designHelperContent = getLayoutHelper().getContent();
        //check if layout is already loaded
        if (ll == null) {
            // Retaining the instance keeps ll, mListView and the saved scroll fields alive when
            // the activity is recreated, which is what lets the else branch reuse them.
            setRetainInstance(true);

            ll = new LinearLayout(getActivity());
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mListView = new ListView(getActivity());
            mListView.setDivider(null);
            mListView.setBackgroundColor(Color.parseColor(designHelperContent.getColors().getBackground()));
            mListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ll.addView(mListView);
            mListView.setOnItemClickListener(onClickList);
        } else {
            // A view can have only one parent, so the kept layout is detached from its old
            // container before it is returned again; adding a view that is still attached throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null) {
                parent.removeView(ll);
            }
        }
        // restore the saved list position
        if(index!=-1) {
            // Example: index 4 with topPos -30 puts row 4 at the top, shifted 30 pixels up, as it
            // was when tapped.
            mListView.setSelectionFromTop(index, topPos);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return ll;
    }

    /**
     * Stays -1 until the first tap, so the first display starts at the top of the list.
     */
    int index = -1;// save index and top position
    View childView;
    int topPos;

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // Entries of classes.newsitem: {title, image, content{html} or html, created_at}.
        JSONArray array = MNews.getClassArray(moduleData, "newsitem");
        // A redraw that arrives before the list exists, or without a newsitem array, changes
        // nothing.
        if (array == null || mListView == null) return;
        ArrayList<MrCapNewsListItems> items = new ArrayList<>();
        boolean datesComplete = true;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;
            MrCapNewsListItems item = new MrCapNewsListItems();
            item.title = obj.optString("title");
            item.imageURL = obj.optString("image");
            // An object under content wins over a top-level html string; optString gives an empty
            // string for a missing key, so an entry with neither opens a page holding only the
            // title and image.
            item.html = obj.optJSONObject("content") != null ? obj.optJSONObject("content").optString("html") : obj.optString("html");
            item.createdAt = obj.optString("created_at").isEmpty() ? null : Util.isoStringToDateInstance(obj.optString("created_at"));
            // A single null date anywhere turns this false for the whole list.
            datesComplete &= item.createdAt != null;
            items.add(item);
        }
        // compareTo needs a date on every item; without one the order stays as given.
        if (datesComplete) Collections.sort(items);
        // getView builds every row itself, so the -1 layout and view ids handed to ArrayAdapter
        // are never inflated; a new adapter on each redraw replaces all old rows.
        mListView.setAdapter(new ArrayAdapter<MrCapNewsListItems>(getActivity(), -1, -1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row comes from createRow, so a recycled convertView is always a
                // CustomTextView and the cast holds.
                CustomTextView row = convertView != null ? (CustomTextView) convertView : MrCapNewsListItems.createRow(getContext(), designHelperContent);
                row.setText(getItem(position).getTitle());
                return row;
            }
        });
        setScreenShotReady();
    }

    AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            // Reading from the adapter gives the item at the tapped position in the order shown,
            // which after sorting is newest first.
            MrCapNewsListItems item = (MrCapNewsListItems) parent.getAdapter().getItem(position);


            GenericContentFragment f = new GenericContentFragment();
            String html = item.getHtml();


            // Save current position of the list view
            // ==> saving the first item on top and the distance in pixels from
            // the top of the listview top edge
            index = mListView.getFirstVisiblePosition(); // the position of the first
            // item visible
            childView = mListView.getChildAt(0);
            // With no child rendered the offset falls back to 0, the list's top edge.
            topPos = (childView == null) ? 0 : childView.getTop();
            // End saving position

            html = "<h1>" + item.getTitle() + "</h1><img src=\"" + item.getImageURL() + "\"/>" + html;

            Bundle args = new Bundle();
            args.putString("html", html);
            args.putString("title", item.getTitle());

            f.setArguments(args);
            // The back stack tag is this fragment's own tag plus _content, so each news screen
            // gets its own entry.
            switchFragmentInContainer(f, MMrCapNews.this.getTag() + "_content", true);
        }
    };

}
