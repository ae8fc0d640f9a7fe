package com.drasania.payment.iab;

/** Outcome of a billing operation: the service's response code (0 is ok) and a message. */
public class GooglePayResult {
    int mResponse;
    String mMessage;

    public GooglePayResult(int response, String message) {
        mResponse = response;
        // The code is appended to the message: "Setup done." with 0 gives "Setup done. (response:
        // 0)".
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == GooglePayHelper.OK; }
    public boolean isFailure() { return !isSuccess(); }
}
