/*
 * Pairs a ChatPicBean with a long id so both travel as one event object.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean;

public class PicClick {
    private ChatPicBean bean;
    private long mid;

    /**
     * The id argument is stored in mid and read back through getMid.
     */
    public PicClick(ChatPicBean bean, long id) {
        this.bean = bean;
        this.mid = id;
    }

    public ChatPicBean getBean() {
        return bean;
    }

    public void setBean(ChatPicBean bean) {
        this.bean = bean;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }
}
