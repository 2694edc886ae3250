package com.jalvora.id_786945507204269993.application.util;

import java.net.URL;

/**
 * The outcome of one HTTP request: the URL asked, the status code (-1 when no request was made)
 * and the body (null unless it was read).
 */
public class Response {
    private URL url;
    private int responseCode = -1;
    private String body;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
