/*
 * Shows one web page in a WebView that the fragment builds once and keeps across configuration
 * changes, with a progress wheel in the top-bar colour until the first page finishes. onCreate
 * reads the page address from the "url" argument, and each onCreateView loads it. A WebViewClient
 * routes every navigation: checkUrl turns the URL's scheme into a code, interceptEvent hands mail,
 * phone, SMS, "external:" and non-http links to other apps as intents, and links starting with
 * "http" follow NAVIGATION_MODE. firstLoad, didAnim and handler are shared by the client,
 * checkFirstLoad and onResume, which resets both flags so the fade and the first-load window run
 * again.
 */
package com.jalvora.id_786945507204269993.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.graphics.LoadingView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenericWebFragment extends MainFragment {
    /**
     * Decides what shouldOverrideUrlLoading does with links that interceptEvent leaves alone; SAME
     * loads them in this same WebView.
     */
    private final static NavigationMode NAVIGATION_MODE = NavigationMode.SAME;
    /**
     * Set from the fragment arguments in onCreate and loaded again on every onCreateView.
     */
    private String baseURL = "";
    private WebView mWebview;
    FrameLayout flContainer;
    /**
     * True from creation or onResume until runnableTimeCheck runs, 300 ms after checkFirstLoad
     * starts a window; while true, checkFirstLoad loads a URL in place instead of reporting it as
     * a user navigation.
     */
    private boolean firstLoad = true;
    ProgressWheel progressBarLoader;
    /**
     * Limits the wheel fade and WebView reveal in onPageFinished to the first finished page after
     * each onResume.
     */
    private boolean didAnim = false;
    /**
     * Posted by checkFirstLoad to close the first-load window.
     */
    private Runnable runnableTimeCheck = new Runnable() {
        @Override
        public void run() {
            firstLoad = false;
        }
    };
    Handler handler;
    WebViewClient webViewClient = new WebViewClient() {
        // Returns true when the URL went to another app, or failed there and showed a toast;
        // returns false only for code 0, so the caller loads the page itself. Example: "tel:555"
        // gives 787878, opens the dialer and returns true.
        private boolean interceptEvent(String url) {
            boolean didHandleEvent = true;
            int evaluatedURL = checkUrl(url);
            switch (evaluatedURL) {
                case 191919://intent:// and other non-http schemes
                    if (url.startsWith("intent://")) {
                        url = url.replace("intent://", "http://");
                    }
                    try {
                        Uri uri = Uri.parse(url);
                        Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(browser);
                    } catch (ActivityNotFoundException e) {
                        Log.e("WEBMODULE", "Activity Not Found");
                        e.printStackTrace();
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
                case 676767: //mailto
                    // checkUrl has already checked the "mailto:" prefix, so MailTo.parse gets a
                    // mailto URL.
                    MailTo mt = MailTo.parse(url);
                    intentMail(mt);
                    break;
                case 787878: //tel
                    Intent itTEL = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(itTEL);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 898989://sms
                    intentSMS(url);
                    break;
                case 565656://external
                    Intent inExternal = new Intent(Intent.ACTION_VIEW);
                    inExternal.setData(Uri.parse(url.replace("external://", "")));
                    try {
                        startActivity(inExternal);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    didHandleEvent = false;
                    break;
            }
            return didHandleEvent;
        }

        private void intentSMS(String url) {
            // Expects "smsto:<number>/<body>", where the number ends at the first slash and the
            // body takes the rest. "smsto:5551234/Hi" gives phone "5551234" and message "Hi";
            // without a slash the body stays empty.
            Pattern p = Pattern.compile("smsto:([^/]*)/?(.*)");
            Matcher m = p.matcher(url);
            String phone = "", message = "";


            // The pattern always matches a URL that starts with "smsto:", and since (.*) runs to
            // the end of the line, a single-line URL gives one match.
            while (m.find()) {
                phone = m.group(1);
                message = m.group(2);
            }
            Uri uri = Uri.parse("sms:" + phone);
            Intent intSMS = new Intent(Intent.ACTION_VIEW, uri);
            // "sms_body" is the extra that SMS apps read to fill in the message text.
            intSMS.putExtra("sms_body", message);
            try {
                startActivity(intSMS);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
            }
        }

        // EXTRA_EMAIL takes a String array even for one recipient, and the "message/rfc822" type
        // limits the chooser to apps that send mail.
        private void intentMail(MailTo mt) {
            Intent email = new Intent(android.content.Intent.ACTION_SEND);
            /* Fill it with Data */
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
            email.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, "Choose an Email client :"));
        }

        private int checkUrl(String url) {
            int returnValue;
            if (url.startsWith("mailto:")) {
                returnValue = 676767;
            } else if (url.startsWith("tel:")) {
                returnValue = 787878;
            } else if (url.startsWith("smsto:")) {
                returnValue = 898989;
            } else if (url.toLowerCase().startsWith("external:")) {
                returnValue = 565656;
            } else if (url.toLowerCase().startsWith("intent://")) {
                returnValue = 191919;
            } else if (url.toLowerCase().startsWith("http")) {
                returnValue = 0;
            } else {
                returnValue = 191919;
            }
            return returnValue;
        }

        // Runs for every finished page, but the fade runs only while didAnim is false. The wheel's
        // alpha is set to 1 first so the 200 ms fade starts fully opaque. setScreenShotReady tells
        // the host activity on every finished page.
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!didAnim) {
                ViewPropertyAnimator viewPropertyAnimatorProgressBar = progressBarLoader.animate();
                viewPropertyAnimatorProgressBar.setDuration(200);
                progressBarLoader.setAlpha(1);
                viewPropertyAnimatorProgressBar.alpha(0).setListener(null).start();
                progressBarLoader.setVisibility(View.GONE);
                mWebview.setAlpha(1);
                mWebview.setVisibility(View.VISIBLE);
                didAnim = true;
            }
            super.onPageFinished(view, url);
            setScreenShotReady();
        }

        // Returns true, so the WebView does not load the URL itself, when interceptEvent handled
        // it and in the DISABLED and NEW modes; in SAME mode it calls loadUrl and returns false.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean returnVal = true;
            boolean didInterceptEvent = interceptEvent(url);
            if (!didInterceptEvent) {
                switch (NAVIGATION_MODE) {
                    case SAME:
                        view.loadUrl(url);
                        returnVal = false;
                        break;
                    case DISABLED:
                        checkFirstLoad(url);

                        break;
                    case NEW://new view
                        if (checkFirstLoad(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                        break;
                }
            }
            return returnVal;
        }

    };

    /**
     * Three cases. While firstLoad is true it makes a new Handler, posts runnableTimeCheck for 300
     * ms, loads the URL and returns false. After the window has closed with a handler present, it
     * removes any pending runnable and returns true, marking a user navigation. With firstLoad
     * false and no handler it returns false. Example: the call from onCreateView at 0 ms opens the
     * window; a call at 500 ms returns true.
     */
    private boolean checkFirstLoad(String url) {
        boolean returnVal = false;
        if (handler != null && !firstLoad) {
            handler.removeCallbacks(runnableTimeCheck);
            returnVal = true;
        } else if (firstLoad) {
            handler = new Handler();
            handler.postDelayed(runnableTimeCheck, 300);
            mWebview.loadUrl(url);
        }
        return returnVal;
    }

    @Override
    public boolean onBackPressed() {
        boolean returnValue = true;
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            returnValue = super.onBackPressed();
        }
        return returnValue;

    }

    /**
     * Filled in onCreateView; it supplies the top-bar background colour for the progress wheel.
     */
    private JsonHelper.DesignHelper designHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments that carry a "url" string; without an arguments bundle, getArguments()
        // returns null and this line throws.
        baseURL = getArguments().getString("url");

    }

    /**
     * Called with module data to redraw the view.
     *
     * @param moduleData ModuleClasses with moduleData JSON
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        //nothing to redraw, the view gets drawn in onCreateView
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        designHelper = getLayoutHelper();
        // Builds the view tree once and keeps it with setRetainInstance. Later calls detach the
        // kept container from its old parent so it can be returned again. The kept views take the
        // application context, so they hold no destroyed Activity.
        if (flContainer == null) {
            setRetainInstance(true);
            flContainer = new FrameLayout(getActivity().getApplicationContext());
            flContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            flContainer.setForegroundGravity(Gravity.CENTER);
            mWebview = new WebView(getActivity().getApplicationContext());
            mWebview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            flContainer.addView(mWebview);
            WebSettings webSettings = mWebview.getSettings();
            // JavaScript, database and DOM storage are switched on so that sites needing script or
            // local storage work inside the WebView.
            webSettings.setJavaScriptEnabled(true);

            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebview.setVisibility(View.INVISIBLE);//we need to hide the webview for the loading of the site

            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, so the design data must hold a valid value such as "#RRGGBB".
            int color = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());
            progressBarLoader = LoadingView.getLoadingView(getActivity().getApplicationContext(), color);
            flContainer.addView(progressBarLoader);

        } else {
            ViewGroup parent = (ViewGroup) flContainer.getParent();
            if (parent != null) {
                parent.removeView(flContainer);
            }
        }
        // Runs on both the first build and a reuse: the client is set again, the WebView hidden,
        // baseURL loaded and a new first-load window opened, so each view creation starts from
        // baseURL.
        mWebview.setWebViewClient(webViewClient);
        mWebview.setVisibility(View.INVISIBLE);//we need to hide the webview for the loading of the site
        mWebview.loadUrl(baseURL);
        checkFirstLoad(baseURL);
        // super handles module lookup, the title and open tracking; it returns null, so
        // flContainer is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        return flContainer;
    }

    @Override
    public void onResume() {
        // Resetting both flags before super lets the next finished page fade in again and lets the
        // next checkFirstLoad call open a new window.
        firstLoad = true;
        didAnim = false;
        super.onResume();
    }

    /**
     * Read by shouldOverrideUrlLoading: SAME loads links here; DISABLED only loads them inside the
     * first-load window; NEW opens them in another app through ACTION_VIEW once the window has
     * closed.
     */
    private enum NavigationMode {
        DISABLED,
        SAME, NEW
    }
}
