package com.drasania.payment.iab;

/**
 * Exception thrown when something went wrong with in-app billing. An
 * GooglePayException has associated with it a GooglePayResult (an error). To get the
 * GooglePayResult call GooglePayException.getResult().
 */
public class GooglePayException extends Exception {
    /**
     * This is never null. Every constructor passes a result through to the last one.
     */
    GooglePayResult mResult;

    public GooglePayException(GooglePayResult r) {
        this(r, null);
    }
    public GooglePayException(int response, String message) {
        this(new GooglePayResult(response, message));
    }
    /**
     * The exception message is taken from the result, so the result must not be null.
     */
    public GooglePayException(GooglePayResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public GooglePayException(int response, String message, Exception cause) {
        this(new GooglePayResult(response, message), cause);
    }

    /** Returns the GooglePayResult associated with this exception. */
    public GooglePayResult getResult() { return mResult; }
}
