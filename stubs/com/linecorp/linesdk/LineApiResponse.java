/* Stand-in for the LINE SDK's API response (LINE Login, a sign-in service): a response code and, on success, its data. */
package com.linecorp.linesdk;

public class LineApiResponse<R> {

    private final LineApiResponseCode responseCode;
    private final R responseData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T data) {
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, data);
    }

    public static <T> LineApiResponse<T> createAsError(LineApiResponseCode code) {
        return new LineApiResponse<>(code, null);
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    /** The data of a successful response; there is none otherwise. */
    public R getResponseData() {
        if (!isSuccess()) {
            throw new IllegalStateException("no data in a " + responseCode + " response");
        }
        return responseData;
    }
}
