/*
 * Lists the module's service entries by title in their given order and opens a tapped entry as an
 * HTML page with its title and image on top. onCreate stores the design helper, onCreateView
 * builds a new list each time, onRedrawView fills it from the module data, and the click listener
 * pushes a GenericContentFragment. Rows reuse the news row styling from MrCapNewsListItems, so
 * both lists look the same.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.serviceprogram;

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
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.modules.mNews.MNews;
import com.jalvora.id_786945507204269993.modules.mrcap.news.MrCapNewsListItems;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMrCapServiceProgram extends MainFragment {

    /**
     * Set in onCreate; the list background and every row style read their content from it.
     */
    JsonHelper.DesignHelper jsonHelper;
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is retained here, so each call builds a new layout and list and no scroll
        // position is carried back.
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        mListView = new ListView(getActivity());
        mListView.setDivider(null);
        mListView.setBackgroundColor(Color.parseColor(jsonHelper.getContent().getColors().getBackground()));
        mListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ll.addView(mListView);

        mListView.setOnItemClickListener(onClickList);

        super.onCreateView(inflater, container, savedInstanceState);
        return ll;
    }


    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // Entries of classes.service: {title, image, content{html} or html}, in their given order.
        JSONArray array = MNews.getClassArray(moduleData, "service");
        // Nothing happens if the service array is absent or the view has not been created yet.
        if (array == null || mListView == null) return;
        ArrayList<ServiceListItems> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;
            ServiceListItems item = new ServiceListItems();
            item.title = obj.optString("title");
            item.imageURL = obj.optString("image");
            // An object under content wins over a top-level html string; with neither, the body is
            // an empty string.
            item.html = obj.optJSONObject("content") != null ? obj.optJSONObject("content").optString("html") : obj.optString("html");
            items.add(item);
        }
        // There is no sorting, since ServiceListItems has no date, so rows follow the array order;
        // the -1 ids are unused because getView makes each row.
        mListView.setAdapter(new ArrayAdapter<ServiceListItems>(getActivity(), -1, -1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row comes from createRow, so a recycled convertView is always a
                // CustomTextView.
                CustomTextView row = convertView != null ? (CustomTextView) convertView : MrCapNewsListItems.createRow(getContext(), jsonHelper.getContent());
                row.setText(getItem(position).getTitle());
                return row;
            }
        });
        setScreenShotReady();
    }

    AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            ServiceListItems item = (ServiceListItems) parent.getAdapter().getItem(position);
            GenericContentFragment f = new GenericContentFragment();
            String html = item.getHtml();

            // Example: title Hours, image u and body <p>x</p> become <h1>Hours</h1><img
            // src="u"/><p>x</p>.
            html = "<h1>" + item.getTitle() + "</h1><img src=\"" + item.getImageURL() + "\"/>" + html;
            Bundle args = new Bundle();
            args.putString("html", html);
            args.putString("title", item.getTitle());
            f.setArguments(args);
            // Uses a fixed back stack tag, not one derived from this fragment's tag.
            switchFragmentInContainer(f, "serviceStuff", true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Main Design Helper
        this.jsonHelper = super.getLayoutHelper();
    }


}
