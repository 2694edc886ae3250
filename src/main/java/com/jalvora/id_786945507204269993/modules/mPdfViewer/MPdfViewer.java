package com.jalvora.id_786945507204269993.modules.mPdfViewer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.graphics.LoadingView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the module's PDF through the embedded Google Docs viewer.
 */

public class MPdfViewer extends MainFragment {

    ProgressWheel progressBarLoading;

    //Params
    private JsonHelper.DesignHelper designHelper;
    private FrameLayout flContainer;
    private WebView mWebview;

    /**
     * Loads the first entry of the "pdf" array. A missing "pdf" key or an empty array throws
     * JSONException, so nothing is loaded and onRedrawView hides the spinner.
     */
    private void initializePDFViewer(JSONObject entryClass) throws JSONException {
        String fileUrl = entryClass.getJSONArray("pdf").getJSONObject(0).getString("url");
        String fullUrl = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(fileUrl);
        mWebview.loadUrl(fullUrl);

        // This is signalled as soon as loading starts, not when onPageFinished runs.
        setScreenShotReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        designHelper = super.getLayoutHelper();

        // The view tree is built only once. Later calls reuse the same container, WebView and
        // spinner.
        if (flContainer == null) {
            //create new view if it is not initialized
            flContainer = new FrameLayout(getActivity());
            ViewGroup.LayoutParams layoutParamsContainer = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            flContainer.setLayoutParams(layoutParamsContainer);
            flContainer.setForegroundGravity(Gravity.CENTER);

            mWebview = new WebView(getActivity());
            LinearLayout.LayoutParams layoutParamsWebView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebview.setLayoutParams(layoutParamsWebView);
            flContainer.addView(mWebview);
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.setWebViewClient(new WebViewCallback());

            // Color.parseColor throws IllegalArgumentException if the top bar colour string cannot
            // be parsed.
            progressBarLoading = LoadingView.getLoadingView(getActivity(),Color.parseColor(designHelper.getContent().getColors().getTopbarBackground()));

            // The spinner is added after the WebView so the FrameLayout draws it on top.
            flContainer.addView(progressBarLoading);
        } else {
            //remove parent view in a case that the fragment is resumed, and the view is already inflated
            ViewGroup parent = (ViewGroup) flContainer.getParent();
            // A view can have only one parent. Returning a container that is still attached would
            // fail when the new parent adds it.
            if (parent != null) {
                parent.removeView(flContainer);
            }
        }

        // Every onCreateView returns to the loading state. Only onPageFinished makes the WebView
        // visible again.
        mWebview.setVisibility(View.INVISIBLE);
        progressBarLoading.setVisibility(View.VISIBLE);

        super.onCreateView(inflater, container, savedInstanceState);
        return flContainer;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        if (moduleData != null) {
            designHelper = super.getLayoutHelper();

            try {
                initializePDFViewer(moduleData.getModuleClasses());
            } catch (JSONException e) {
                e.printStackTrace();
                // Nothing to load: the spinner goes, as onPageFinished would take it.
                mWebview.setVisibility(View.VISIBLE);
                progressBarLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class WebViewCallback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //let the WebView load the url itself
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mWebview.setVisibility(View.VISIBLE);
            progressBarLoading.setVisibility(View.INVISIBLE);

            super.onPageFinished(view, url);
        }
    }

}
