/*
 * Stand-in for the Facebook SDK's CallbackManager: takes the results of the stand-in login and
 * dialog screens (by request code) and calls the callback registered for that screen. A result
 * with EXTRA_ERROR gives onError, RESULT_CANCELED gives onCancel, else the screen's reader makes
 * the success result (a reader throws FacebookException when the result lacks what it needs).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {

    public static final String EXTRA_ERROR = "error";

    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public <R> void register(int requestCode, FacebookCallback<R> callback, Function<Intent, R> reader) {
        handlers.put(requestCode, (resultCode, data) -> {
            String error = data.getStringExtra(EXTRA_ERROR);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (error != null) {
                callback.onError(new FacebookException(error));
            } else {
                R result;
                try {
                    result = reader.apply(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.accept(resultCode, data == null ? new Intent() : data);
        return true;
    }
}
