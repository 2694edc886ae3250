/*
 * Builds the same retained list layout as the news module, but gets its items over the network.
 * onRedrawView starts a request for the configured URL. onRestRequestCallback passes the returned
 * XML to parseFeed and sets a new list adapter. parseFeed fills the links map while it builds the
 * items, and the click listener reads each link back by item object, so the map and the adapter's
 * items must come from the same parse. Request code 7331 ties the callback to the request, and
 * feedUrl stops a redraw with an unchanged URL from fetching again.
 */
package com.jalvora.id_786945507204269993.modules.mRSSFeed;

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
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.GenericWebFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.mNews.MNews;
import com.jalvora.id_786945507204269993.modules.mTopics.MTopicContent;
import com.jalvora.id_786945507204269993.modules.mTopics.MTopicsListAdapter;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * RSS feed: fetches the feed at classes.rss[0].url and lists its items (RSS item or Atom entry),
 * newest first. A tap opens the item's link, or its description as a page when it has no link.
 */
public class MRSSFeed extends MainFragment {

    JsonHelper.Content designHelperContent;
    LinearLayout ll;
    ListView mListView;
    /**
     * The URL of the last request that was started. It is null until the first redraw that has a
     * feed.
     */
    String feedUrl;
    /**
     * The link of each listed item.
     */
    HashMap<MTopicContent, String> links = new HashMap<>();

    public MRSSFeed() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        designHelperContent = getLayoutHelper().getContent();
        // The first call builds the layout. Later calls reuse it after detaching it from its old
        // parent.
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
        super.onCreateView(inflater, container, savedInstanceState);
        return ll;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // Only the first entry of the array is read, so a module with several feeds shows the
        // first one.
        JSONArray array = MNews.getClassArray(moduleData, "rss");
        JSONObject feed = array == null ? null : array.optJSONObject(0);
        if (feed == null || feed.optString("url").isEmpty()) return;
        // The feed is fetched once per url; later redraws of the same module keep the list.
        if (!feed.optString("url").equals(feedUrl)) {
            feedUrl = feed.optString("url");
            // The request carries this fragment's tag, and its result comes back in
            // onRestRequestCallback with request code 7331.
            restRequest(new Rest.Builder(getActivity(), feedUrl, getAppId()), getTag(), 7331);
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        // Only the first response is read. Any other request code or status, or a response that
        // arrives before the view exists, leaves the list unchanged.
        if (requestCode == 7331 && responses.get(0).getResponseCode() == 200 && mListView != null) {
            mListView.setAdapter(new MTopicsListAdapter(getActivity(), parseFeed(responses.get(0).getBody()), getAppId(), designHelperContent));
            setScreenShotReady();
        }
    }

    /**
     * Reads title, link, description and date of every item/entry of an RSS 2.0 or Atom feed.
     */
    ArrayList<MTopicContent> parseFeed(String xml) {
        ArrayList<MTopicContent> items = new ArrayList<>();
        // Cleared because the map must hold only the items of the list that is about to be shown.
        links.clear();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            // item is non-null only between an item or entry start tag and its end tag. Tags in
            // the channel or feed header, such as the feed's own title, are therefore ignored.
            HashMap<String, String> item = null;
            // Collects the text of every TEXT event since the last start tag. Because each start
            // tag resets it, at an end tag it holds the element's own text when that element has
            // no child elements.
            String text = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName returns null for TEXT events, but name is compared only inside the tag
                // branches.
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    text = "";
                    if (name.equals("item") || name.equals("entry")) {
                        item = new HashMap<>();
                    } else if (item != null && name.equals("link") && parser.getAttributeValue(null, "href") != null) {
                        item.put("link", parser.getAttributeValue(null, "href"));
                    }
                } else if (event == XmlPullParser.TEXT) {
                    // An element's text can arrive in several events, so the pieces are appended.
                    text += parser.getText();
                } else if (event == XmlPullParser.END_TAG && item != null) {
                    if (name.equals("item") || name.equals("entry")) {
                        // The single parsed date is used as both the created and the updated date
                        // of the item.
                        Date date = date(item.get("date"));
                        MTopicContent content = new MTopicContent(item.get("title"), "", "", false,
                                item.containsKey("description") ? item.get("description") : "", date, date);
                        items.add(content);
                        // The key is the same object the adapter later returns from getItem in
                        // onItemClick.
                        links.put(content, item.get("link"));
                        item = null;
                    } else if (name.equals("title") || (name.equals("link") && !item.containsKey("link"))) {
                        item.put(name, text.trim());
                    } else if (name.equals("description") || name.equals("summary") || name.equals("content")) {
                        // description, summary and content all write one key, so the element that
                        // closes last wins. For example, an Atom entry with summary and then
                        // content keeps the content.
                        item.put("description", text.trim());
                    } else if (name.equals("pubDate") || name.equals("updated") || name.equals("published")) {
                        // The first date tag wins. An entry with updated before published keeps
                        // the updated value.
                        if (!item.containsKey("date")) item.put("date", text.trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    private static Date date(String value) {
        if (value == null || value.isEmpty()) return null;
        try {
            // Parses RSS dates of the form day-name, day, month-name, year, time and zone.
            // Locale.US makes the day and month names parse in English whatever the device locale
            // is.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(value);
        } catch (ParseException e) {
            // Atom dates use ISO 8601, so a failed parse of the RSS form falls back to the ISO
            // parser.
            return Util.isoStringToDateInstance(value);
        }
    }

    AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            MTopicContent item = (MTopicContent) parent.getAdapter().getItem(position);
            // A missing link gives null, and both null and an empty link fall through to the
            // content page.
            String link = links.get(item);
            MainFragment f;
            Bundle args = new Bundle();
            if (link != null && !link.isEmpty()) {
                f = new GenericWebFragment();
                args.putString("url", link);
            } else {
                f = new GenericContentFragment();
                // With no link, the item's stored description becomes the page body under its
                // title.
                args.putString("html", "<h1>" + item.getTitle() + "</h1>" + item.getHtml());
            }
            args.putString("title", item.getTitle());
            f.setArguments(args);
            // The tag is built from this fragment's tag, so each feed's item page gets a tag of
            // its own.
            switchFragmentInContainer(f, MRSSFeed.this.getTag() + "_item", true);
        }
    };
}
