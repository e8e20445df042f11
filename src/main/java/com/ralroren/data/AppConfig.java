/*
 * Reads assets/config.json into a new config, publishes it through the static current and instance
 * fields and builds ClientInfo from the user agents. Channels fill All Channels in file order;
 * each group is created the first time a channel names it, and Favorites comes last. The same
 * Channel object is shared by All Channels, its group and Favorites. currentGroup comes from the
 * preferences and falls back to All Channels.
 */
package com.ralroren.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Provider settings from the bundled assets/config.json: display name, user agents, XMLTV guide
 * URLs and channels. channelGroups holds each group, "All Channels" and "Favorites" (built from
 * the saved favourite names).
 */
public final class AppConfig {
    public static final String ALL_CHANNELS = "All Channels";
    public static final String FAVORITES = "Favorites";
    /**
     * Both fields point to the most recently loaded config.
     */
    public static AppConfig current;
    public static AppConfig instance;
    public static ClientInfo clientInfo;
    /**
     * Insertion order is kept, so groups follow the order they first appear.
     */
    public Map<String, List<Channel>> channelGroups = new LinkedHashMap<>();
    public List<String> epgUrls = new ArrayList<>();
    public String currentGroup;
    private String displayName;

    public static AppConfig load(Context context, SharedPreferences preferences) throws Exception {
        AppConfig config = new AppConfig();
        InputStream in = context.getAssets().open("config.json");
        // The \A delimiter reads the whole stream as one token; an empty file makes next() throw.
        JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        config.displayName = json.optString("displayName");
        JSONArray agents = json.getJSONArray("userAgents");
        String[] userAgents = new String[agents.length()];
        for (int i = 0; i < userAgents.length; i++) {
            userAgents[i] = agents.getString(i);
        }
        JSONArray urls = json.getJSONArray("epgUrls");
        for (int i = 0; i < urls.length(); i++) {
            config.epgUrls.add(urls.getString(i));
        }
        List<Channel> all = new ArrayList<>();
        config.channelGroups.put(ALL_CHANNELS, all);
        JSONArray channels = json.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject item = channels.getJSONObject(i);
            // name and url are required and throw when absent; tvgId is optional.
            Channel channel = new Channel(item.getString("name"), item.optString("tvgId"), item.getString("url"));
            all.add(channel);
            if (!config.channelGroups.containsKey(item.optString("group"))) {
                config.channelGroups.put(item.optString("group"), new ArrayList<Channel>());
            }
            config.channelGroups.get(item.optString("group")).add(channel);
        }
        List<Channel> favorites = new ArrayList<>();
        // Favourites follow the config's order, not the saved order; a name saved twice adds the
        // channel twice, and names not in the config are dropped.
        JSONArray names = new JSONArray(preferences.getString("serialized_favorites_names", "[]"));
        for (Channel channel : all) {
            for (int i = 0; i < names.length(); i++) {
                if (channel.getName().equals(names.getString(i))) {
                    favorites.add(channel);
                }
            }
        }
        config.channelGroups.put(FAVORITES, favorites);
        config.currentGroup = preferences.getString("current_group", ALL_CHANNELS);
        // A saved group that this config no longer has falls back to All Channels.
        if (!config.channelGroups.containsKey(config.currentGroup)) {
            config.currentGroup = ALL_CHANNELS;
        }
        current = instance = config;
        clientInfo = new ClientInfo(userAgents);
        return config;
    }

    /**
     * The names of the favourite channels in the form saved under "serialized_favorites_names".
     */
    public final String serializeFavorites() {
        // Names are written in the list's current order; load reads them back by matching names.
        JSONArray names = new JSONArray();
        for (Channel channel : channelGroups.get(FAVORITES)) {
            names.put(channel.getName());
        }
        return names.toString();
    }

    public final String getDisplayName() {
        return displayName;
    }
}
