// Stand-in for PictureSelector (com.luck.picture.lib, not served by Maven Central): one picked file.
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Serializable here, whereas PictureSelector's LocalMedia is Parcelable, so it cannot be put into
 * an Intent as a Parcelable extra.
 */
public class LocalMedia implements Serializable {
    private String path;
    private String compressPath;
    private String cutPath;
    private boolean compressed;
    private boolean cut;
    private String pictureType;

    public LocalMedia() {
    }

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public String getPictureType() {
        return pictureType;
    }
}
