/*
 * Wraps a GroupInfo with an array of image strings and a switch flag. The no-argument constructor
 * delegates with a null group.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.dao.GroupInfo;

public final class CroupChatData {
    private GroupInfo group;
    public final GroupInfo getGroup() { return this.group; }
    public final void setGroup(GroupInfo group) { this.group = group; }

    public CroupChatData(){
        this(null);
    }
    public CroupChatData(GroupInfo group) {
        this.group = group;
    }

    /**
     * Starts as an empty array rather than null, so callers can loop over it before setImages is
     * called.
     */
    private String[] images = new String[0];
    public final String[] getImages() { return this.images; }
    public final void setImages(String[] images) {
        this.images = images; }

    private boolean switchOn;
    /**
     * getSwitch and setSwitch read and write the switchOn field.
     */
    public final boolean getSwitch() { return this.switchOn; }
    public final void setSwitch(boolean switchOn) { this.switchOn = switchOn; }
}
