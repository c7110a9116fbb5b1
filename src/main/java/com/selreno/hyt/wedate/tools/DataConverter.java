/*
 * Copies fields between the protobuf messages in Pbct and Pbmsg, the database entities DBUser,
 * Contact and DBChatHistory, and the app's MessageContent bean. Every method returns null for null
 * input and otherwise builds a new object field by field. Protobuf md and data fields are decoded
 * from bytes as UTF-8, and null or empty strings read from the database become "". Contact is used
 * as storage for a message, with its fields reused under other names, so the two toDaoMessage
 * overloads and toMessageContent(Contact) form one mapping that must be changed together.
 */
package com.selreno.hyt.wedate.tools;

import android.text.TextUtils;

import com.selreno.hyt.wedate.bean.MessageContent;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.DBUser;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

public class DataConverter {
    /**
     * Generated protobuf setters reject null strings, so each string getter on dbUser must return
     * a non-null value. The birthday goes in as the only element of a repeated field.
     */
    public static Pbct.UserInfo toUserInfo(DBUser dbUser) {
        if (dbUser != null) {
            return Pbct.UserInfo.newBuilder()
                    .setUid(dbUser.getUid())
                    .setName(dbUser.getName())
                    .setAvatar(dbUser.getAvatar())
                    .setGender(dbUser.getGender())
                    .setCountry(dbUser.getCountry())
                    .setProvince(dbUser.getProvince())
                    .setCity(dbUser.getCity())
                    .setSignature(dbUser.getSignature())
                    .setPhone(dbUser.getPhone())
                    .addBirthday(dbUser.getBirthday())
                    .build();
        } else {
            return null;
        }
    }

    public static DBUser toDBUser(Pbct.UserInfo userInfo) {
        if (userInfo != null) {
            // Birthday stays 0 when the repeated field is empty, and any element after the first
            // is ignored.
            int birthday = 0;
            if (userInfo.getBirthdayCount() > 0) {
                birthday = userInfo.getBirthday(0);
            }
            // The pinyin column is derived from the name through normalizeName rather than read
            // from the message.
            return new DBUser()
                    .setUid(userInfo.getUid())
                    .setName(userInfo.getName())
                    .setPinyin(normalizeName(userInfo.getName()))
                    .setAvatar(userInfo.getAvatar())
                    .setGender(userInfo.getGender())
                    .setSignature(userInfo.getSignature())
                    .setCountry(userInfo.getCountry())
                    .setProvince(userInfo.getProvince())
                    .setCity(userInfo.getCity())
                    .setPhone(userInfo.getPhone())
                    .setBirthday(birthday);
        } else {
            return null;
        }
    }

    /**
     * Reverses toDaoMessage: alias becomes md, remark becomes data, updateTime becomes fid,
     * contactId becomes mid, status becomes mt, createTime becomes gid and source becomes tm. The
     * starred flag is dropped.
     */
    public static MessageContent toMessageContent(Contact daoMessage) {
        if (daoMessage != null) {
            // remark holds the alias column, which ends up as md, and name holds the remark
            // column, which ends up as data.
            String remark = daoMessage.getAlias();
            String name = daoMessage.getRemark();
            if (TextUtils.isEmpty(remark)) {
                remark = "";
            }
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            return new MessageContent()
                        .setFid(daoMessage.getUpdateTime())
                        .setMid(daoMessage.getContactId())
                        .setMt(daoMessage.getStatus())
                        .setGid(daoMessage.getCreateTime())
                        .setTm(daoMessage.getSource())
                        .setMd(remark)
                        .setData(name);
        } else {
            return null;
        }
    }

    /**
     * Mapping used for storage: gid to createTime, fid to updateTime, mt to status, mid to
     * contactId, md to alias, data to remark and tm to source. starred comes from the caller, not
     * from the message.
     */
    public static Contact toDaoMessage(Pbmsg.MessageContent messageContent, boolean starred) {
        if (messageContent != null) {
            return new Contact()
                        .setCreateTime(messageContent.getGid())
                        .setUpdateTime(messageContent.getFid())
                        .setStatus(messageContent.getMt())
                        .setStarred(starred)
                        .setContactId(messageContent.getMid())
                        .setAlias(messageContent.getMd().toStringUtf8())
                        .setRemark(messageContent.getData().toStringUtf8())
                        .setSource(messageContent.getTm());
        } else {
            return null;
        }
    }

    /**
     * Uses the same mapping as the protobuf overload, but md and data are already strings, so
     * nothing is decoded.
     */
    public static Contact toDaoMessage(com.selreno.hyt.wedate.bean.MessageContent messageContent, boolean starred) {
        if (messageContent != null) {
            return new Contact()
                        .setCreateTime(messageContent.getGid())
                        .setUpdateTime(messageContent.getFid())
                        .setStatus(messageContent.getMt())
                        .setStarred(starred)
                        .setContactId(messageContent.getMid())
                        .setAlias(messageContent.getMd())
                        .setRemark(messageContent.getData())
                        .setSource(messageContent.getTm());
        } else {
            return null;
        }
    }

    /**
     * A chat record has no group id, so gid is always 0 in the result. toId and the sent flag are
     * dropped.
     */
    public static com.selreno.hyt.wedate.bean.MessageContent toMessageContent(DBChatHistory chatRecord) {
        if (chatRecord != null) {
            String md = chatRecord.getDigest();
            String data = chatRecord.getData();
            if (TextUtils.isEmpty(md)) {
                md = "";
            }
            if (TextUtils.isEmpty(data)) {
                data = "";
            }
            return new com.selreno.hyt.wedate.bean.MessageContent()
                    .setFid(chatRecord.getFromId())
                    .setMid(chatRecord.getMid())
                    .setTm(chatRecord.getTimestamp())
                    .setMt(chatRecord.getMessageType())
                    .setGid(0)
                    .setMd(md)
                    .setData(data);
        } else {
            return null;
        }
    }

    /**
     * peerId becomes toId and the record is always marked as sent. The bean overload below fills
     * the same fields.
     */
    public static DBChatHistory toDaoRecord(Pbmsg.MessageContent messageContent, long peerId) {
        if (messageContent != null) {
            return new DBChatHistory()
                        .setFromId(messageContent.getFid())
                        .setToId(peerId)
                        .setSented(true)
                        .setMid(messageContent.getMid())
                        .setDigest(messageContent.getMd().toStringUtf8())
                        .setMessageType(messageContent.getMt())
                        .setTimestamp(messageContent.getTm())
                        .setData(messageContent.getData().toStringUtf8());
        } else {
            return null;
        }
    }

    public static DBChatHistory toDaoRecord(com.selreno.hyt.wedate.bean.MessageContent messageContent, long peerId) {
        if (messageContent != null) {
            return new DBChatHistory()
                        .setFromId(messageContent.getFid())
                        .setToId(peerId)
                        .setSented(true)
                        .setMid(messageContent.getMid())
                        .setDigest(messageContent.getMd())
                        .setMessageType(messageContent.getMt())
                        .setTimestamp(messageContent.getTm())
                        .setData(messageContent.getData());
        } else {
            return null;
        }
    }

    /**
     * Straight field copy. Only md and data change form, from protobuf bytes to UTF-8 strings.
     */
    public static com.selreno.hyt.wedate.bean.MessageContent toMessageContent(Pbmsg.MessageContent messageContent) {
        if (messageContent != null) {
            return new com.selreno.hyt.wedate.bean.MessageContent()
                    .setGid(messageContent.getGid())
                    .setFid(messageContent.getFid())
                    .setTm(messageContent.getTm())
                    .setMt(messageContent.getMt())
                    .setMid(messageContent.getMid())
                    .setMd(messageContent.getMd().toStringUtf8())
                    .setData(messageContent.getData().toStringUtf8());
        } else {
            return null;
        }
    }

    /**
     * Null or empty input, or an empty result from the pinyin library, gives "". Otherwise the
     * converted text has no separator and is uppercased, so a name whose pinyin comes back as
     * "zhangsan" becomes "ZHANGSAN".
     */
    public static String normalizeName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String pinyin = com.github.promeg.pinyinhelper.Pinyin.toPinyin(name, "");
        if (TextUtils.isEmpty(pinyin)) {
            return "";
        }
        return pinyin.toUpperCase();
    }
}
