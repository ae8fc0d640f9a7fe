/*
 * Stand-in for the Facebook SDK's FacebookRequestError: the error a Graph request answers with.
 */
package com.facebook;

public final class FacebookRequestError {

    private final int code;
    private final String message;

    public FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError(" + code + ": " + message + ")";
    }
}
