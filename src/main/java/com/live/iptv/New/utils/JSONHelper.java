/*
 * Turns backend and playlist text into the shared state in Appdata. parseFileData reads a JSON
 * array of channels and parseCustomFile an m3u playlist; both group channels by category through
 * add() into a fresh LinkedHashMap, which replaces Appdata.fileData only after every entry has
 * parsed, so a failure leaves the previous playlist in place. buildAdsData copies four ad flags
 * from a JSON object, and checkStatus returns a response's status string.
 */
package com.live.iptv.New.utils;

import com.live.iptv.New.Appdata;
import com.live.iptv.New.data.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSONHelper {
    public static final String DEFAULT_CATEGORY = "Uncategorized";
    /**
     * Only the first group-title attribute counts; its value may be empty, which add() then files
     * under DEFAULT_CATEGORY.
     */
    private static final Pattern GROUP_TITLE = Pattern.compile("group-title=\"([^\"]*)\"");

    public static void buildAdsData(String response) throws JSONException {
        JSONObject ads = new JSONObject(response);
        // Each flag is set as soon as it is read, so a missing key throws JSONException after the
        // earlier flags have already changed: with only admobLocation1 present, that flag is set
        // and the call fails on admobLocation3.
        Appdata.admobLocation1 = ads.getBoolean("admobLocation1");
        Appdata.admobLocation3 = ads.getBoolean("admobLocation3");
        Appdata.admobLocation4 = ads.getBoolean("admobLocation4");
        Appdata.admobLocation8 = ads.getBoolean("admobLocation8");
    }

    public static String checkStatus(String response) throws JSONException {
        return new JSONObject(response).getString("status");
    }

    /** The backend's playlist of a user: [{"category": ..., "title": ..., "url": ...}, ...] */
    public static void parseFileData(String response) throws JSONException {
        JSONArray channels = new JSONArray(response);
        LinkedHashMap<String, ArrayList<Channel>> data = new LinkedHashMap<>();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            add(data, channel.getString("category"), channel.getString("title"), channel.getString("url"));
        }
        Appdata.fileData = data;
    }

    /** An m3u playlist: #EXTM3U, then #EXTINF:-1 group-title="Group",Title and the stream's URL for each channel. */
    public static void parseCustomFile(String response) {
        String[] lines = response.trim().split("\\r?\\n");
        // Trimming first lets leading blank lines pass; an empty response gives one empty line and
        // fails this check.
        if (!lines[0].startsWith("#EXTM3U")) {
            throw new IllegalArgumentException("Not an m3u playlist");
        }
        LinkedHashMap<String, ArrayList<Channel>> data = new LinkedHashMap<>();
        String group = null;
        String title = null;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                Matcher groupTitle = GROUP_TITLE.matcher(line);
                group = groupTitle.find() ? groupTitle.group(1) : "";
                title = line.substring(titleStart(line)).trim();
            } else if (title != null && !line.isEmpty() && !line.startsWith("#")) {
                add(data, group, title, line);
                title = null;
            }
        }
        Appdata.fileData = data;
    }

    // the title follows the first comma outside the quoted attributes
    private static int titleStart(String extinf) {
        // For tvg-name="Kids, Family" group-title="Kids",Cartoons, All Day the comma inside the
        // quotes is passed over and the title is "Cartoons, All Day", commas included.
        boolean quoted = false;
        for (int i = 0; i < extinf.length(); i++) {
            char c = extinf.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("#EXTINF without a title: " + extinf);
    }

    private static void add(LinkedHashMap<String, ArrayList<Channel>> data, String category, String title, String url) {
        if (category.isEmpty()) {
            category = DEFAULT_CATEGORY;
        }
        // Categories keep the order in which they first appear.
        if (!data.containsKey(category)) {
            data.put(category, new ArrayList<Channel>());
        }
        Channel channel = new Channel();
        channel.channelTitle = title;
        channel.channelUrl = url;
        data.get(category).add(channel);
    }
}
