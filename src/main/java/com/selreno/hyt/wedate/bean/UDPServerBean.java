/*
 * Builds a nested request object whose method string defaults to "allocate/chat" and whose args
 * hold a location, a count and a ver number. Most setters on the outer class, ArgsBean and LocBean
 * return their own instance, so a request can be assembled in one chained expression, e.g. new
 * UDPServerBean().setArgs(new ArgsBean().setCount(n).setLoc(loc)).
 */
package com.selreno.hyt.wedate.bean;

public class UDPServerBean {

    /**
     * Every new instance starts with this method value; it changes only if setMethod replaces it.
     */
    private String method = "allocate/chat";
    /**
     * Null until setArgs is called, so getArgs returns null before that.
     */
    private ArgsBean args;

    public String getMethod() {
        return method;
    }

    public UDPServerBean setMethod(String method) {
        this.method = method;
        return this;
    }

    public ArgsBean getArgs() {
        return args;
    }

    public UDPServerBean setArgs(ArgsBean args) {
        this.args = args;
        return this;
    }

    public static class ArgsBean {

        private LocBean loc;
        private int count;
        private int ver;

        public int getVer() {
            return ver;
        }

        /**
         * Unlike the other setters here it returns void, so it ends a chain and must be called as
         * a separate statement.
         */
        public void setVer(int ver) {
            this.ver = ver;
        }

        public int getCount() {
            return count;
        }

        public ArgsBean setCount(int count) {
            this.count = count;
            return this;
        }

        public LocBean getLoc() {
            return loc;
        }

        public ArgsBean setLoc(LocBean loc) {
            this.loc = loc;
            return this;
        }

        public static class LocBean {

            /**
             * Both coordinates stay 0.0 until their setters run.
             */
            private double lon;
            private double lat;

            public double getLat() {
                return lat;
            }

            public LocBean setLat(double lat) {
                this.lat = lat;
                return this;
            }

            public double getLon() {
                return lon;
            }

            public LocBean setLon(double lon) {
                this.lon = lon;
                return this;
            }
        }
    }
}
