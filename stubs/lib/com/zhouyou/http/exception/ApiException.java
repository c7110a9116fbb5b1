// Stand-in for RxEasyHttp (com.zhouyou.http, not served by Maven Central): the called members, doing real HTTP over HttpURLConnection.
package com.zhouyou.http.exception;

public class ApiException extends Exception {

    private final int code;

    public ApiException(Throwable cause, int code) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
