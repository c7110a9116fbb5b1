/*
 * Reply object with no setters, so code and data are only ever filled by parsing the reply.
 */
package com.selreno.hyt.wedate.bean;

import java.util.List;

/**
 * Reply to the UDP "allocate/chat" request: {"code":0,"data":[{"addrs":[...],"chat_port":N}]}.
 */
public class UdpServer {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private List<String> addrs;
        /**
         * The field name keeps the reply's chat_port key as is.
         */
        private int chat_port;

        public List<String> getAddrs() {
            return addrs;
        }

        public int getChat_port() {
            return chat_port;
        }
    }
}
