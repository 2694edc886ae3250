package com.jalvora.id_786945507204269993.application.util;

import android.content.Context;
import android.net.Uri;

import com.jalvora.id_786945507204269993.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * QuerySubclasses builds the query URLs used to request subclass data of a module.
 */
public class QuerySubclasses {

    /**
     * Example: _where "id" with arguments a and b gives api_url + api_mods_data +
     * "/<moduleID>/<clsName>?where={"id":["a","b"]}", the JSON URL-encoded. If building the JSON
     * fails, "where=" is left empty.
     */
    public static String formatQuery(Context _ctx, String _clsName, String _moduleID, String _where, String[] _queryArgs) {
        String url = _ctx.getString(R.string.api_url);

        final StringBuilder sbURL = new StringBuilder();

        String queryJSON = "";

        JSONObject jLink = new JSONObject();

        try {
            JSONArray jIds = new JSONArray(Arrays.asList(_queryArgs));
            jLink.put(_where, jIds);
            queryJSON = jLink.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sbURL.append(url).append(_ctx.getString(R.string.api_mods_data)).append("/").append(_moduleID)
                .append("/").append(_clsName).append("?").append("where=").append(Uri.encode(queryJSON));

        return sbURL.toString();
    }
}
