/*
 * Sends one HTTP or HTTPS request and returns its status, URL and body as a Response. A Rest is
 * made only through its Builder, which fixes the endpoint, app ID, method, JSON body, extra
 * headers and an optional save file; the constructor copies these and reads the viewer flag from
 * resources. call passes to getResponse, which skips the network for an empty endpoint and
 * otherwise runs makeRequest. makeRequest connects, writes the body, reads the reply and, on a 2xx
 * status, stores the body through Util.saveJson. The whole exchange blocks the calling thread
 * until it ends or fails.
 */
package com.jalvora.id_786945507204269993.networking;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.KeyPinStore;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rest {
        private Context context;
        private String method = "GET";
        private boolean isViewer;
        private JSONObject bodyObject;
        /**
         * When both bodies are set, makeRequest sends bodyArray and ignores bodyObject.
         */
        private JSONArray bodyArray;
        private ContentValues headers;
        private boolean shouldSave = false;
        private String fileName;
        private String appID;
        private String endpoint;

        private Rest(Builder builder) {
            this.context = builder.context;
            this.endpoint = builder.endpoint;
            this.method = builder.method;
            this.bodyObject = builder.bodyObject;
            this.bodyArray = builder.bodyArray;
            // The viewer flag comes from a resource boolean rather than the builder, so callers
            // cannot set it per request.
            this.isViewer = context.getResources().getBoolean(R.bool.is_viewer);
            this.headers = builder.headers;
            this.shouldSave = builder.shouldSave;
            this.fileName = builder.fileName;
            this.appID = builder.appID;
        }

        public static class Builder {
            private final Context context;
            private String method = "GET";
            private JSONObject bodyObject;
            private JSONArray bodyArray;
            private ContentValues headers;
            private boolean shouldSave;
            private String fileName;
            private String appID;
            private String endpoint;

            /**
             * The three constructor arguments are required, and everything else keeps its default:
             * GET, no body, no extra headers and no saving.
             */
            public Builder(Context context, String endpoint, String appID) {
                this.context = context;
                this.endpoint = endpoint;
                this.appID = appID;
            }

            public Builder method(String method) {
                this.method = method;
                return this;
            }

            public Builder body(JSONObject body) {
                this.bodyObject = body;
                return this;
            }

            public Builder headers(ContentValues headers) {
                this.headers = headers;
                return this;
            }

            public Rest build() {
                return new Rest(this);
            }

            /**
             * Turns on caching, so the body of a 2xx reply that is not empty is written under this
             * file name for the app ID.
             */
            public Builder saveData(String fileName) {
                this.shouldSave = true;
                this.fileName = fileName;
                return this;
            }
        }

        private Response makeRequest(String endpoint) {
            Response response = new Response();
            String host;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            URLConnection urlConnection = null;
            // On any caught exception the Response is returned with only the fields set before the
            // failure, so a caller may get a URL but no code or body.
            int responseCode = -1;

            OutputStream wr = null;
            try {
                URL url = new URL(endpoint);
                response.setUrl(url);
                host = url.getHost();

                urlConnection = url.openConnection();
                HttpURLConnection conn;
                if (url.getProtocol().equals("https")) {
                    conn = (HttpsURLConnection) urlConnection;
                } else {
                    conn = (HttpURLConnection) urlConnection;
                }
                conn.setRequestMethod(method);

                // The app headers and the socket factory from KeyPinStore's SSLContext are applied
                // only when the host name contains the app's domain; other hosts get a plain
                // connection.
                if (host.contains("jalvora.com")) {
                    conn.addRequestProperty("X-JalvoRa-Viewer", Boolean.toString(isViewer));
                    conn.addRequestProperty("X-JalvoRa-App-Id", appID);

                    if (conn instanceof HttpsURLConnection) {
                        SSLContext sc = KeyPinStore.getInstance(context).getSslContext();
                        ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
                    }
                }

                // Caller headers are added after the app headers with addRequestProperty, so they
                // add values rather than replace them, and each value is read with getAsString.
                if (headers != null) {
                    for (String key : headers.keySet())
                        conn.addRequestProperty(key, headers.getAsString(key));
                }

                String bodyToSend = null;
                if (bodyArray != null) {
                    bodyToSend = bodyArray.toString();
                } else if (bodyObject != null) {
                    bodyToSend = bodyObject.toString();
                }
                // An empty string counts as no body, so no Content-Type is set and no output
                // stream is opened, which keeps a GET without a body.
                if (!TextUtils.isEmpty(bodyToSend)) {
                    conn.setRequestProperty("Content-Type", "application/json");
                    byte[] outbytes = bodyToSend.getBytes();
                    conn.setDoOutput(true);
                    wr = conn.getOutputStream();
                    wr.write(outbytes);
                    wr.close();
                }

                conn.setConnectTimeout(30000);

                conn.connect();
                responseCode = conn.getResponseCode();
                response.setResponseCode(responseCode);

                // Any code from 200 to 299 counts as success; a 204, for instance, gives an empty
                // body that is then not saved.
                boolean success = responseCode >= 200 && responseCode < 300;
                if (success) {
                    inputStreamReader = new InputStreamReader(conn.getInputStream());
                } else {
                    // A reply with no body (a 304, for one) has no error stream: its body is empty.
                    inputStreamReader = new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : new ByteArrayInputStream(new byte[0]));
                }

                bufferedReader = new BufferedReader(inputStreamReader);

                String line = "";
                StringBuilder builder = new StringBuilder();
                // readLine drops line breaks, so a body of "a\nb" is stored as "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                response.setBody(builder.toString());

                // Only successful responses are cached
                if (success && shouldSave && !TextUtils.isEmpty(response.getBody())) {
                    Util.saveJson(context, appID, fileName, response.getBody());
                }
            } catch (IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
                e.printStackTrace();
            } finally {
                // Closing the BufferedReader also closes the reader and stream it wraps, and each
                // close is guarded so that one failure does not stop the rest.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (wr != null) {
                    try {
                        wr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response;
        }

        /**
         * A null or empty endpoint gives a Response with code -1 and makes no network call.
         */
        private Response getResponse() {
            Response response;
            if (!TextUtils.isEmpty(endpoint))
                response = makeRequest(endpoint);
            else {
                response = new Response();
                response.setResponseCode(-1);
            }
            return response;
        }

        /**
         * Each call sends a fresh request with the same settings, and nothing from an earlier call
         * is reused.
         */
        public Response call() {
            return getResponse();
        }
    }
