/*
 * Holds the outcome of one post attempt made by SnNetworHelper: the HTTP code (or -1 after an
 * exception), the body (kept only for 200), the error text and the retry flag. All fields are
 * final.
 */
package com.tormelin.shennong.bean;

/** The answer of one request to the monitoring server: HTTP code, body, and error text. */
public class ResponseData {
    private final int code;
    private final String result;
    private final String errorMsg;
    private final boolean isRetry;

    public ResponseData(int code, String result, String errorMsg, boolean isRetry) {
        this.code = code;
        this.result = result;
        this.errorMsg = errorMsg;
        this.isRetry = isRetry;
    }

    public boolean isOk() {
        // Code 200 alone is not enough. A null or empty body also fails, which makes request try
        // again.
        return code == 200 && result != null && !result.isEmpty();
    }

    public boolean isRetry() {
        return isRetry;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        // The body is left out, so large responses do not fill the text.
        return "ResponseData{code=" + code + ", errorMsg=" + errorMsg + ", isRetry=" + isRetry + "}";
    }
}
