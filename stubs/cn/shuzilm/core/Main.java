/*
 * Records each call in calls, keeps config and data in plain maps, and answers every query with
 * one random id per process, calling any listener at once on the caller's thread.
 */
package cn.shuzilm.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Shuzilm device-ID SDK, which is not to be had here. It records what reaches it,
 * keeps the configuration and data it is given, and answers queries with one random id per
 * process.
 */
public class Main {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, String> config = new HashMap<>();
    public static final Map<String, String> data = new HashMap<>();
    public static final String queryId = UUID.randomUUID().toString();

    public static void init(Context context, String key) {
        calls.add("init " + key);
    }

    public static void setConfig(String key, String value) {
        calls.add("setConfig " + key);
        config.put(key, value);
    }

    public static int setData(String field, String value) {
        calls.add("setData " + field);
        data.put(field, value);
        return 0;
    }

    public static Map onEvent(Context context, String tag, String key, String value, int op, Listener listener) {
        calls.add("onEvent " + tag + " " + key + "=" + value);
        Map<String, String> result = new HashMap<>();
        result.put(key, value);
        if (listener != null) {
            listener.handler(queryId);
        }
        return result;
    }

    public static String getQueryID(Context context, String tag, String value) {
        calls.add("getQueryID " + tag);
        return queryId;
    }

    public static Map getQueryID(Context context, String tag, String value, int op, Listener listener) {
        calls.add("getQueryID " + tag);
        if (listener != null) {
            listener.handler(queryId);
        }
        return Collections.singletonMap("id", queryId);
    }
}
