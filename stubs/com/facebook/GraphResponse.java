/*
 * Stand-in for the Facebook SDK's GraphResponse: the raw JSON answer or the error.
 */
package com.facebook;

public final class GraphResponse {

    private final String raw;
    private final FacebookRequestError error;

    GraphResponse(String raw, FacebookRequestError error) {
        this.raw = raw;
        this.error = error;
    }

    public String getRawResponse() {
        return raw;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
