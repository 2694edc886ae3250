package com.jalvora.id_786945507204269993.ecommerce;

import android.content.Context;

import com.jalvora.id_786945507204269993.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the query URL for the products of an app that carry any of the given tags, in the form
 * ecommerce_api_url + api_products + "?app_id=<appId>&where={"tags":["a","b"]}". No tags asks for
 * all products of the app.
 */
public class ProductQueryBuilder {

    public static String formatURL(Context context, String[] tags, String appId) {
        StringBuilder sbURL = new StringBuilder(context.getString(R.string.ecommerce_api_url))
                .append(context.getString(R.string.api_products))
                .append("?app_id=").append(appId);
        if (tags != null && tags.length > 0) {
            try {
                JSONObject where = new JSONObject();
                where.put("tags", new JSONArray(Arrays.asList(tags)));
                sbURL.append("&where=").append(URLEncoder.encode(where.toString(), "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sbURL.toString();
    }
}
