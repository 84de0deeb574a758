/*
 * Stand-in for the LINE SDK (a sign-in service, not served): an error code and its message.
 */
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineApiError implements Serializable {
    private final int httpResponseCode;
    private final String message;

    public LineApiError(int httpResponseCode, String message) {
        this.httpResponseCode = httpResponseCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
