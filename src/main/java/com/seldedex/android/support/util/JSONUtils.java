package com.seldedex.android.support.util;

import org.json.JSONObject;

import java.util.Map;

public class JSONUtils {

    /**
     * Nested maps and lists become nested JSON objects and arrays.
     */
    public static JSONObject mapToJson(Map<String, ?> map) {
        return new JSONObject(map);
    }
}
