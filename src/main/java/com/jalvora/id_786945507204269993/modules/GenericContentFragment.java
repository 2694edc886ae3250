/*
 * Fragment that shows the HTML passed in its "html" argument, styled by the design helper or
 * custom CSS. In onCreate it finds every sptevent module link in that HTML and requests each
 * linked module, and the callback fills idContentHM with id to type so link taps can be routed.
 * onCreateView builds the container and WebView once and reuses them later, and each onResume
 * reloads the page.
 */
package com.jalvora.id_786945507204269993.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericContentFragment extends ContentBase {


    /**
     * Set after the module callback, whatever the response codes; nothing shown here reads it.
     */
    boolean additionalFilesDone = false;

    private ArrayList<String> extractsptEvents() {
        Pattern pattern = Pattern.compile("sptevent://module.event\\?id=?([0-9]+)");
        Matcher matcher = pattern.matcher(html);
        ArrayList<String> arrayListModIds = new ArrayList<>();
        while (matcher.find()) {
            arrayListModIds.add(matcher.group(1));
        }

        return arrayListModIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores a saved WebView only when one already exists.
        if (mWebview != null && savedInstanceState != null) mWebview.restoreState(savedInstanceState);

        html = getArguments().getString("html");

        ArrayList<String> moduleLinkIDs = extractsptEvents();
        if (moduleLinkIDs.size() > 0) {
            ArrayList<Rest.Builder> restBuilders = new ArrayList<>();
            for (int i = 0; i < moduleLinkIDs.size(); i++) {
                // One request per linked id, each tagged with that id, all sent together under
                // request code 3345 for onRestRequestCallback.
                String url = getString(R.string.api_url) + getString(R.string.api_modules_url) + "/" + moduleLinkIDs.get(i) + "?" + getString(R.string.api_android_request);
                Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId())
                        .saveData(moduleLinkIDs.get(i));
                restBuilders.add(restBuilder);
            }
            restRequest(restBuilders, getTag(), 3345);
        }
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivityApplication) getActivity()).onTopBarTitleChanged(getArguments().getString("title"));

        designHelper = super.getLayoutHelper();

        // The container and WebView are built only once; later calls detach the old container from
        // its previous parent so it can be returned again.
        if (flContainer == null) {

            createFrameLayoutContainer();

            flContainer.setForegroundGravity(Gravity.CENTER);

            /* build webview */
            createWebview();

            // add webview to flContainer
            flContainer.addView(mWebview);

        } else {

            ViewGroup parent = (ViewGroup) flContainer.getParent();
            if (parent != null) {
                parent.removeView(flContainer);
            }

        }

        // A retained fragment recreated during fullscreen hides the bars again for the video still
        // in mCustomView.
        if (getRetainInstance() && mCustomView != null) {
            hideSystemUI();
            hideActionBar();
        }

        // Runs after createWebview so ContentBase can attach the WebViewClient to an existing
        // WebView.
        super.onPrepareView(null);

        super.onCreateView(inflater, container, savedInstanceState);

        return flContainer;

    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        if (requestCode == 3345) {
            for (Response response : responses) {
                // Only 200 responses are parsed; a body missing "id" or "mod_type" is logged and
                // skipped.
                if (response.getResponseCode() == 200) {
                    JSONObject jsonObjectModule;
                    try {
                        jsonObjectModule = new JSONObject(response.getBody());
                        idContentHM.put(jsonObjectModule.getString("id"), jsonObjectModule.getString("mod_type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        additionalFilesDone = true;
    }


    @Override
    public void onResume() {
        // The page is rebuilt and reloaded on every resume, before ContentBase resets didAnim.
        loadWebview();
        mWebview.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebview != null) mWebview.saveState(outState);
    }

    private void loadWebview() {

        String css;

        // A custom stylesheet from the design replaces the generated one entirely, with only the
        // font faces kept.
        if (designHelper.getCss() != null) css = getFontFace() + designHelper.getCss();
        else css = getCSS(designHelper.getContent().getColors(), designHelper.getContent().getFonts());
        String htmlfull = getfullHTML(css, html);
        mWebview.setVisibility(View.VISIBLE);
        flContainer.setBackgroundColor(Color.TRANSPARENT);
        mWebview.loadDataWithBaseURL("file:///android_asset/", htmlfull, "text/html", "UTF-8", "");
    }
}
