package com.jalvora.id_786945507204269993.modules.mWeb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MWeb extends MainFragment {

	/**
	 * Built once in onCreateView and, because the instance is retained, returned again each time
	 * the view is recreated.
	 */
	FrameLayout flContainer;
	private WebView mWebview;
	private String baseURL = "";
	private NavigationMode navigationMode;
	/**
	 * True from onResume until runnableTimeCheck runs 300 ms after checkFirstLoad started a load;
	 * while it is true, links load in the WebView even in DISABLED and NEW modes.
	 */
	private boolean firstLoad = true;
	/**
	 * Makes the switch from loader to page in onPageFinished happen once per resume.
	 */
	private boolean didAnim = false;
	Handler handler;
	private Runnable runnableTimeCheck = new Runnable() {
		@Override
		public void run() {
			firstLoad = false;
		}
	};

	ProgressWheel progressBarLoader;

	/**
	 * Chosen from the "navigation" JSON value; CONTENT acts the same as SAME in
	 * shouldOverrideUrlLoading.
	 */
	private enum NavigationMode {
		DISABLED,
		SAME,
		NEW,
		CONTENT
	}


	/**
	 * Inside the window (firstLoad true) it posts a fresh timer, loads url and returns false.
	 * After the window, with a handler present, it cancels the pending timer and returns true,
	 * which NEW takes to mean a user link. With no handler and firstLoad false it does nothing and
	 * returns false. Each call inside the window posts one more runnable, so the window ends 300
	 * ms after the first of those calls.
	 */
	private boolean checkFirstLoad(String url){
		boolean revalidateOverride = false;
		if(handler != null && !firstLoad) {
			handler.removeCallbacks(runnableTimeCheck);
			revalidateOverride = true;
		} else if(firstLoad) {
			handler = new Handler();
			handler.postDelayed(runnableTimeCheck, 300);
			mWebview.loadUrl(url);
		}
		return revalidateOverride;
	}

	private int checkUrl(String strUrl) {
		int returnVal = 191919;

		if(strUrl.startsWith("mailto:")){
			returnVal = 676767;
		} else if(strUrl.startsWith("tel:")){
			returnVal = 787878;
		} else if(strUrl.startsWith("smsto:")){
			returnVal = 898989;
		}else if(strUrl.toLowerCase().startsWith("external:")){
			returnVal = 565656;
		}else if(!strUrl.toLowerCase().startsWith("intent://") && strUrl.toLowerCase().startsWith("http")){
			returnVal = 0;
		}

		return returnVal;
	}

	/**
	 * Reads only the first entry of the "web" array; a missing array, an empty array or a missing
	 * "url" throws JSONException to onRedrawView. Needs onCreateView to have run first, since it
	 * uses mWebview and progressBarLoader.
	 */
	private void initializeWebModule(JSONObject entryClass) throws JSONException {

		JSONObject jsonWebObj = entryClass.getJSONArray("web").getJSONObject(0);
		baseURL = jsonWebObj.getString("url");

		// With no URL the client is not set and navigationMode stays unset; the blank WebView is
		// simply shown.
		if (TextUtils.isEmpty(baseURL)) {
			mWebview.setVisibility(View.VISIBLE);
			progressBarLoader.setVisibility(View.GONE);
		} else {
			baseURL = baseURL.contains("://") ? baseURL : "http://" + baseURL;

			String navigation = jsonWebObj.has("navigation") ? jsonWebObj.getString("navigation") : "";
			// Must match an enum name, ignoring case. A missing, empty or unknown value means SAME.
			if (!TextUtils.isEmpty(navigation)) {
				try {
					navigationMode = NavigationMode.valueOf(navigation.toUpperCase(Locale.ENGLISH));
				} catch (IllegalArgumentException e) {
					navigationMode = NavigationMode.SAME;
				}
			} else
				navigationMode = NavigationMode.SAME;

			// The client is set before the first load so that redirects and links pass through
			// shouldOverrideUrlLoading.
			mWebview.setWebViewClient(webViewClient);

			if (checkUrl(baseURL) == 0) {
				mWebview.loadUrl(baseURL);
				// Starts the 300 ms window; while firstLoad is true, this call also runs loadUrl
				// again with the same URL.
				checkFirstLoad(baseURL);
			} else {
				interceptEvent(baseURL);
			}
		}
	}

	/**
	 * Puts to, subject and body as extras of an ACTION_SEND and shows a chooser of apps that
	 * accept the message/rfc822 type.
	 */
	private void intentMail(MailTo mailTo){
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] {mailTo.getTo()});
		email.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
		email.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());

		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}

	/**
	 * E.g. "smsto:555/hi" gives number "555" and body "hi"; "smsto:555" gives number "555" and an
	 * empty body.
	 */
	private void intentSMS(String strUrl){
		// Expected form: smsto:<number>[/<body>]
		String body = "";
		String number = "";
		// Group 1 stops at the first "/" and group 2 takes the rest, so "smsto:555/a/b" gives body
		// "a/b".
		Pattern smsEventPattern = Pattern.compile("smsto:([^/]*)/?(.*)");
		Matcher smsMatcher = smsEventPattern.matcher(strUrl);
		// The pattern is not anchored, so if the text held more than one "smsto:" the last match
		// would win; with no match the number stays empty and the URI is just "sms:".
		while (smsMatcher.find()) {
			number = smsMatcher.group(1);
			body = smsMatcher.group(2);
		}
		Uri smsUri = Uri.parse("sms:" + number);
		Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
		smsIntent.putExtra("sms_body", body);
		try {
			startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), strUrl), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Returns true when the URL is kept out of the WebView (any code other than 0), even when no
	 * app could open it and a toast was shown instead. Returns false only for web URLs.
	 */
	private boolean interceptEvent(String strUrl){
		boolean successful = true;

		switch(checkUrl(strUrl)){
			case 191919:
				if(strUrl.startsWith("intent://")){
					strUrl = strUrl.replace("intent://", "http://");
				}
				try {
					Uri uri = Uri.parse(strUrl);
					Intent systemBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(systemBrowserIntent);
				} catch (ActivityNotFoundException e) {
					Log.e("WEBMODULE", "Activity Not Found");
					e.printStackTrace();
					Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), strUrl), Toast.LENGTH_LONG).show();
				} catch (NullPointerException e) {
					Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), strUrl), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 565656:
				String externalUrl = strUrl.replaceAll("external:[/]*","");
				try {
					Uri uri = Uri.parse(externalUrl);
					Intent systemBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(systemBrowserIntent);
				} catch (ActivityNotFoundException e) {
					Log.e("WEBMODULE", "Activity Not Found");
					Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), externalUrl), Toast.LENGTH_LONG).show();
				} catch (NullPointerException e) {
					Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), externalUrl), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 676767:
				// MailTo.parse reads the address, subject and body from the mailto URL.
				MailTo mailTo = MailTo.parse(strUrl);
				intentMail(mailTo);
				break;
			case 787878:
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(strUrl));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), strUrl), Toast.LENGTH_LONG).show();
				}
				break;
			case 898989:
				intentSMS(strUrl);
				break;
			default:
				successful = false;
				break;
		}
		return successful;
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {

			// Only the first finished page after a resume swaps the loader for the WebView; the
			// fade is started, but the loader is hidden right away.
			if(!didAnim){
				progressBarLoader.setAlpha(1);
				progressBarLoader.animate()
						.alpha(0f)
						.setDuration(200)
						.setListener(null)
						.start();
				progressBarLoader.setVisibility(View.GONE);

				mWebview.setAlpha(1);
				mWebview.setVisibility(View.VISIBLE);
				didAnim = true;
			}

			super.onPageFinished(view, url);
			// Runs on every finished page, not just the first one.
			setScreenShotReady();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
			boolean overrideUrl = true;

			// A non-web URL is never loaded in the WebView.
			if(interceptEvent(strUrl)){
				return true;
			}

			switch (navigationMode) {
				// In DISABLED mode a link loads only inside the 300 ms window after a load; later
				// links are dropped by returning true.
				case DISABLED:
					checkFirstLoad(strUrl);
					break;
				case NEW:
					// In NEW mode a link after the window (checkFirstLoad returns true) opens in
					// an outside app, while one inside the window loads here through
					// checkFirstLoad. In both cases true is returned, so the WebView does not load
					// it by itself.
					if(checkFirstLoad(strUrl) && getActivity() != null){
						try {
							Intent systemBrowserIntent = new Intent(Intent.ACTION_VIEW);
							systemBrowserIntent.setData(Uri.parse(strUrl));
							startActivity(systemBrowserIntent);
						} catch (ActivityNotFoundException e) {
							Log.e("WEBMODULE", "Activity Not Found");
							e.printStackTrace();
							Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), strUrl), Toast.LENGTH_LONG).show();
						} catch (NullPointerException e) {
							Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), strUrl), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (SecurityException e){
							// A SecurityException from startActivity is reported in a Snackbar on
							// the container.
							Snackbar.make(flContainer, getString(R.string.not_allowed_uri), Snackbar.LENGTH_LONG).show();
						}
					}
					break;
				case CONTENT:
				case SAME:
					// The URL is loaded explicitly and false is returned, so the WebView also
					// carries on with the navigation itself.
					view.loadUrl(strUrl);
					overrideUrl = false;
					break;
				default:
					overrideUrl = true;
					break;
			}

			return overrideUrl;
		}
	};

	/**
	 * Back first walks the WebView history and passes to the base fragment only when there is no
	 * history left.
	 */
	@Override
	public boolean onBackPressed()
	{
		if (mWebview.canGoBack())
		{
			mWebview.goBack();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		JsonHelper.DesignHelper designHelper = getLayoutHelper();

		// With setRetainInstance, the container and WebView are built once and reused when the
		// view is recreated. They take the application context, so they keep no destroyed
		// Activity.
		if (flContainer == null) {
			setRetainInstance(true);
			flContainer = new FrameLayout(getActivity().getApplicationContext());
			flContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			flContainer.setForegroundGravity(Gravity.CENTER);

			//Setup the WebView
			mWebview = new WebView(getActivity().getApplicationContext());
			mWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			flContainer.addView(mWebview);

			WebSettings webSettings = mWebview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			// Stays hidden, with the loader on top, until onPageFinished or an empty URL shows it.
			mWebview.setVisibility(View.INVISIBLE);

			// The loader takes the top bar background color; an unparsable color string makes
			// Color.parseColor throw IllegalArgumentException.
			int startColor = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());
			progressBarLoader = LoadingView.getLoadingView(getActivity().getApplicationContext(), startColor);
			flContainer.addView(progressBarLoader);

		} else {
			// A View can have only one parent, so the kept container is detached from the old one
			// before it is returned; adding it while it is still attached would throw
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) flContainer.getParent();
			if (parent != null) {
				parent.removeView(flContainer);
			}
		}

		super.onCreateView(inflater, container, savedInstanceState);
		return flContainer;
	}

	@Override
	public void onPause() {
		if (mWebview != null) mWebview.onPause();
		super.onPause();
	}

	/**
	 * With no module data the page area is shown as it is; a JSONException from
	 * initializeWebModule is only printed, and the loader stays up.
	 */
	@Override
	public void onRedrawView(APSModuleClasses moduleData) {
		if (moduleData == null) {
			progressBarLoader.setVisibility(View.GONE);
			mWebview.setVisibility(View.VISIBLE);
		} else {
			try {
				initializeWebModule(moduleData.getModuleClasses());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		// Reopens the first-load window and the one-time reveal, so links right after returning
		// load in the WebView the way a first load would.
		firstLoad = true;
		didAnim = false;
		if (mWebview != null) mWebview.onResume();
		super.onResume();
	}
}
