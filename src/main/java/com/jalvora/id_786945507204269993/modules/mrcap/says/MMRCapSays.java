/*
 * Sets up a retained list screen whose taps open an item's title, image and HTML in a
 * GenericContentFragment, and whose back press returns to the base entry of the back stack.
 * onCreate must run before onCreateView, because the list background color comes from the
 * designHelper stored there. onRedrawView has an empty body and this class sets no adapter.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.says;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;

public class MMRCapSays extends MainFragment {

    LinearLayout ll;
    ListView mListView;
    /**
     * Filled in onCreate, which the fragment lifecycle runs before onCreateView reads it.
     */
    JsonHelper.Content designHelper;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps ll when the view is created again, so the else branch can
        // hand back the same layout after detaching it from its previous parent.
        setRetainInstance(true);
        if (ll == null) {
            ll = new LinearLayout(getActivity());
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ll.setOrientation(LinearLayout.VERTICAL);

            mListView = new ListView(getActivity());
            mListView.setDivider(null);
            mListView.setBackgroundColor(Color.parseColor(designHelper.getColors().getBackground()));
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
    }

    AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            // The cast expects an adapter whose items are MMrCapSaysListItems.
            MMrCapSaysListItems item = (MMrCapSaysListItems) parent.getAdapter().getItem(position);
            GenericContentFragment f = new GenericContentFragment();
            String html = item.getHtml();

            html = "<h1>" + item.getTitle() + "</h1><img src=\"" + item.getImageURL() + "\"/>" + html;
            Bundle args = new Bundle();
            args.putString("html", html);
            args.putString("title", item.getTitle());
            f.setArguments(args);
            // Shares the serviceStuff back stack tag with the service program screen.
            switchFragmentInContainer(f, "serviceStuff", true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Main Design Helper
        this.designHelper = super.getLayoutHelper().getContent();
    }

    @Override
    public boolean onBackPressed() {
        // Pops every entry above the one named base; flag 0 leaves base itself on the stack.
        this.getActivity().getFragmentManager().popBackStack("base", 0);
        return true;
    }
}
