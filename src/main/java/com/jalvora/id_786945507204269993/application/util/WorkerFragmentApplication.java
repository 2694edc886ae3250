/*
 * A retained headless fragment that runs the app's background work: one websocket connection kept
 * alive by a 20-second heartbeat, module JSON downloads and REST batches on the AsyncTask thread
 * pool, and a small local HTTP server that reports whether a screenshot is ready. The attached
 * context supplies resources, the app id and the TaskCallback that receives download and REST
 * results on the main thread, while a separate WebSocketCallBacks listener receives every incoming
 * message. The shouldTerminateWSMessages flag is shared by the lifecycle methods, the send path
 * and the heartbeat runnable: pause, detach and close set it, and attach, reconnect or a firing
 * heartbeat clear it. A message that cannot be sent yet is parked in LingeringMessage and sent
 * when the socket opens. onAttach must run before connecting or downloading, because both read the
 * stored context.
 */
package com.jalvora.id_786945507204269993.application.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.networking.Rest;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerFragmentApplication extends android.app.Fragment
{

	/**
	 * Created lazily by getInstance and never reset here, so every call returns the same object.
	 */
	private static WorkerFragmentApplication instance;
	ScreenShotServer screenShotServer;
	/**
	 * Holds "YES" or "NO"; setLocalResponseScreenshotReady sets it and ScreenShotServer.serve
	 * reads and resets it, both under the fragment's lock.
	 */
	String localResponseScreenshot = "NO";
	private AsyncTaskGetModuleJson downloadTask;
	private WebSocketCallBacks mWebSocketCallBack;
	private TaskCallback mRequestCallback;
	private Context context;
	WebSocketHeartBeatThread heartBeatThread;
	WebSocketClient mWebSocketClient;
	private boolean taskRunning;
	private boolean shouldTerminateWSMessages = false;
	private String appID;

	public static WorkerFragmentApplication getInstance()
	{
		if(instance == null)
		{
			instance = new WorkerFragmentApplication();
		}
		return instance;
	}

	private void connectWebSocket()
	{
		// Cleared first so that heartbeats run again after an earlier pause or close.
		shouldTerminateWSMessages = false;
		URI uri = null;
		try
		{
			uri = new URI(context.getString(R.string.websocket_url));
		}
		catch(URISyntaxException e)
		{
			e.printStackTrace();
		}

		// A new client is built only when none exists or the old connection is closed or flushing
		// to close; a connecting or open client is kept, and only its heartbeat is restarted.
		if(mWebSocketClient == null || mWebSocketClient.getConnection().isClosed() || mWebSocketClient.getConnection().isFlushAndClose())
		{
			mWebSocketClient = new WebSocketClient(uri)
			{
				@Override
				public void onOpen(ServerHandshake serverHandshake)
				{
					Log.d("Websocket", "Opened with context: "+ context);
					// Sends the app id first and the single parked message after it, in that
					// order, and only then starts the heartbeat.
					if(appID != null)
					{
						mWebSocketClient.send(appID);
					}

					// getMessage empties the slot, so a parked message is sent at most once.
					String lingeringMessage = LingeringMessage.getMessage();
					if(lingeringMessage != null)
					{
						mWebSocketClient.send(lingeringMessage);
					}
					// The heartbeat thread is created once and reused across reconnects.
					if(heartBeatThread == null)
					{
						heartBeatThread = new WebSocketHeartBeatThread();
					}
					heartBeatThread.startCountDown();
				}

				@Override
				public void onMessage(String message)
				{
					// "42" answers a heartbeat, so schedule the next one
					if(message.equals("42") && !shouldTerminateWSMessages)
					{
						heartBeatThread.startCountDown();
					}
					// Copied to a local because this runs on the websocket thread, and onPause can
					// null the field between the check and the call.
					WebSocketCallBacks callBack = mWebSocketCallBack;
					if(callBack != null)
					{
						callBack.onWebSocketMessageReceived(message);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote)
				{
					Log.i("WORKERFRAGMENT", "did close WebSocket: " + reason);
				}

				@Override
				public void onError(Exception e)
				{
					Log.i("Websocket", "Error " + e.getMessage());
				}
			};
			mWebSocketClient.connect();
		}
		else
		{
			if(heartBeatThread == null)
			{
				heartBeatThread = new WebSocketHeartBeatThread();
			}
			heartBeatThread.startCountDown();
		}
	}

	public void cancelDownload()
	{
		if(downloadTask != null)
			downloadTask.cancel(true);
	}

	public void closeWebsocket()
	{
		// Closes only a connection that is open, but the field is nulled in every case, so the
		// next send or getWebSocketClient builds a fresh client.
		if(mWebSocketClient != null && !mWebSocketClient.getConnection().isClosed() && !mWebSocketClient.getConnection().isClosing() && mWebSocketClient.getConnection().isOpen())
		{
			shouldTerminateWSMessages = true;
			mWebSocketClient.close();
		}
		mWebSocketClient = null;
	}

	public WebSocketClient getWebSocketClient()
	{
		// Returns null while no usable connection exists and starts one, so callers must try again
		// later.
		if(mWebSocketClient == null || mWebSocketClient.getConnection().isClosed() || mWebSocketClient.getConnection().isClosing())
		{
			connectWebSocket();
			return null;
		}
		else
			return mWebSocketClient;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Below M the platform calls only this overload; from M on it also calls
		// onAttach(Context), which does the setup, so the guard keeps it from running twice.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
		{
			onAttachToContext(activity);
		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		onAttachToContext(context);
	}

	private void onAttachToContext(Context context)
	{
		this.context = context;

		// Viewer builds read the id from preferences (empty when none is saved, so a later
		// download fills it from its first response); other builds use the id from resources.
		if(context.getResources().getBoolean(R.bool.is_viewer))
			appID = context.getSharedPreferences("jalvora", Context.MODE_PRIVATE).getString("app_id", "");
		else
			appID = context.getString(R.string.app_id);

		shouldTerminateWSMessages = false;
		// Only an AppCompatActivity is cast; if it does not implement TaskCallback the error is
		// logged and the previous callback is left unchanged.
		if(context instanceof AppCompatActivity)
		{
			try
			{
				mRequestCallback = (TaskCallback)context;
			}
			catch(ClassCastException e)
			{
				Log.e("WORKERFRAGMENT", "Activity: " + context.toString() + " needs to implement TaskCallback & WebSocketCallBack\n");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retained so the socket, server and running tasks survive configuration changes.
		setRetainInstance(true);
	}


	@Override
	public void onDetach()
	{
		// Setting the flag before closing makes a pending heartbeat stop instead of reconnecting,
		// and nulling the callbacks drops results that arrive after detach.
		shouldTerminateWSMessages = true;
		if(mWebSocketClient != null)
		{
			mWebSocketClient.close();
		}
		mWebSocketCallBack = null;
		mRequestCallback = null;
		super.onDetach();
	}


	@Override
	public void onPause()
	{
		// Same shutdown as onDetach, plus stopping the screenshot server;
		// startLocalScreenshotServer must be called again after resume.
		shouldTerminateWSMessages = true;
		if(mWebSocketClient != null)
		{
			mWebSocketClient.close();
		}
		mWebSocketCallBack = null;
		mRequestCallback = null;

		if(screenShotServer != null)
		{
			screenShotServer.stop();
		}
		super.onPause();
	}

	/**
	 * Overridden without calling super, so nothing is saved for this fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	}

	/**
	 * Wraps one builder in a one-element array; the result comes back through
	 * onRestRequestCallback with the tag and code so the caller can route it.
	 */
	public void restRequest(Rest.Builder restBuilder, String fragmentTag, int requestCode)
	{
		RestRequestAsync restRequestAsync = new RestRequestAsync(fragmentTag, requestCode);
		// The thread-pool executor lets this task run alongside downloads instead of queueing
		// behind them on the serial default.
		restRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Rest.Builder[]{restBuilder});
	}

	public void restRequest(ArrayList<Rest.Builder> list, String fragmentTag, int requestCode)
	{
		RestRequestAsync restRequestAsync = new RestRequestAsync(fragmentTag, requestCode);
		Rest.Builder[] restBuildersArr = list.toArray(new Rest.Builder[list.size()]);
		restRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restBuildersArr);
	}

	public void sendWebSocketMessage(String message)
	{
		// After onPause or closeWebsocket, a module's unsubscribe (as the screen pauses) opens no new
		// connection: the server drops the closed socket's channels anyway. A subscribe does.
		if(shouldTerminateWSMessages && message != null && message.startsWith("unsubscribe"))
			return;
		// Any send that cannot go out parks the message and reconnects; only one message is
		// parked, so a later failure overwrites an earlier one, and a null message parks null.
		if(mWebSocketClient == null || mWebSocketClient.getConnection().isClosed() || mWebSocketClient.getConnection().isClosing() || !mWebSocketClient.getConnection().isOpen() || message == null)
		{
			Log.d("WORKERFRAGMENT", "websocket failed to send, connecting: "+ message);
			LingeringMessage.setMessage(message);
			connectWebSocket();
		}
		else
		{
			Log.d("WORKERFRAGMENT", "websocket should send: "+ message);
			mWebSocketClient.send(message);
		}
	}

	/**
	 * Synchronized on the fragment, the same lock that serve takes.
	 */
	public synchronized void setLocalResponseScreenshotReady()
	{
		localResponseScreenshot = "YES";
	}


	public void setWorkerCallbacks(TaskCallback taskCallbacks)
	{
		this.mRequestCallback = taskCallbacks;
	}

	public void setmWebSocketCallBack(WebSocketCallBacks mWebSocketCallBack)
	{
		this.mWebSocketCallBack = mWebSocketCallBack;
	}

	/**
	 * The updatedAts keys are the raw URLs as passed in, before the query parameters are appended.
	 */
	public void startDownload(String[] url, HashMap<String, Date> updatedAts, int type, boolean isViewer)
	{
		downloadTask = new AsyncTaskGetModuleJson(type, context.getString(R.string.api_android_request), updatedAts, isViewer);
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	public void startLocalScreenshotServer()
	{
		// The server listens on port 8181; a failed start is only logged.
		screenShotServer = new ScreenShotServer(8181);
		Log.d("WORKERFRAGMENT", "did start screenshot server");


		try
		{
			screenShotServer.start();
		}
		catch(IOException ioe)
		{
			Log.d("WORKERFRAGMENT", "did fail server");
			ioe.printStackTrace();
		}
	}

	public interface WebSocketCallBacks
	{
		void onWebSocketMessageReceived(String message);
	}

	/**
	 * Implemented by the host activity; AsyncTask calls both methods on the main thread.
	 */
	public interface TaskCallback
	{
		void onPostExecute(com.jalvora.id_786945507204269993.application.util.Response[] results, int type);

		void onRestRequestCallback(ArrayList<com.jalvora.id_786945507204269993.application.util.Response> responses, String fragmentTag, int requestCode);
	}

	private class AsyncTaskGetModuleJson extends AsyncTask<String, Integer, Response[]>
	{

		int type;
		String paramString;
		HashMap<String, Date> updatedAts;
		boolean isViewer;

		private AsyncTaskGetModuleJson(int type, String paramString, HashMap<String, Date> updatedAts, boolean isViewer)
		{
			this.type = type;
			this.paramString = paramString;
			this.updatedAts = updatedAts;
			this.isViewer = isViewer;
		}

		@Override
		protected void onPostExecute(com.jalvora.id_786945507204269993.application.util.Response[] result)
		{
			// isAdded stops delivery to an activity after the fragment has been removed.
			taskRunning = false;
			if(mRequestCallback != null && isAdded())
				mRequestCallback.onPostExecute(result, type);
		}

		@Override
		protected Response[] doInBackground(String... strings)
		{
			taskRunning = true;
			return getJsonStringFromURL(strings);
		}

		@Override
		protected void onPreExecute()
		{
			taskRunning = true;
			super.onPreExecute();
		}

		/**
		 * Returns one Response per URL, in order; an exception leaves that entry with whatever was
		 * set before it, and cancellation returns null for the whole array.
		 */
		private Response[] getJsonStringFromURL(String[] arrUrl)
		{
			Response[] toReturn = new Response[arrUrl.length];

			for(int i = 0; i < arrUrl.length; i++)
			{

				// Checked before each URL, so a cancelled task finishes the request in progress
				// and stops before the next.
				if(isCancelled())
				{
					toReturn = null;
					return toReturn;
				}

				toReturn[i] = new Response();


				String stringUrl = arrUrl[i];
				// Make sure the url ends with '?' before appending the request params
				if(!stringUrl.endsWith("?"))
				{
					stringUrl += "?";
				}

				stringUrl += paramString;
				URL encodedURL = null;
				try
				{
					encodedURL = new URL(stringUrl);
					toReturn[i].setUrl(encodedURL);

					// Open connection, depending on whether is https or http
					String protocol = encodedURL.getProtocol();
					URLConnection urlConnection = encodedURL.openConnection();

					HttpURLConnection conn;
					// Any protocol other than http is handled as https.
					if(protocol.equals("http"))
						conn = (HttpURLConnection)urlConnection;
					else
						conn = (HttpsURLConnection)urlConnection;

					// Handle https
					if(conn instanceof HttpsURLConnection)
					{
						// The key pin store supplies the SSL context; its failures are the
						// certificate, keystore and key-management exceptions caught below.
						KeyPinStore keyPinStore = KeyPinStore.getInstance(context);
						SSLContext sslContext = keyPinStore.getSslContext();
						((HttpsURLConnection)conn).setSSLSocketFactory(sslContext.getSocketFactory());
					}

					// Tells the server whether the request comes from a viewer build.
					conn.addRequestProperty("X-JalvoRa-Viewer", Boolean.toString(isViewer));

					// The lookup uses the original URL, matching the keys passed to startDownload.
					if(updatedAts != null && updatedAts.containsKey(arrUrl[i]))
					{
						Date updatedAt = updatedAts.get(arrUrl[i]);
						// The pattern writes milliseconds and a numeric zone offset such as +0100.
						DateFormat dfDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
						conn.addRequestProperty("X-JalvoRa-Updated-At", dfDateTime.format(updatedAt));
					}
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(30000);
					conn.connect();

					int responseCode = conn.getResponseCode();
					// Store the responseCode on the Response object
					toReturn[i].setResponseCode(responseCode);

					// Only a 200 reply's body is read; any other code, such as 304, is stored
					// without a body.
					if(responseCode == 200)
					{
						InputStreamReader isr = new InputStreamReader(conn.getInputStream());
						BufferedReader br = new BufferedReader(isr);

						StringBuilder sb = new StringBuilder();
						String line;

						// readLine drops line breaks, so the body is joined into a single line.
						while((line = br.readLine()) != null)
						{
							sb.append(line);
						}

						br.close();
						isr.close();

						toReturn[i].setBody(sb.toString());
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				catch(CertificateException e)
				{
					e.printStackTrace();
				}
				catch(NoSuchAlgorithmException e)
				{
					e.printStackTrace();
				}
				catch(KeyStoreException e)
				{
					e.printStackTrace();
				}
				catch(KeyManagementException e)
				{
					e.printStackTrace();
				}
			}

			// Both this lookup and the save below read toReturn[0], so at least one URL is
			// expected. A non-200 first response leaves a null body, and the resulting exception
			// is caught. An app definition (343633) is saved under the id it holds: a scanned app
			// is not the one opened last.
			if(appID.isEmpty() || type == 343633)
			{
				try
				{
					appID = new JSONObject(toReturn[0].getBody()).getString("id");
				}
				catch(JSONException | NullPointerException e)
				{
					e.printStackTrace();
				}
			}

			// Only this type is saved to storage; all others are just returned.
			switch(type)
			{
			case 343633:
				Util.saveJson(context, appID, appID, toReturn[0].getBody());
				break;
			default:
				break;
			}

			return toReturn;
		}
	}

	private class RestRequestAsync extends AsyncTask<Rest.Builder, Integer, ArrayList<Response>>
	{
		private int requestCode;
		private String fragmentTag;

		public RestRequestAsync(String fragmentTag, int requestCode)
		{
			this.requestCode = requestCode;
			this.fragmentTag = fragmentTag;
		}

		@Override
		protected ArrayList<com.jalvora.id_786945507204269993.application.util.Response> doInBackground(Rest.Builder... restBuilders)
		{
			// Each rest.call runs synchronously on the pool thread, and responses keep the
			// builders' order.
			ArrayList<Response> responses = new ArrayList<>();

			for(Rest.Builder restBuilder : restBuilders)
			{
				Rest rest = restBuilder.build();
				responses.add(rest.call());
			}
			return responses;
		}

		@Override
		protected void onPostExecute(ArrayList<com.jalvora.id_786945507204269993.application.util.Response> result)
		{
			// Unlike the download task, this checks only that a callback is set.
			if(mRequestCallback != null)
				mRequestCallback.onRestRequestCallback(result, fragmentTag, requestCode);
		}

	}

	/**
	 * A HandlerThread with its own looper; the constructor starts it before getLooper so the
	 * Handler can bind to it.
	 */
	private class WebSocketHeartBeatThread extends HandlerThread
	{
		Handler mHandler;
		private boolean isCountingDown = false;

		WebSocketHeartBeatThread()
		{
			super("WebSocketHeartBeatThread");
			start();
			mHandler = new Handler(getLooper());
		}

		void startCountDown()
		{
			// Allows one pending heartbeat at a time: if onOpen and a reply both call this within
			// the same 20 seconds, a single ping is scheduled.
			if(!isCountingDown)
			{
				isCountingDown = true;
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Log.d("WORKERFRAGMENT", "should terminate in heartbeatthread: " + shouldTerminateWSMessages);
						// Reset before sending, so the reply to this ping can schedule the next
						// one.
						isCountingDown = false;
						// Goes through sendWebSocketMessage, so if the socket is down, "?" is
						// parked and a reconnect starts.
						if(!shouldTerminateWSMessages)
							sendWebSocketMessage("?");
						else
						{
							Log.d("WORKERFRAGMENT", "Removing  heartbeat callbacks");
							// Clearing the flag here means it stays set only until the pending
							// heartbeat fires.
							mHandler.removeCallbacks(this);
							shouldTerminateWSMessages = false;
						}
					}
				}, 20000);
			}
		}
	}

	/**
	 * Holds a message that could not be sent yet; it is sent once the websocket opens.
	 */
	private static class LingeringMessage
	{

		/**
		 * A single static slot shared by all instances; the last write wins.
		 */
		static String message = null;

		static String getMessage()
		{
			String toReturn = message;
			message = null;
			return toReturn;
		}

		static void setMessage(String theMessage)
		{
			message = theMessage;
		}
	}

	private class ScreenShotServer extends NanoHTTPD
	{

		public ScreenShotServer(int port)
		{
			// Binds to port 8181.
			super(8181);
		}

		@Override
		public Response serve(IHTTPSession session)
		{
			// Reading and resetting under one lock means each "YES" goes to one request only;
			// later requests get "NO" until the setter runs again.
			synchronized(WorkerFragmentApplication.this)
			{
				Response response = newFixedLengthResponse(localResponseScreenshot);
				localResponseScreenshot = "NO";
				return response;
			}
		}
	}
}
