/*
 * Performs the anonymous end-user sign-up that runs as a GcmNetworkManager task. onRunTask reads
 * the task extras and passes the app id to postAnonymous. postAnonymous takes the device id of the
 * saved user, or a fresh random UUID, and posts it to the social API. It then stores the user the
 * API returns through a SocialUserManager for the same app id. The returned int tells the
 * scheduler whether the task succeeded, should run again or failed for good.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the end-user tasks that ApplicationLoader schedules. Type "post_anonymous" gets an
 * anonymous end user of the app from the social API and saves it as the current user.
 */
public class SocialUserUpdateService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {
        Bundle extras = taskParams.getExtras();
        if (extras != null && "post_anonymous".equals(extras.getString("type"))) {
            return postAnonymous(extras.getString("app_id"));
        }
        // A missing type, or any type other than "post_anonymous", fails without a retry.
        return GcmNetworkManager.RESULT_FAILURE;
    }

    private int postAnonymous(String appId) {
        SocialUserManager userManager = new SocialUserManager(this, appId);
        SocialUser currentUser = userManager.getCurrentUser();
        // An expired anonymous user keeps its device id.
        String uuid = currentUser != null && !TextUtils.isEmpty(currentUser.getUuid()) ? currentUser.getUuid() : UUID.randomUUID().toString();
        JSONObject body = new JSONObject();
        try {
            body.put("device_uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is three string resources joined in order.
        String url = getString(R.string.social_api_url) + getString(R.string.api_social_endusers) + getString(R.string.api_social_anonymous);
        Response response = new Rest.Builder(this, url, appId).method("POST").body(body).build().call();
        // Only an exact 200 counts as success; any other code, including other 2xx codes, falls
        // through to a reschedule.
        if (response.getResponseCode() == 200) {
            try {
                JSONObject user = new JSONObject(response.getBody());
                // The stored device id comes from the response, not from the one sent. getString
                // throws if any of the five keys is missing, which also ends in a reschedule.
                userManager.saveUser(new SocialUser(user.getString("token"), user.getString("device_uuid"), user.getLong("valid_until"),
                        "anonymous", user.getString("name"), user.getString("username")));
                return GcmNetworkManager.RESULT_SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return GcmNetworkManager.RESULT_RESCHEDULE;
    }
}
