package com.selreno.hyt.wedate.bean;

/**
 * The server's answer to a failed register request.
 */
public class HttpRegisterError {
    private String message;

    public String getMessage() {
        return message;
    }
}
