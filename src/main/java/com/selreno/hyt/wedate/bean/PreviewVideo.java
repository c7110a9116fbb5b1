package com.selreno.hyt.wedate.bean;

import java.io.Serializable;

/**
 * One video to preview: the path of its file.
 */
public class PreviewVideo implements Serializable {
    private String path;

    public PreviewVideo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
