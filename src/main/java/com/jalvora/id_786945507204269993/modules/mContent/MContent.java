package com.jalvora.id_786945507204269993.modules.mContent;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.modules.ContentBase;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content module: shows the html of the module's "content" entries in a WebView. The type of every
 * linked module is taken from its stored module file, or else asked from the API, so taps on
 * sptevent://module.event?id=N links can navigate.
 */
public class MContent extends ContentBase {

    private ArrayList<String> extractsptEvents() {
        Pattern pattern = Pattern.compile("sptevent://module.event\\?id=?([0-9]+)");
        Matcher matcher = pattern.matcher(html);
        ArrayList<String> arrayListModIds = new ArrayList<>();
        while (matcher.find()) {
            arrayListModIds.add(matcher.group(1));
        }

        return arrayListModIds;
    }

    /**
     * The html of every entry of "content" (or, without that key, of the first array in classes),
     * in order.
     */
    private String getContentHTML(JSONObject moduleClasses) throws JSONException {
        JSONArray entries = moduleClasses.optJSONArray("content");
        Iterator<String> keys = moduleClasses.keys();
        while (entries == null && keys.hasNext()) {
            entries = moduleClasses.optJSONArray(keys.next());
        }
        StringBuilder content = new StringBuilder();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            content.append(entries.getJSONObject(i).optString("html"));
        }
        return content.toString();
    }

    /**
     * Types of stored modules are known at once; the others are asked from the API (code 3345),
     * whose answer is stored as their module file.
     */
    private void lookUpLinkedModules() {
        ArrayList<Rest.Builder> restBuilders = new ArrayList<>();
        for (String modId : extractsptEvents()) {
            APSModuleClasses linked = ModuleHandler.getModule(getActivity(), modId, getAppId());
            if (linked != null) {
                idContentHM.put(modId, linked.getModuleTypeID());
            } else if (!idContentHM.containsKey(modId)) {
                String url = getString(R.string.api_url) + getString(R.string.api_modules_url) + "/" + modId + "?" + getString(R.string.api_android_request);
                restBuilders.add(new Rest.Builder(getActivity(), url, getAppId()).saveData(modId));
            }
        }
        if (restBuilders.size() > 0) {
            restRequest(restBuilders, getTag(), 3345);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        designHelper = super.getLayoutHelper();

        // With a retained instance the container outlives its view; it is reused and detached from
        // its old parent.
        if (flContainer == null) {
            createFrameLayoutContainer();
            flContainer.setForegroundGravity(Gravity.CENTER);
            createWebview();
            flContainer.addView(mWebview);
        } else {
            ViewGroup parent = (ViewGroup) flContainer.getParent();
            if (parent != null) {
                parent.removeView(flContainer);
            }
        }

        if (getRetainInstance() && mCustomView != null) {
            hideSystemUI();
            hideActionBar();
        }

        // Needs mWebview, which is created above.
        super.onPrepareView(null);

        // Draws the stored module through onRedrawView.
        super.onCreateView(inflater, container, savedInstanceState);

        return flContainer;
    }

    /**
     * Runs on open, again with the cached module and after its download, so it rebuilds the page
     * each time. Without data it keeps the page as it is.
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        if (moduleData == null || mWebview == null) {
            return;
        }
        designHelper = getLayoutHelper();
        try {
            html = getContentHTML(moduleData.getModuleClasses());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lookUpLinkedModules();
        loadWebview();
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        if (requestCode == 3345) {
            for (Response response : responses) {
                // Non-200 or unparsable responses are skipped, leaving that id without a type.
                if (response.getResponseCode() == 200) {
                    try {
                        JSONObject jsonObjectModule = new JSONObject(response.getBody());
                        idContentHM.put(jsonObjectModule.getString("id"), jsonObjectModule.getString("mod_type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebview != null) mWebview.saveState(outState);
    }

    private void loadWebview() {
        String css;

        // Custom CSS replaces the generated rules entirely; only the font face is kept.
        if (designHelper.getCss() != null) css = getFontFace() + designHelper.getCss();
        else css = getCSS(designHelper.getContent().getColors(), designHelper.getContent().getFonts());
        mWebview.setVisibility(View.VISIBLE);
        flContainer.setBackgroundColor(Color.TRANSPARENT);
        mWebview.loadDataWithBaseURL("file:///android_asset/", getfullHTML(css, html), "text/html", "UTF-8", "");
    }
}
