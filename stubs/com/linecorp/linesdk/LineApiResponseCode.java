/* Stand-in for the LINE SDK's response codes (LINE Login, a sign-in service). */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    /** The server turned the request down, e.g. no valid token. */
    SERVER_ERROR,
    /** Nothing usable came back, e.g. no login result at all. */
    INTERNAL_ERROR
}
