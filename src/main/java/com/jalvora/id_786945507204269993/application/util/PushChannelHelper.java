package com.jalvora.id_786945507204269993.application.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/***
 * The PushChannelHelper collects the channels the application is subscribed to in a list. It converts the list to a
 * Gson formatted string to store it in the SharedPreferences. The OnSubscriptionChanged listener is notified
 * whenever the list changes.
 */
public class PushChannelHelper {

    private SharedPreferences prefs;
    private ArrayList<String> subscribedChannels;
    private OnSubscriptionChanged mCallback;
    private Gson gson;

    /***
     *
     * @param ctx
     * @param appID
     *
     * The shared preferences for this appID are opened and all stored channels are loaded.
     * In case nothing is stored yet, a new ArrayList is initialized.
     */
    public PushChannelHelper(Context ctx, String appID) {

        // The preferences file is named after appID, so each app ID keeps its own channel list.
        prefs = ctx.getSharedPreferences(appID, Context.MODE_PRIVATE);

        // This key must match the one used in writeData, or stored channels are not found.
        String storedStrings = prefs.getString("channels", null);

        gson = new GsonBuilder().create();

        if (storedStrings == null) {
            subscribedChannels = new ArrayList<>();
        } else {
            // A TypeToken carries the generic element type that erasure removes. Gson builds an
            // ArrayList for a List target, which allows the assignment.
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            subscribedChannels = gson.fromJson(storedStrings, listType);
        }
    }

    /***
     * This method converts the channel list to a String using the gson Object and puts it into
     * the shared preferences to persist changes (additional or removed subscriptions).
     * The listener is notified afterwards.
     */
    private void writeData() {
        String channelsJson = gson.toJson(subscribedChannels);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("channels", channelsJson);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();

        if (mCallback != null) {
            // The listener receives the live list, not a copy.
            mCallback.OnChannelSubscriptionListener(subscribedChannels);
        }
    }

    /***
     *
     * @return
     * Returns the list of subscribed channels.
     */
    public List<String> getChannelList() {
        // Returns the internal list itself. Changes made through it are not stored until the next
        // subscribe or unsubscribe.
        return subscribedChannels;
    }

    /***
     *
     * @param listener
     * This Listener is notified whenever the subscribed channels change.
     */
    public void setSubscriptionChangedListener(OnSubscriptionChanged listener) {
        mCallback = listener;
    }

    /***
     *
     * @param channelID
     *
     * The channel is added to the current list of subscribed channels.
     * The changed list is stored afterwards.
     */
    public void subscribeToChannel(String channelID) {
        // There is no duplicate check, so subscribing twice stores the channel twice.
        subscribedChannels.add(channelID);
        writeData();
    }

    /***
     *
     * @param channelID
     *
     * The channel is removed from the current list of subscribed channels.
     * The changed list is stored afterwards.
     */
    public void unsubscribeFromChannel(String channelID) {
        // Removes only the first occurrence of the channel. An unknown channel leaves the list
        // unchanged but is still written and reported to the listener.
        subscribedChannels.remove(channelID);
        writeData();
    }


    public interface OnSubscriptionChanged {
        void OnChannelSubscriptionListener(ArrayList<String> subscribedChannels);
    }


}
