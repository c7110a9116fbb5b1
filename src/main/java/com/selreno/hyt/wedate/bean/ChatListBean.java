/*
 * Describes one row of a chat list. A row is either a one-to-one chat with a uid and a DBUser or,
 * when isGroup is set, a group with a gid, gname and gavatar. Each row also carries the last
 * message, its mid, an unread count, and shut, top and atMe flags. Setters return this so a row
 * can be built in one chained expression, and compareTo sorts rows by timestamp, newest first.
 */
package com.selreno.hyt.wedate.bean;

import android.support.annotation.NonNull;

import com.selreno.hyt.wedate.dao.DBUser;

public class ChatListBean implements Comparable<ChatListBean> {
	private boolean isSystem = false;	// 是否是官方推送
	private int systemId = 0;		// 官方推送的id
	private int timestamp = 0;		// 最后推送消息的时间
	private String lastMsg = "";		// 最新的推送消息
	private long lastMid = 0;		// 最新的推送消息的mid
	private boolean isShut = false;		// 消息推送是否被静止
	private boolean isTop = false;		// 是否置顶
	private int newSum = 0;		// 没读消息的数量
	private long uid = 0;		// 该推送的用户id
	private DBUser user = null;		// 该推送用户的信息
	private boolean isGroup = false;	// 当前聊天是否是群聊消息
	private boolean atMe = false;	// 群聊消息是否有@用户
	/**
	 * Unlike the other group fields, gavatar starts as null rather than empty, so readers of
	 * getGavatar() must allow for null. gid starts at 0 and gname as an empty string.
	 */
	private long gid = 0;
	private String gname = "";
	private String[] gavatar = null;



	public boolean isSystem() {
		return isSystem;
	}

	public ChatListBean setSystem(boolean isSystem) {
		this.isSystem = isSystem;
		return this;
	}

	public int getSystemId() {
		return systemId;
	}

	public ChatListBean setSystemId(int id) {
		systemId = id;
		return this;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public ChatListBean setTimestamp(int timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public ChatListBean setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
		return this;
	}

	public long getLastMid() {
		return lastMid;
	}

	public ChatListBean setLastMid(long lastMid) {
		this.lastMid = lastMid;
		return this;
	}

	public boolean isShut() {
		return isShut;
	}

	public ChatListBean setShut(boolean isShut) {
		this.isShut = isShut;
		return this;
	}

	public boolean isTop() {
		return isTop;
	}

	public ChatListBean setTop(boolean top) {
		isTop = top;
		return this;
	}

	public int getNewSum() {
		return newSum;
	}

	public ChatListBean setNewSum(int newSum) {
		this.newSum = newSum;
		return this;
	}

	public DBUser getUser() {
		return user;
	}

	public ChatListBean setUser(DBUser user) {
		this.user = user;
		return this;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public ChatListBean setGroup(boolean group) {
		isGroup = group;
		return this;
	}

	public long getUid() {
		return uid;
	}

	public ChatListBean setUid(long uid) {
		this.uid = uid;
		return this;
	}

	public long getGid() {
		return gid;
	}

	public ChatListBean setGid(long gid) {
		this.gid = gid;
		return this;
	}

	public String getGname() {
		return gname;
	}

	public ChatListBean setGname(String gname) {
		this.gname = gname;
		return this;
	}

	public String[] getGavatar() {
		return gavatar;
	}

	public ChatListBean setGavatar(String[] gavatar) {
		this.gavatar = gavatar;
		return this;
	}

	public boolean isAtMe() {
		return atMe;
	}

	public ChatListBean setAtMe(boolean atMe) {
		this.atMe = atMe;
		return this;
	}

	@Override
	public int compareTo(@NonNull ChatListBean other) {
		return Integer.compare(other.getTimestamp(), timestamp);
	}
}
