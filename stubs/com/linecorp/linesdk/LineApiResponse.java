/*
 * Stand-in for the LINE SDK (a sign-in service, not served): nobody is logged in to LINE here, so
 * the API client answers every call with a "not logged in" error.
 */
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;
    private final LineApiError errorData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData, LineApiError errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public static <T> LineApiResponse<T> createAsError(LineApiResponseCode code, LineApiError error) {
        return new LineApiResponse<>(code, null, error);
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public R getResponseData() {
        if (!isSuccess()) {
            throw new IllegalStateException("response data is not available for an error response");
        }
        return responseData;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
