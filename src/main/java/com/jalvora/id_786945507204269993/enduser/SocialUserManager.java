package com.jalvora.id_786945507204269993.enduser;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the current end user of one app, in a preferences file named after the app id.
 */
public class SocialUserManager {

    private final SharedPreferences prefs;

    public SocialUserManager(Context context, String appId) {
        prefs = context.getSharedPreferences("social_user_" + appId, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved user, or null when none was saved
     */
    public SocialUser getCurrentUser() {
        String token = prefs.getString("token", null);
        if (token == null) {
            return null;
        }
        // SocialUser takes seconds; milliseconds are stored.
        return new SocialUser(token, prefs.getString("uuid", null), prefs.getLong("valid_until", 0) / 1000,
                prefs.getString("type", null), prefs.getString("display_name", null), prefs.getString("user_name", null));
    }

    public void saveUser(SocialUser user) {
        prefs.edit()
                .putString("token", user.getToken())
                .putString("uuid", user.getUuid())
                .putString("type", user.getType())
                .putString("display_name", user.getDisplayName())
                .putString("user_name", user.getUserName())
                .putLong("valid_until", user.getValidUntil())
                .apply();
    }

    /**
     * The header that identifies the user to the social API.
     */
    public ContentValues getAuthHeader(SocialUser user) {
        ContentValues headers = new ContentValues();
        headers.put("Authorization", "Bearer " + user.getToken());
        return headers;
    }
}
