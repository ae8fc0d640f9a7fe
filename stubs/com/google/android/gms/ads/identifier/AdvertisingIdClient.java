/*
 * Stand-in for Play services' AdvertisingIdClient (the advertising id, an ad service): answers the
 * ad id that the stand-in holds; without one there is no ad id service and the call throws.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

public final class AdvertisingIdClient {

    private static volatile String adId;

    private AdvertisingIdClient() {
    }

    /** The ad id the service answers; null means there is no ad id service. */
    public static void setAdvertisingId(String value) {
        adId = value;
    }

    /** Blocking call, so not on the main thread. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String id = adId;
        if (context == null || id == null) {
            throw new IOException("Google Play services not available");
        }
        return new Info(id);
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
