// Stand-in for RxEasyHttp's ApiException: the failure handed to a callback's onError.
package com.zhouyou.http.exception;

/** A failed request: code is the HTTP status, or -1 when no answer came (no connection, I/O error). */
public class ApiException extends Exception {
    private final int code;

    public ApiException(Throwable throwable, int code) {
        super(throwable == null ? "HTTP " + code : throwable.getMessage(), throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message=" + getMessage() + "}";
    }
}
