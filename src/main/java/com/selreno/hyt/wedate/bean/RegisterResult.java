package com.selreno.hyt.wedate.bean;

/**
 * The server's answer to a register request; message holds the registered account.
 */
public class RegisterResult<T> {
    private T message;

    public T getMessage() {
        return message;
    }
}
