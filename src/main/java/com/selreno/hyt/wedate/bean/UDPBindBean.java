/*
 * Request object shaped for JSON: method is fixed by its initializer and has no setter, while args
 * carries the phone being checked.
 */
package com.selreno.hyt.wedate.bean;

/**
 * UDP request asking whether a phone number is already bound, {"method":"bind/phone","args":{"phone":...}}.
 */
public class UDPBindBean {

    private String method = "bind/phone";
    /**
     * Null until setArgs runs; a request serialized before that carries no phone.
     */
    private ArgsBean args;

    public String getMethod() {
        return method;
    }

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }

    public static class ArgsBean {
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
