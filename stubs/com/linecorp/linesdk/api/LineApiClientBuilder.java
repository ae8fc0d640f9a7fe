/* Stand-in for the LINE SDK's API client builder (LINE Login, a sign-in service). */
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        if (context == null || channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("context and channel id are needed");
        }
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(channelId);
    }
}
