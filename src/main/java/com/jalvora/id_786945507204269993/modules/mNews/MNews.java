/*
 * Retains one LinearLayout that holds a ListView when the view is recreated, and builds a new list
 * adapter from the module's newsitem array on every redraw. readItems turns the JSON entries into
 * MTopicContent items and uses date to parse their timestamps. getClassArray is the shared lookup
 * that the gallery and RSS modules also call. Before a tap opens an item page, the listener
 * records the list's first visible row and its pixel offset, so onCreateView can scroll back to
 * the same place when the view is rebuilt.
 */
package com.jalvora.id_786945507204269993.modules.mNews;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.mTopics.MTopicContent;
import com.jalvora.id_786945507204269993.modules.mTopics.MTopicsListAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News list: the module's "newsitem" entries, newest first; a tap opens the item as a page.
 * The fragment is retained with its list and scroll position, like the MrCap news module.
 */
public class MNews extends MainFragment {

    /**
     * Read again on each onCreateView and then passed to the adapter that onRedrawView builds.
     */
    JsonHelper.Content designHelperContent;
    LinearLayout ll;
    ListView mListView;
    /**
     * index is the first visible row at the time an item was opened, and stays -1 until then.
     * topPos is that row's top in pixels, which can be negative when the row is partly scrolled
     * off.
     */
    int index = -1, topPos = 0;

    public MNews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        designHelperContent = getLayoutHelper().getContent();
        // On the first call this builds the layout. Later calls reuse it after detaching it from
        // its old parent, because a view that already has a parent cannot be returned for a new
        // container.
        if (ll == null) {
            setRetainInstance(true);
            ll = new LinearLayout(getActivity());
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mListView = new ListView(getActivity());
            mListView.setDivider(new ColorDrawable(Color.parseColor(designHelperContent.getColors().getBackground())));
            mListView.setDividerHeight(Units.dpToPx(getActivity(), 1));
            mListView.setBackgroundColor(Color.parseColor(designHelperContent.getColors().getBackground()));
            mListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ll.addView(mListView);
            mListView.setOnItemClickListener(onClickList);
        } else {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null) {
                parent.removeView(ll);
            }
        }
        // Restores the position saved by the click listener. At -1 no item has been opened yet, so
        // the list keeps its default position.
        if (index != -1) {
            mListView.setSelectionFromTop(index, topPos);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return ll;
    }

    /**
     * Reads the entries of classes.newsitem (the first array of classes when that key is absent):
     * {title, image, author, push, content{html}, created_at, updated_at}.
     */
    static ArrayList<MTopicContent> readItems(JSONArray array) {
        ArrayList<MTopicContent> items = new ArrayList<>();
        // Checking for null in the loop condition makes a null array give an empty list. Entries
        // that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;
            JSONObject content = obj.optJSONObject("content");
            // Takes content.html when content is an object, and otherwise a top-level html. If
            // either is missing, optString gives an empty string.
            String html = content != null ? content.optString("html") : obj.optString("html");
            items.add(new MTopicContent(obj.optString("title"), obj.optString("image"), obj.optString("author"),
                    obj.optBoolean("push"), html, date(obj.optString("created_at")), date(obj.optString("updated_at", obj.optString("created_at")))));
        }
        return items;
    }

    private static Date date(String iso) {
        // An empty string, which optString gives for a missing key, becomes null instead of being
        // parsed.
        return iso.isEmpty() ? null : Util.isoStringToDateInstance(iso);
    }

    /**
     * The module's array under key, else the first array found in classes, else null.
     */
    public static JSONArray getClassArray(APSModuleClasses moduleData, String key) {
        // Null module data and null classes both make the method return null.
        JSONObject classes = moduleData == null ? null : moduleData.getModuleClasses();
        if (classes == null) return null;
        JSONArray array = classes.optJSONArray(key);
        // The loop runs only while nothing has been found. It stops at the first key whose value
        // is an array, in the order keys() returns them. For example, {"a": 1, "b": [..]} looked
        // up with "newsitem" yields the array under b.
        for (java.util.Iterator<String> keys = classes.keys(); array == null && keys.hasNext(); ) {
            array = classes.optJSONArray(keys.next());
        }
        return array;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        JSONArray array = getClassArray(moduleData, "newsitem");
        // A redraw before onCreateView, or one without any array, does nothing.
        if (array == null || mListView == null) return;
        // A new adapter replaces the whole list on every redraw.
        mListView.setAdapter(new MTopicsListAdapter(getActivity(), readItems(array), getAppId(), designHelperContent));
        setScreenShotReady();
    }

    AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            MTopicContent item = (MTopicContent) parent.getAdapter().getItem(position);
            // Saved before the fragment is switched, so onCreateView can restore this scroll
            // position when the list is shown again.
            index = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            // An empty list has no child at position 0, so the offset is 0.
            topPos = (v == null) ? 0 : v.getTop();

            String html = "<h1>" + item.getTitle() + "</h1>";
            // The image goes between the heading and the body only when the item has one.
            if (!item.getImage().isEmpty()) html += "<img src=\"" + item.getImage() + "\"/>";
            Bundle args = new Bundle();
            args.putString("html", html + item.getHtml());
            args.putString("title", item.getTitle());
            GenericContentFragment f = new GenericContentFragment();
            f.setArguments(args);
            switchFragmentInContainer(f, MNews.this.getTag() + "_content", true);
        }
    };
}
