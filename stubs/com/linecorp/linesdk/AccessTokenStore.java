/*
 * Stand-in for the LINE SDK's token store (LINE Login, a sign-in service): the token of the last
 * successful login of each channel, kept for every client of that channel until a logout.
 */
package com.linecorp.linesdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccessTokenStore {

    private static final Map<String, LineAccessToken> TOKENS = new ConcurrentHashMap<>();

    private AccessTokenStore() {
    }

    public static void save(String channelId, LineAccessToken token) {
        TOKENS.put(channelId, token);
    }

    /** The kept token, or null. */
    public static LineAccessToken get(String channelId) {
        return TOKENS.get(channelId);
    }

    public static void clear(String channelId) {
        TOKENS.remove(channelId);
    }
}
