package com.selreno.hyt.wedate.bean;

import java.util.List;

/**
 * One set of evaluation labels of the labels config, by name; each V holds a list of labels.
 */
public class WyLabelsResult {
    private String name;
    private List<VBean> v;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VBean> getV() {
        return v;
    }

    public void setV(List<VBean> v) {
        this.v = v;
    }

    public static class VBean {
        private List<String> l;

        public List<String> getL() {
            return l;
        }

        public void setL(List<String> l) {
            this.l = l;
        }
    }
}
