/*
 * Stand-in for the Facebook SDK's ShareLinkContent: a link to share, kept as the extras of the
 * stand-in share and message screens (link, title, image, description).
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent {

    private final Bundle extras;

    private ShareLinkContent(Bundle extras) {
        this.extras = extras;
    }

    public Bundle toBundle() {
        return new Bundle(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setContentUrl(Uri url) {
            extras.putString("link", String.valueOf(url));
            return this;
        }

        public Builder setContentTitle(String title) {
            extras.putString("title", title);
            return this;
        }

        public Builder setImageUrl(Uri url) {
            extras.putString("image", String.valueOf(url));
            return this;
        }

        public Builder setContentDescription(String description) {
            extras.putString("description", description);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(new Bundle(extras));
        }
    }
}
