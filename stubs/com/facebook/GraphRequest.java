/*
 * Stand-in for the Facebook SDK's GraphRequest: executeAsync has the stand-in GraphServer answer
 * the request on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the Facebook SDK, executeAsync sends nothing over the network and returns nothing: it
 * posts to the main thread, where GraphServer answers from memory and the callback runs.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Bundle params;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.params = params == null ? new Bundle() : params;
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken token, String id, Callback callback) {
        return new GraphRequest(token, id, null, HttpMethod.DELETE, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = GraphServer.answer(token, path, params, method);
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }
}
