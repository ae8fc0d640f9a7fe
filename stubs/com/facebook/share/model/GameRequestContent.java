/*
 * Stand-in for the Facebook SDK's GameRequestContent: a game request, kept as the extras of the
 * stand-in request screen (message, title, data, to).
 */
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent {

    private final Bundle extras;

    private GameRequestContent(Bundle extras) {
        this.extras = extras;
    }

    public Bundle toBundle() {
        return new Bundle(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setMessage(String message) {
            extras.putString("message", message);
            return this;
        }

        public Builder setTitle(String title) {
            extras.putString("title", title);
            return this;
        }

        public Builder setData(String data) {
            extras.putString("data", data);
            return this;
        }

        public Builder setTo(String to) {
            extras.putString("to", to);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(new Bundle(extras));
        }
    }
}
