/* Stand-in for the LINE SDK's login result (LINE Login, a sign-in service): a response code and, on success, the credential. */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginResult {

    private final LineApiResponseCode responseCode;
    private final LineCredential lineCredential;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential) {
        this.responseCode = responseCode;
        this.lineCredential = lineCredential;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** The credential of a successful login, else null. */
    public LineCredential getLineCredential() {
        return lineCredential;
    }
}
