/*
 * Stand-in for the Adjust SDK (Adjust, an ad attribution service): tracked events are kept in
 * TRACKED instead of being sent; the adid is the one the stand-in was given, null until then.
 */
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Adjust {

    public static final List<AdjustEvent> TRACKED = new CopyOnWriteArrayList<>();

    private static volatile String adid;

    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        if (event != null && event.getEventToken() != null && !event.getEventToken().isEmpty()) {
            TRACKED.add(event);
        }
    }

    public static String getAdid() {
        return adid;
    }

    /** Gives the stand-in its adid, as the attribution server would. */
    public static void setAdid(String value) {
        adid = value;
    }
}
