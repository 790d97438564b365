/*
 * Holds process-wide static state that screens and parsers share: the current playlist grouped by
 * category, ad placement flags, one lazily made Volley request queue, and a username and password
 * kept in the private "user" preferences file.
 */
package com.live.iptv.New;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.live.iptv.New.data.Channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Appdata {
    // category name to its channels, in the playlist's order; each parse puts a new map here
    public static volatile LinkedHashMap<String, ArrayList<Channel>> fileData = new LinkedHashMap<>();

    public static boolean admobLocation1 = false;
    public static boolean admobLocation3 = false;
    public static boolean admobLocation4 = false;
    public static boolean admobLocation8 = false;
    public static boolean adsConfloaded = false;
    public static boolean backwordAdAfterPlayer = false;
    public static boolean backwordonCategoryScreen = false;

    private static RequestQueue requestQueue;

    /**
     * synchronized so that concurrent first calls create one queue; every call returns that same
     * instance.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue();
        }
        return requestQueue;
    }

    public static void saveUser(Context context, String userName, String password) {
        preferences(context).edit().putString("username", userName).putString("password", password).apply();
    }

    public static String getUser(Context context, String key) {
        // A key that was never saved gives "".
        return preferences(context).getString(key, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }
}
