package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.bean.LocationItem;

/**
 * The place picked on the location screen and the path of the map snapshot.
 */
public class ShareLocation {
    private LocationItem item;
    private String imgPath;

    public ShareLocation(LocationItem item, String imgPath) {
        this.item = item;
        this.imgPath = imgPath;
    }

    public LocationItem getItem() {
        return item;
    }

    public String getImgPath() {
        return imgPath;
    }
}
