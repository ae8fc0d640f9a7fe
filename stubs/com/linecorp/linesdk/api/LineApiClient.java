/*
 * Stand-in for the LINE SDK's API client (LINE Login, a sign-in service): answers from the token
 * that a login of its channel kept in the token store.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.AccessTokenStore;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineApiClient {

    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /** Succeeds only while a login's token is kept. */
    public LineApiResponse<LineAccessToken> verifyToken() {
        // Checks the store only; the LINE SDK asks its server.
        return getCurrentAccessToken();
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineAccessToken token = AccessTokenStore.get(channelId);
        return token != null
                ? LineApiResponse.createAsSuccess(token)
                : LineApiResponse.<LineAccessToken>createAsError(LineApiResponseCode.SERVER_ERROR);
    }

    /** Drops the kept token. */
    public LineApiResponse<?> logout() {
        AccessTokenStore.clear(channelId);
        return LineApiResponse.createAsSuccess(null);
    }
}
