/*
 * Base fragment that shows HTML content in a WebView wrapped by flContainer. Subclasses build the
 * container and WebView through createFrameLayoutContainer and createWebview, and onPrepareView
 * then attaches the link-handling client. Links followed inside the page go through
 * shouldOverrideUrlLoading, which classifies each with interceptEvent and then opens another
 * module, hands it to an outside app, or loads the PayPal page in place. Fullscreen video moves
 * the WebView's custom view into frameLayoutVideoTarget and hides the action bar, tabs, tablet
 * pane and system bars; onHideCustomView, onBackPressed and onFocusLost undo this. getCSS and
 * getfullHTML turn the design colours and fonts into the page that subclasses load.
 */
package com.jalvora.id_786945507204269993.modules;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppSwipeTabs;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.SlidingPaneFragment;
import com.jalvora.id_786945507204269993.application.util.APSLinkHandler;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Units;

import java.util.HashMap;
import java.util.Locale;

public class ContentBase extends MainFragment {


    /**
     * Set in onCreateView and again in onPrepareView from getLayoutHelper; createWebview and
     * getfullHTML dereference it, so it must be set before either runs.
     */
    protected JsonHelper.DesignHelper designHelper;
    protected static final ModulesList modulesList = ModulesList.getInstance();
    /**
     * onBackPressed reloads this same string after goBack, so it must hold the subclass's page
     * body, not a full document.
     */
    protected String html = ""; //loaded at onCreate by subclasses

    /**
     * Reset to false in each onResume and set true by the first finished page, so the KitKat
     * tablet pane invalidation in onPageFinished runs once per resume.
     */
    protected boolean didAnim = false;
    /**
     * Maps a linked module id to its module type; shouldOverrideUrlLoading looks ids up here, and
     * an id not yet added yields a null type.
     */
    protected HashMap<String, String> idContentHM = new HashMap<>();

    /**
     * Views
     */
    protected FrameLayout flContainer; // wrapper view of the webview
    /**
     * Built by createWebview; stays INVISIBLE until a subclass makes it visible when loading
     * content.
     */
    protected WebView mWebview;

    /**
     * fullscreen videos support
     */
    protected View mCustomView;
    protected MyChromeClient mChromeClient;
    /**
     * Stored on entering fullscreen and told in onHideCustomView that the custom view has gone.
     */
    protected WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Created once in onCreate and attached to flContainer only while a video is fullscreen.
     */
    protected FrameLayout frameLayoutVideoTarget;

    /**
     * Read by onPageFinished to find the navigation pane; it is only used when it is a
     * MainActivityApplication.
     */
    private Context context;

    /**
     * Needed inside the anonymous WebViewClient, where this would mean the client; it is passed to
     * APSLinkHandler as the fragment that navigates.
     */
    private MainFragment self;

    /**
     * Logs page console output and moves the WebView's fullscreen view in and out of
     * frameLayoutVideoTarget.
     */
    private class MyChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("CONTENTBASEFRAGMENT", "CONSOLE: " + consoleMessage.message());

            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onHideCustomView() { // exiting fullscreen

            // Also called directly by onBackPressed; the guard makes the call do nothing when no
            // video is fullscreen or the fragment is detached.
            if (mCustomView == null || getActivity() == null)
                return;

            showActionBar();
            showSystemUI();

            // The custom view is taken out of the target before the target leaves flContainer, so
            // both are free of parents for the next onShowCustomView.
            mCustomView.setVisibility(View.GONE);
            frameLayoutVideoTarget.removeView(mCustomView); // remove custom view from frameLayout target
            mCustomView = null;
            frameLayoutVideoTarget.setVisibility(View.GONE);
            // onShowCustomView adds the target to flContainer again, and adding a view that still
            // has a parent throws IllegalStateException.
            flContainer.removeView(frameLayoutVideoTarget);
            // The WebView is told the view is gone only after the layout has been restored, and
            // the WebView is shown again last.
            mCustomViewCallback.onCustomViewHidden();
            mWebview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) { // entering fullscreen

            hideActionBar();
            // On tablets the navigation pane is hidden as well; showSystemUI makes it visible
            // again on exit.
            SlidingPaneFragment mSlidingMenu = (SlidingPaneFragment) getActivity().getFragmentManager().findFragmentById(R.id.navigation_pane);
            if (mSlidingMenu != null && getResources().getBoolean(R.bool.is_tablet) && mSlidingMenu.getView() != null) {
                mSlidingMenu.getView().setVisibility(View.GONE);
            }

            mCustomViewCallback = callback;
            // The custom view goes into the target first, then the target into flContainer, above
            // the WebView that is hidden next.
            frameLayoutVideoTarget.addView(view);  // put custom view into frameLayout target
            flContainer.addView(frameLayoutVideoTarget);  // put frameLayout target into flContainer
            mCustomView = view;
            mWebview.setVisibility(View.GONE);
            frameLayoutVideoTarget.setVisibility(View.VISIBLE);
            // bringToFront keeps the video above any other child of flContainer.
            frameLayoutVideoTarget.bringToFront();
            hideSystemUI();
            mCustomView.requestFocus();
        }
    }

    /**
     * Attached in onPrepareView; before that, links open with the WebView's default handling
     * instead of the routing below.
     */
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // getResources and the screenshot call below need the fragment attached; a page
            // finishing after detach is ignored.
            if (isAdded()) {

                if (!didAnim) {
                    // Only on KitKat tablets is the navigation pane redrawn, once per resume
                    // because of didAnim.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        SlidingPaneFragment mSlidingMenu = null;
                        if (context != null && context instanceof MainActivityApplication) {
                            mSlidingMenu = (SlidingPaneFragment) ((MainActivityApplication) context).getFragmentManager().findFragmentById(R.id.navigation_pane);
                        }
                        if (mSlidingMenu != null && getResources().getBoolean(R.bool.is_tablet) && mSlidingMenu.getView() != null) {
                            mSlidingMenu.getView().invalidate();
                        }
                    }

                    didAnim = true;
                }

                // Runs after every finished page, not only the first.
                ContentBase.this.setScreenShotReady();

                // Clearing history when the base page finishes means canGoBack in onBackPressed
                // only counts pages opened after it.
                if (url.equals("file:///android_asset/")) {
                    Log.d("CONTENTBASEFRAGMENT", "clearing history");
                    mWebview.clearHistory(); //clear the history when the base page has been loaded
                }
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // interceptEvent returns -1 for an empty URL or the asset base URL; no case matches,
            // and since true is still returned, nothing is loaded.
            switch (interceptEvent(url)) {
                case 454545:
                    String modId = url.substring(url.lastIndexOf("=") + 1, url.length());
                    String type = idContentHM.get(modId);
                    APSLinkHandler.navigationHappened(self, modId, type, getAppId());
                    break;

                case 565656:
                    if (url.startsWith("external://")) {
                        url = url.replace("external://", "");
                        if (!url.startsWith("http://"))
                            url = "http://" + url;

                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // With no app able to view the URL, a toast shows the intent_fail text with
                    // the URL filled in.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    }
                    break;

                case 676767:
                    // mailto links are parsed into address, subject and body and handed to
                    // intentMail.
                    MailTo mailTo = MailTo.parse(url);
                    intentMail(mailTo);
                    break;
                case 787878:
                    // ACTION_DIAL only opens the dialer with the number filled in; the call itself
                    // is not placed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 898989:
                    if (url.startsWith("intent://")) {
                        url = url.replace("intent://", "http://");
                    }
                    try {
                        Uri uri = Uri.parse(url);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("CONTENTBASEFRAGMENT", "Activity Not Found");
                        e.printStackTrace();
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;

                case 989898:
                    Log.d("CONTENTBASEFRAGMENT", "loading paypal");
                    // The only case that navigates inside the WebView itself.
                    mWebview.loadUrl(url);
                    break;
            }

            // Returning true for every URL keeps the WebView from loading anything itself; only
            // the explicit loadUrl above changes the page.
            return true;

        }
    };

    /**
     * Called by subclasses before createWebview; the container fills its parent.
     */
    protected void createFrameLayoutContainer() {
        // The application context, as for the WebView: the retained container holds no Activity.
        flContainer = new FrameLayout(getActivity().getApplicationContext());
        ViewGroup.LayoutParams layoutParamsContainer = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        flContainer.setLayoutParams(layoutParamsContainer);
    }

    /**
     * Needs designHelper already set for the background colour; the WebView starts INVISIBLE and
     * has no WebViewClient until onPrepareView.
     */
    protected void createWebview() {
        mWebview = new WebView(getActivity().getApplicationContext());
        mWebview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mChromeClient = new MyChromeClient();
        mWebview.setWebChromeClient(mChromeClient);
        // KitKat tablets render the WebView in software; every other device uses a hardware layer.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && getResources().getBoolean(R.bool.is_tablet)) {
            mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        }
        // Color.parseColor throws IllegalArgumentException if the design's foreground string is
        // not a valid colour.
        mWebview.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
        mWebview.setVisibility(View.INVISIBLE);

        WebSettings webSettings = mWebview.getSettings();
        // Page scripts, DOM storage and the database API are enabled, so the content may rely on
        // them.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        mWebview.setVisibility(View.INVISIBLE);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when expired and goes to the network
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /**
     * Builds one stylesheet from the design colours and font names and sizes; "%%" in the format
     * strings becomes a literal percent sign.
     */
    protected String getCSS(JsonHelper.Colors contentDesign, JsonHelper.Fonts contentFonts) {
        String fontFace = getString(R.string.font_css);
        String body = String.format(Locale.getDefault(), "" +
                        "#content-wrapper {display:-webkit-box; display: inline-block; -webkit-box-orient:vertical; flex-direction:column; -webkit-box-sizing:border-box; box-sizing:border-box; max-width:100%%; padding:4%%;} " +
                        "body { width:100%%; margin:0; background: %s; color:%s; font-size:%dpx; font-family:%s; } " +
                        "ul { padding-left:20px; }",
                contentDesign.getForeground(),
                contentDesign.getText(),
                contentFonts.getText().getSize(),
                contentFonts.getText().getName());

        String header = String.format(Locale.getDefault(), "h1, h2, h3 { font-family:%s; font-size:%dpx; font-weight:normal; color:%s; margin-top:10px; margin-bottom:0; }",
                contentFonts.getTitle().getName(),
                contentFonts.getTitle().getSize(),
                contentDesign.getTitle());

        String subheader = String.format(Locale.getDefault(), "h4 { font-family:%s; font-size:%dpx; font-weight:normal; color:%s; margin-top:10px; margin-bottom:0; }",
                contentFonts.getSubtitle().getName(),
                contentFonts.getSubtitle().getSize(),
                contentDesign.getSubtitle());

        String text = String.format(Locale.getDefault(), "p { font-family:%s; font-size:%dpx; color:%s; margin-top:10px; margin-bottom:0; word-wrap:break-word;}",
                contentFonts.getText().getName(),
                contentFonts.getText().getSize(),
                contentDesign.getText());

        // Links take the body text colour, so they are not set apart by colour.
        String link = String.format("a { color:%s; }",
                contentDesign.getText());

        // The button size is used twice, so line-height equals font-size.
        String button = String.format(Locale.getDefault(), "button { font-family:%s; font-size:%dpx; line-height:%dpx; color:%s; background:%s; width:100%%; padding:20px; }",
                contentFonts.getButton().getName(),
                contentFonts.getButton().getSize(),
                contentFonts.getButton().getSize(),
                contentDesign.getButtonText(),
                contentDesign.getButtonBackground());

        // The screen width in dp is scaled by 0.69 on tablets or 0.92 on phones, and *= truncates
        // back to int; a 400dp phone gives 368, and 368 / 1.618 rounds to a height of 227.
        int videoWidth = Units.pxToDp(getActivity(), Units.getScreenSize(getActivity()).getX());
        if (getResources().getBoolean(R.bool.is_tablet))
            videoWidth *= 0.69;
        else
            videoWidth *= 0.92;
        int videoHeight = (int) Math.round((((float) videoWidth / 1.618)));

        String video = String.format(Locale.getDefault(), " .edt-video-item iframe { width:%dpx; height:%dpx}", videoWidth, videoHeight);

        String img = "img { width:100%; margin-top:10px; margin-bottom:10px; }";
        String map = "img.map { width:100%; }";

        // The pieces are joined with no separator; each ends in a closing brace, so the rules stay
        // separate.
        return fontFace + body + header + subheader + text + link + button + img + video + map;

    }

    /**
     * Subclasses prepend this to a custom stylesheet so the fonts are still declared when getCSS
     * is not used.
     */
    protected String getFontFace() {

        return getString(R.string.font_css);

    }


    /**
     * Wraps css and content in a full document with a viewport that forbids zoom beyond 1; content
     * sits inside the content-wrapper div, which getCSS styles.
     */
    protected String getfullHTML(String css, String content) {
        String foreground = designHelper.getContent().getColors().getForeground();
        // Only an exact "#ffffff" in any letter case is swapped for "#fefefe"; "#fff" or other
        // forms pass through unchanged.
        if(foreground.toLowerCase().equals("#ffffff")) {
            foreground = "#fefefe";
        }

        return String.format("<!DOCTYPE html>"
                        + "<html style=\"\";>"
                        + "<head>"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">"
                        + "<meta name=\"mobile-web-app-capable\" content=\"yes\" />"
                        + "<style>" + "%s" + "</style>"
                        + "</head>"
                        + "<body style=\"\"><div id=\"content-wrapper\" style=\"background-color:%s;\">" + "%s" + "</div></body>"
                        + "</html>",
                css, foreground,
                content);
    }

    /**
     * Assumes the activity is an AppCompatActivity; the tab layout is hidden too when the activity
     * uses swipe tabs.
     */
    protected void hideActionBar() {
        //hide the ActionBar when the user views the video on Fullscreen
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }

            if (isSwipeTabs()) {

                ((MainViewAppSwipeTabs) getActivity()).hideTabLayout();
            }
        }
    }

    /**
     * The window flags hide the status bar and keep the screen on; on API 16 and up the system UI
     * flags also hide the navigation bar.
     */
    protected void hideSystemUI() {
        if (getActivity() != null) {
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getActivity().getWindow().setAttributes(attrs);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Hide the nav bar and status bar
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * EXTRA_EMAIL needs an array, so the single address is wrapped; the chooser lets the user pick
     * a mail app.
     */
    protected void intentMail(MailTo mailTo) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        email.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        email.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client:"));
    }

    protected int interceptEvent(String url) {
        if (!url.isEmpty() && !url.equals("file:///android_asset/")) {
            if (url.startsWith("sptevent://")) { // Internal links
                return 454545;
            } else if (url.startsWith("https://www.paypal.com/cgi-bin/")) { // Paypal
                return 989898;
            } else if (url.startsWith("http://") ||
                    url.startsWith("https://") ||
                    url.startsWith("external://")) { // External links (http, https, external)
                return 565656;
            } else if (url.startsWith("mailto:")) { // Mail
                return 676767;
            } else if (url.startsWith("tel:")) {
                return 787878;// call number
            } else {
                return 898989;  // (ftp and other schemes)
            }
        }

        return -1;
    }

    /**
     * Leaving fullscreen takes priority and consumes the press; otherwise the WebView goes back
     * only when it has history and is not on a data or blank page.
     */
    @Override
    public boolean onBackPressed() {

        if (mCustomView != null) {
            mChromeClient.onHideCustomView();
            return true;
        }

        if (mWebview != null && mWebview.getUrl()!=null && !mWebview.getUrl().equals("data:text/html;charset=utf-8;base64,") && !mWebview.getUrl().equals("about:blank") && mWebview.canGoBack()) {
            mWebview.goBack();
            // Right after goBack, the base html is reloaded with the asset base URL, and its
            // finished load clears history in onPageFinished.
            mWebview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * frameLayoutVideoTarget is made once per fragment instance, so with instance retention it
     * outlives configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        self = this;
        frameLayoutVideoTarget = new FrameLayout(getActivity().getApplicationContext());
        frameLayoutVideoTarget.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Once retention is switched on it stays on, so later calls after rotation find flContainer
     * already built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        designHelper = super.getLayoutHelper();
        // A retained fragment gets a new Activity after a configuration change.
        context = getActivity();

        if (flContainer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //retain instance on first creation of the container or before Lollipop
            this.setRetainInstance(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Destroying the WebView here, and not in onDestroyView, keeps it alive across view recreation
     * for a retained fragment.
     */
    @Override
    public void onDestroy() {
        if (mWebview != null) {
            mWebview.destroy();
        }
        super.onDestroy();
    }

    /**
     * Restores bars and pane but leaves mCustomView set, so onResume refocuses the video while
     * bars stay visible.
     */
    @Override
    public void onFocusLost() {
        if (mWebview != null) {
            mWebview.onPause();
        }

        showActionBar();
        showSystemUI();
    }

    @Override
    public void onPause() {
        if (mWebview != null) mWebview.onPause();
        super.onPause();
    }

    /**
     * mWebview must already exist, so subclasses call this after createWebview; from here on links
     * go through webViewClient.
     */
    @Override
    protected void onPrepareView(APSModuleClasses data) {
        super.onPrepareView(data);
        designHelper = getLayoutHelper();
        mWebview.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

        mWebview.setBackgroundResource(0);
        mWebview.setWebViewClient(webViewClient);

    }

    /**
     * didAnim is cleared so the next finished page redoes the KitKat tablet pane invalidation.
     */
    @Override
    public void onResume() {
        super.onResume();
        didAnim = false;

        if(mWebview != null)
            mWebview.onResume();

        if (mCustomView != null)
            mCustomView.requestFocus();
    }

    /**
     * Mirrors hideActionBar, showing the action bar and, for swipe tabs, the tab layout.
     */
    protected void showActionBar() {
        //show the ActionBar again when a video gets out of Fullscreen
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }

            if (isSwipeTabs()) {
                ((MainViewAppSwipeTabs) getActivity()).showTabLayout();
            }
        }
    }

    /**
     * Clears both window flags set by hideSystemUI, resets system UI visibility on API 14 and up,
     * and shows the tablet navigation pane again.
     */
    protected void showSystemUI() {
        if (getActivity() != null) {
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getActivity().getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }

            SlidingPaneFragment mSlidingMenu = (SlidingPaneFragment) getActivity().getFragmentManager().findFragmentById(R.id.navigation_pane);
            if (mSlidingMenu != null && getResources().getBoolean(R.bool.is_tablet) && mSlidingMenu.getView() != null) {
                mSlidingMenu.getView().setVisibility(View.VISIBLE);
            }
        }
    }


}
