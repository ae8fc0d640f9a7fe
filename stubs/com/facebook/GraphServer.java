/*
 * Stand-in for Facebook's Graph API server: an in-memory store of JSON objects by path, filled
 * by its caller (put). Each request is logged in REQUESTS as "METHOD path?k=v&..." and answered
 * from the store: GET gives the object at the path (a "limit" parameter cuts its "data" list),
 * DELETE removes it; no token or nothing at the path gives a FacebookRequestError.
 */
package com.facebook;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphServer {

    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> OBJECTS = new ConcurrentHashMap<>();

    public static void put(String path, JSONObject object) {
        OBJECTS.put(path, object);
    }

    public static JSONObject get(String path) {
        return OBJECTS.get(path);
    }

    public static void clear() {
        OBJECTS.clear();
        REQUESTS.clear();
    }

    static GraphResponse answer(AccessToken token, String path, Bundle params, HttpMethod method) {
        StringBuilder line = new StringBuilder(method + " " + path);
        for (String key : new TreeSet<>(params.keySet())) {
            line.append(line.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(params.get(key));
        }
        REQUESTS.add(line.toString());
        if (token == null) {
            return error(401, "an access token is required");
        }
        JSONObject object = OBJECTS.get(path);
        if (object == null) {
            return error(404, "nothing at " + path);
        }
        if (method == HttpMethod.DELETE) {
            OBJECTS.remove(path);
            return new GraphResponse("{\"success\":true}", null);
        }
        String limit = params.getString("limit");
        JSONArray data = object.optJSONArray("data");
        try {
            if (limit != null && data != null) {
                JSONArray cut = new JSONArray();
                for (int i = 0; i < Math.min(Integer.parseInt(limit), data.length()); i++) {
                    cut.put(data.get(i));
                }
                object = new JSONObject(object.toString()).put("data", cut);
            }
        } catch (NumberFormatException | JSONException e) {
            return error(400, "bad limit " + limit);
        }
        return new GraphResponse(object.toString(), null);
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
