/*
 * Reads the SDK's stored settings and keeps the set of purchase tokens still to consume, all in
 * one private SharedPreferences file. Every call reopens that file through GameSDK's main context,
 * so GameSDK.init must have run first, or prefs throws a NullPointerException.
 */
package com.milefen.gaming.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.milefen.gaming.GameSDK;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's stored settings, in the SharedPreferences file PREFS_NAME of GameSDK's main context.
 */
public class LocalConfigManager {

    public static final String PREFS_NAME = "milefen_config";

    private static final LocalConfigManager instance = new LocalConfigManager();

    public static LocalConfigManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return GameSDK.getMainContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null rather than 0 when the key is absent, so a stored 0 and no value stay apart;
     * getReUserID and getPopularizeId pass that null on.
     */
    private static Integer getInteger(String key) {
        return prefs().contains(key) ? prefs().getInt(key, 0) : null;
    }

    /**
     * Null when no user id is stored.
     */
    public Integer getReUserID() {
        return getInteger("re_user_id");
    }

    /**
     * 0 when nothing is stored; getParentUserId does the same.
     */
    public long getActivationTime() {
        return prefs().getLong("activation_time", 0);
    }

    public String getUmAppkey() {
        return prefs().getString("um_appkey", null);
    }

    public Integer getPopularizeId() {
        return getInteger("popularize_id");
    }

    public String getInstallVersion() {
        return prefs().getString("install_version", null);
    }

    public String getInstallChannel() {
        return prefs().getString("install_channel", null);
    }

    public long getParentUserId() {
        return prefs().getLong("parent_user_id", 0);
    }

    public String getCpUserId() {
        return prefs().getString("cp_user_id", null);
    }

    public String getGaid() {
        return prefs().getString("gaid", null);
    }

    /**
     * The AB test map, parsed by Gson from the stored JSON, so its numbers are Double. Empty when
     * none is stored.
     */
    public static Map getAbTest() {
        // When nothing is stored, or the parse gives null, this falls back to a new empty map, so
        // callers never get null.
        String json = prefs().getString("ab_test", null);
        Map abTest = json == null ? null : new Gson().fromJson(json, Map.class);
        return abTest == null ? new HashMap() : abTest;
    }

    /**
     * Purchase tokens whose consume failed, to be consumed again later.
     */
    public Set<String> getMissedOrderToken() {
        // A copy, because Android forbids changing the set getStringSet returns; update and remove
        // edit this copy and then store it whole.
        return new HashSet<String>(prefs().getStringSet("missed_order_tokens", new HashSet<String>()));
    }

    /**
     * synchronized so that one read, add and write cannot interleave with another update or
     * remove; adding a token that is already there stores the same set again.
     */
    public synchronized void updateMissedOrderToken(String token) {
        Set<String> tokens = getMissedOrderToken();
        tokens.add(token);
        prefs().edit().putStringSet("missed_order_tokens", tokens).commit();
    }

    public synchronized void removeMissedOrderToken(String token) {
        Set<String> tokens = getMissedOrderToken();
        tokens.remove(token);
        prefs().edit().putStringSet("missed_order_tokens", tokens).commit();
    }
}
