/*
 * Mutable bean with a setter for every field, so the notice body can be filled piece by piece. The
 * excutor and each affected member share one nested type, MembersBean, holding a display name and
 * a uid.
 */
package com.selreno.hyt.wedate.bean.chatitem;

import java.util.List;

/**
 * The body (md) of a group operation notice: what was done, by whom (excutor), to whom (members),
 * and any text it carries (content).
 */
public class NoticeOperation {
    private String operation;
    private String content;
    private MembersBean excutor;
    /**
     * Null until set, so callers should not assume an empty list.
     */
    private List<MembersBean> members;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MembersBean getExcutor() {
        return excutor;
    }

    public void setExcutor(MembersBean excutor) {
        this.excutor = excutor;
    }

    public List<MembersBean> getMembers() {
        return members;
    }

    public void setMembers(List<MembersBean> members) {
        this.members = members;
    }

    public static class MembersBean {
        private String name;
        /**
         * Boxed Long, so it is null when unset; unboxing it into a long without a check throws.
         */
        private Long uid;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getUid() {
            return uid;
        }

        public void setUid(Long uid) {
            this.uid = uid;
        }
    }
}
