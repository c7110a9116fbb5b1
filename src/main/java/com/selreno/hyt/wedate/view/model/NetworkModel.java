/*
 * Wraps chat-server requests for users, configs, groups, friends, messages and online status
 * behind callback-style methods. Most public methods hand a request to the ChatPresenter singleton
 * with an anonymous ProtoSendCallback. A reply counts as valid only when its sequence equals
 * Constants.sequenceA, and the caller's callback gets a success flag plus the server status or
 * error code. User lookups read the local user cache through UserDaoHolder first and fall back to
 * the server. The private cycleQueryUsersInfo resolves uid lists in batches, recursing through
 * asynchronous replies, and the group queries feed member uids into it to build user lists, avatar
 * URLs and a fallback group name.
 */
package com.selreno.hyt.wedate.view.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.callback.GroupInfoLoadCallback;
import com.selreno.hyt.wedate.callback.GroupMembersLoadCallback;
import com.selreno.hyt.wedate.callback.GroupQueryCallback;
import com.selreno.hyt.wedate.callback.GroupUsersLoadCallback;
import com.selreno.hyt.wedate.callback.ProtoResponseCallback;
import com.selreno.hyt.wedate.callback.SingleUserListCallback;
import com.selreno.hyt.wedate.callback.UserInfoCallback;
import com.selreno.hyt.wedate.callback.UserListCallback;
import com.selreno.hyt.wedate.callback.WyUserListCallback;
import com.selreno.hyt.wedate.bean.bus.BinaryBean;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import www.dittor.chat.Pbcfg;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbfriend;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbp2p;
import www.dittor.chat.Pbuser;
import www.dittor.chat.Pbwy;

/**
 * Holds no mutable state of its own; every method reaches the shared presenter singleton and cache
 * holder, so separate instances behave the same.
 */
public class NetworkModel {
    /**
     * Status code reported when a reply arrives with a sequence other than Constants.sequenceA. It
     * is kept apart from the server errorCode, which onError forwards unchanged. It is protected,
     * so subclasses can report the same value.
     */
    protected final int NET_ERROR = -1;

    /**
     * Success needs both a matching sequence and a non-null response. The server status is passed
     * through even when it is not Errors.None, so the caller must still check it. Every other
     * outcome reports false with a null status and null user.
     */
    public void queryUserByUid(long uid, UserInfoCallback cb) {
        ChatPresenter.getInstance().queryUserInfo(uid, new ProtoSendCallback<Pbuser.UserQueryInfoResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbuser.UserQueryInfoResponse rsp) throws InvalidProtocolBufferException {
                // Base-class handling runs before the outcome is forwarded; every handler in this
                // class keeps that order.
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA && rsp != null) {
                    cb.onUserInfoLoaded(true, rsp.getStatus(), rsp.getUser());
                } else cb.onUserInfoLoaded(false, null, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onUserInfoLoaded(false, null, null);
            }
        });
    }

    /**
     * On a cache hit the callback fires synchronously with Errors.None and the converted cached
     * user, and no server request is made, so cached data is not refreshed. On a miss it delegates
     * to queryUserByUid, whose callback arrives later.
     */
    public void queryUserFromCacheOrNetwork(long uid, UserInfoCallback cb) {
        DBUser user = UserDaoHolder.instance.getUser(uid);
        if (user == null) {
            queryUserByUid(uid, cb);
        } else {
            cb.onUserInfoLoaded(true, Pbct.Errors.None, DataConverter.toUserInfo(user));
        }
    }

    /**
     * Returns null when the DAO is unavailable, and cycleQueryUsersInfo treats that exactly like
     * having no cache hits. Uids that are not cached are simply absent from the returned list.
     */
    protected List<DBUser> queryMultUserFromCache(List<Long> uidList) {
        UserDao<DBUser> userDao = UserDaoHolder.instance.getUserDao();
        if (userDao == null) return null;
        else return userDao.findByIds(uidList);
    }

    /**
     * The success flag reflects only the sequence match; the server's own result is in the status
     * value and the raw response handed to the caller.
     */
    public void queryConfigByName(String name, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().queryUserConfig(name, new ProtoSendCallback<Pbcfg.ConfigUserReadResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbcfg.ConfigUserReadResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA) {
                    cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                } else {
                    cb.onProtoResponse(false, NET_ERROR, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onProtoResponse(false, errorCode, null);
            }
        });
    }

    /**
     * Uses the same reply mapping as the config read: true with the server status on a matching
     * sequence, NET_ERROR on a mismatch, and the errorCode on failure.
     */
    public void updateConfigByName(String name, String newValue, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().writeUserConfig(name, newValue, new ProtoSendCallback<Pbcfg.ConfigUserWriteResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbcfg.ConfigUserWriteResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA) {
                    cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                } else {
                    cb.onProtoResponse(false, NET_ERROR, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onProtoResponse(false, errorCode, null);
            }
        });
    }

    /**
     * The response status is not checked here, so a reply with a non-None status still reports
     * true and the caller must inspect rsp. fillNickname is forwarded to the presenter unchanged.
     */
    public void queryGroupByGid(long gid, boolean fillNickname, GroupQueryCallback cb) {
        ChatPresenter.getInstance().groupQueryInfo(gid, fillNickname, new ProtoSendCallback<Pbgroup.GroupQueryInfoResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbgroup.GroupQueryInfoResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA && rsp != null) {
                    cb.onGroupQueried(true, rsp);
                } else cb.onGroupQueried(false, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onGroupQueried(false, null);
            }
        });
    }

    /**
     * The uid list is copied because cycleQueryUsersInfo removes entries from it, which would
     * otherwise change the caller's list. Batches hold 25 uids. The callback always reports true,
     * even when a failed batch cut the loop short and only part of the users were loaded.
     */
    public void queryMembers(List<Long> uidList, UserListCallback cb) {
        cycleQueryUsersInfo(new ArrayList<>(uidList), new ArrayList<Pbct.UserInfo>(),
                25, new SingleUserListCallback() {
                    @Override
                    public void onSingleUserListLoaded(ArrayList<Pbct.UserInfo> queriedList) {
                        cb.onUserListLoaded(true, queriedList);
                    }
                });
    }

    /**
     * 获取群成员头像+名称
     */
    public void queryGroupInfoMembers(long gid, GroupUsersLoadCallback cb) {
        // Member details need a successful group-info reply first; fillNickname is always true
        // here.
        ChatPresenter.getInstance().groupQueryInfo(gid, true,
                new ProtoSendCallback<Pbgroup.GroupQueryInfoResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbgroup.GroupQueryInfoResponse rsp) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, rsp);
                        if (sequence == Constants.sequenceA && rsp != null) {
                            // A non-None status reports false but still passes rsp, so the caller
                            // can read the status. This differs from queryGroupAvatarName, which
                            // passes null.
                            if (rsp.getStatus() == Pbct.Errors.None) {
                                // The member list from the protobuf message is copied into a
                                // mutable ArrayList before it enters the batch loop.
                                List<Long> uidList = new ArrayList<>(rsp.getGroup().getMembersList());
                                cycleQueryUsersInfo(new ArrayList<>(uidList), new ArrayList<Pbct.UserInfo>(),
                                        50,
                                        new SingleUserListCallback() {
                                            @Override
                                            public void onSingleUserListLoaded(ArrayList<Pbct.UserInfo> queriedList) {
                                                // The final callback carries the outer rsp captured
                                                // from the group reply, together with every user the
                                                // loop collected.
                                                cb.onGroupUsersLoaded(true, rsp, queriedList);
                                            }
                                        });
                            } else {
                                cb.onGroupUsersLoaded(false, rsp, null);
                            }
                        } else {
                            cb.onGroupUsersLoaded(false, null, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        cb.onGroupUsersLoaded(false, null, null);
                    }
                });
    }

    /**
     * 获取群成员头像+群名称 群名称为空时由前9个群成员名称拼接
     */
    public void queryGroupAvatarName(long gid, GroupMembersLoadCallback cb) {
        // Loads at most nine members' avatars. When the server gives no group name, it also builds
        // a name from those members' names.
        ChatPresenter.getInstance().groupQueryInfo(gid, true,
                new ProtoSendCallback<Pbgroup.GroupQueryInfoResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbgroup.GroupQueryInfoResponse rsp) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, rsp);
                        if (sequence == Constants.sequenceA && rsp != null) {
                            if (rsp.getStatus() == Pbct.Errors.None) {
                                List<Long> uidList = new ArrayList<>();
                                // Takes members in server order until nine are collected. For
                                // example, a 12-member group yields the uids at indexes 0 to 8.
                                for (int i = 0; i < rsp.getGroup().getMembersCount(); i++) {
                                    if (uidList.size() < 9) {
                                        uidList.add(rsp.getGroup().getMembers(i));
                                    } else {
                                        break;
                                    }
                                }
                                // At most nine uids never exceed the batch size of 50, so the loop
                                // sends at most one server request.
                                cycleQueryUsersInfo(new ArrayList<>(uidList), new ArrayList<Pbct.UserInfo>(),
                                        50,
                                        new SingleUserListCallback() {
                                            @Override
                                            public void onSingleUserListLoaded(ArrayList<Pbct.UserInfo> queriedList) {
                                                String groupName = rsp.getGroup().getName();
                                                StringBuilder sb = null;
                                                ArrayList<String> avatarList = new ArrayList<>();
                                                // The builder exists only when the server's name is
                                                // empty, so a named group keeps its own name and no
                                                // member names are joined.
                                                if (TextUtils.isEmpty(groupName)) sb = new StringBuilder();
                                                if (!queriedList.isEmpty()) {
                                                    for (Pbct.UserInfo userInfo : queriedList) {
                                                        // A member with an empty name is left out of the
                                                        // joined name but still contributes an avatar entry.
                                                        if (sb != null && !TextUtils.isEmpty(userInfo.getName())) {
                                                            sb.append(userInfo.getName());
                                                            sb.append("、");
                                                        }
                                                        // An empty string stands in for a missing avatar so
                                                        // the avatar list stays one-to-one with queriedList.
                                                        avatarList.add(TextUtils.isEmpty(userInfo.getAvatar()) ? "" :
                                                                MediaFileUtils.resolveUrl(userInfo.getAvatar()));
                                                    }
                                                }
                                                // Drops the separator appended after the last name;
                                                // for example, "Ann、Bob、" becomes "Ann、Bob". If no
                                                // member had a name, the builder stays empty and the
                                                // server's empty name is returned.
                                                if (sb != null && sb.length() > 0
                                                        && sb.lastIndexOf("、") == sb.toString().length() - 1) {
                                                    groupName = sb.toString().substring(0, sb.toString().length() - 1);
                                                }
                                                cb.onGroupMembersLoaded(true, rsp, avatarList, groupName);
                                            }
                                        });
                            } else {
                                // A non-None status gives false with all values null, the same as
                                // a bad sequence.
                                cb.onGroupMembersLoaded(false, null, null, null);
                            }
                        } else {
                            cb.onGroupMembersLoaded(false, null, null, null);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        cb.onGroupMembersLoaded(false, null, null, null);
                    }
                });
    }

    /**
     * Loads every member's user info and returns the full list. Avatars and the fallback name come
     * from at most nine entries.
     */
    public void queryGroupAllInfo(long gid, GroupInfoLoadCallback cb) {
        ChatPresenter.getInstance().groupQueryInfo(gid, true,
                new ProtoSendCallback<Pbgroup.GroupQueryInfoResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbgroup.GroupQueryInfoResponse rsp) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, rsp);
                        if (sequence == Constants.sequenceA && rsp != null) {
                            if (rsp.getStatus() == Pbct.Errors.None) {
                                List<Long> uidList = new ArrayList<>(rsp.getGroup().getMembersList());
                                cycleQueryUsersInfo(new ArrayList<>(uidList), new ArrayList<Pbct.UserInfo>(),
                                        50,
                                        new SingleUserListCallback() {
                                            @Override
                                            public void onSingleUserListLoaded(ArrayList<Pbct.UserInfo> queriedList) {
                                                String groupName = rsp.getGroup().getName();
                                                StringBuilder sb = null;
                                                ArrayList<String> avatarList = new ArrayList<>();
                                                if (TextUtils.isEmpty(groupName)) sb = new StringBuilder();
                                                if (!queriedList.isEmpty()) {
                                                    for (int i = 0; i < queriedList.size(); i++) {
                                                        // The nine-entry cap follows queriedList order,
                                                        // which is not member order: each batch adds its
                                                        // cache hits first and then the server's answers.
                                                        // With 30 members and 5 cached, those 5 come first,
                                                        // then the first 4 returned by the server.
                                                        if (avatarList.size() < 9) {
                                                            Pbct.UserInfo userInfo = queriedList.get(i);
                                                            if (sb != null && !TextUtils.isEmpty(userInfo.getName())) {
                                                                sb.append(userInfo.getName());
                                                                sb.append("、");
                                                            }
                                                            avatarList.add(TextUtils.isEmpty(userInfo.getAvatar()) ? "" :
                                                                    MediaFileUtils.resolveUrl(userInfo.getAvatar()));
                                                        } else {
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (sb != null && sb.length() > 0
                                                        && sb.lastIndexOf("、") == sb.toString().length() - 1) {
                                                    groupName = sb.toString().substring(0, sb.toString().length() - 1);
                                                }
                                                // Passes the full queriedList alongside the capped
                                                // avatar list, so the two lists can differ in
                                                // length.
                                                cb.onGroupInfoLoaded(true, rsp.getStatusValue(), rsp, queriedList, avatarList, groupName);
                                            }
                                        });
                            } else {
                                // A non-None server status still reports true, with that status
                                // and null data. Callers must therefore tell the outcomes apart by
                                // status rather than by the flag.
                                cb.onGroupInfoLoaded(true, rsp.getStatusValue(), null, null, null, null);
                            }
                        } else {
                            // A sequence mismatch or null response reports NET_ERROR, while
                            // onError below forwards the server errorCode.
                            cb.onGroupInfoLoaded(false, NET_ERROR, null, null, null, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        cb.onGroupInfoLoaded(false, errorCode, null, null, null, null);
                    }
                });
    }

    /**
     * Sends the group name and uid-name pairs in one create request, and passes the raw create
     * response to the caller on a matching sequence.
     */
    public void createGroupNotWoYue(String groupName, ArrayList<Pbct.UidName> members, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().groupCreate(groupName, members, new ProtoSendCallback<Pbgroup.GroupCreateResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbgroup.GroupCreateResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA) {
                    cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                } else {
                    cb.onProtoResponse(false, NET_ERROR, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onProtoResponse(false, errorCode, null);
            }
        });
    }

    public void dismissGroup(long gid, boolean silent, ProtoResponseCallback cb) {
        // The presenter takes the silent option as an int, so true becomes 1 and false becomes 0.
        ChatPresenter.getInstance().dismissGroup(gid, silent ? 1 : 0,
                new ProtoSendCallback<Pbgroup.GroupDismissResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbgroup.GroupDismissResponse rsp) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, rsp);
                        if (sequence == Constants.sequenceA) {
                            cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                        } else {
                            cb.onProtoResponse(false, NET_ERROR, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        cb.onProtoResponse(false, errorCode, null);
                    }
                });
    }

    /**
     * Uses the regular group-quit request; quitGroupForWoYue below sends a different request,
     * leaveWy, for the same gid.
     */
    public void quitGroupNotWoYue(long gid, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().groupQuit(gid, new ProtoSendCallback<Pbgroup.GroupQuitResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbgroup.GroupQuitResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA) {
                    cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                } else {
                    cb.onProtoResponse(false, NET_ERROR, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onProtoResponse(false, errorCode, null);
            }
        });
    }

    /**
     * Uses the same reply mapping as the other leave method, but wraps the Pbwy leave response
     * instead.
     */
    public void quitGroupForWoYue(long gid, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().leaveWy(gid, new ProtoSendCallback<Pbwy.WyLeaveResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbwy.WyLeaveResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA) {
                    cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                } else {
                    cb.onProtoResponse(false, NET_ERROR, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onProtoResponse(false, errorCode, null);
            }
        });
    }

    /**
     * Sends the uid-name pairs with a fixed true second argument; the caller cannot change that
     * flag.
     */
    public void addMemberToGroupNotWoYue(long gid, ArrayList<Pbct.UidName> uidNames, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().groupAddMembers(gid, true, uidNames,
                new ProtoSendCallback<Pbgroup.GroupAddMembersResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbgroup.GroupAddMembersResponse rsp) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, rsp);
                        if (sequence == Constants.sequenceA) {
                            cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                        } else {
                            cb.onProtoResponse(false, NET_ERROR, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        cb.onProtoResponse(false, errorCode, null);
                    }
                });
    }

    /**
     * Same arguments as the direct add, plus a fixed empty text argument, sent as an apply request
     * whose response type differs.
     */
    public void addMemberToGroupNotWoYueApply(long gid, ArrayList<Pbct.UidName> uidNames, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().groupAddMembersApply(gid, true, "", uidNames,
                new ProtoSendCallback<Pbgroup.GroupAddMembersApplyResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbgroup.GroupAddMembersApplyResponse rsp) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, rsp);
                        if (sequence == Constants.sequenceA) {
                            cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                        } else {
                            cb.onProtoResponse(false, NET_ERROR, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        cb.onProtoResponse(false, errorCode, null);
                    }
                });
    }

    /**
     * removeMode is forwarded unchanged, and the whole uid list goes out in a single request.
     */
    public void removeFriends(ArrayList<Long> uidList, int removeMode, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().removeFriend(uidList, removeMode,
                new ProtoSendCallback<Pbfriend.FriendsRemoveResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbfriend.FriendsRemoveResponse rsp) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, rsp);
                        if (sequence == Constants.sequenceA) {
                            cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                        } else {
                            cb.onProtoResponse(false, NET_ERROR, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        cb.onProtoResponse(false, errorCode, null);
                    }
                });
    }

    /**
     * Moves one uid per request; the raw response goes to the caller on a matching sequence.
     */
    public void moveFriendToBlacklist(long uid, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().addFriendToBlack(uid,
                new ProtoSendCallback<Pbfriend.FriendsToBlackResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbfriend.FriendsToBlackResponse rsp) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, rsp);
                        if (sequence == Constants.sequenceA) {
                            cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                        } else {
                            cb.onProtoResponse(false, NET_ERROR, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        cb.onProtoResponse(false, errorCode, null);
                    }
                });
    }

    /**
     * 分批查询用户信息，每批先读本地缓存，缓存中没有的再向服务器查询
     */
    private void cycleQueryUsersInfo(ArrayList<Long> allList, ArrayList<Pbct.UserInfo> userList,
                                     int countEveryTime, SingleUserListCallback cb) {
        // Ends the loop, and also answers at once when the first call gets an empty list, in which
        // case the callback runs synchronously with an empty userList.
        if (allList.isEmpty()) {
            cb.onSingleUserListLoaded(userList);
            return;
        }
        ArrayList<Long> oneTimeList = new ArrayList<>();
        // Takes the first countEveryTime uids as this batch. For example, 60 uids with a batch of
        // 25 take indexes 0 to 24; a list of 25 or fewer is taken whole.
        if (allList.size() > countEveryTime) {
            for (int i = 0; i < countEveryTime; i++) {
                oneTimeList.add(allList.get(i));
            }
        } else {
            oneTimeList.addAll(allList);
        }
        // Cache hits are removed from both the pending list and this batch, so only misses reach
        // the server.
        List<DBUser> dbUserList = queryMultUserFromCache(oneTimeList);
        if (dbUserList != null && !dbUserList.isEmpty()) {
            for (DBUser dbUser : dbUserList) {
                // Long.valueOf makes this List.remove(Object), removing the uid value; a primitive
                // argument would remove by index instead. Only the first matching occurrence is
                // removed.
                allList.remove(Long.valueOf(dbUser.getUid()));
                oneTimeList.remove(Long.valueOf(dbUser.getUid()));
                userList.add(DataConverter.toUserInfo(dbUser));
            }
            dbUserList.clear();
        }
        // If the whole batch came from the cache, the next batch starts straight away without a
        // network request. Each such batch adds one level of synchronous recursion.
        if (oneTimeList.isEmpty()) {
            cycleQueryUsersInfo(allList, userList, countEveryTime, cb);
            return;
        }
        // All misses of this batch go in one request; the loop continues only from inside this
        // callback.
        ChatPresenter.getInstance().queryUserInfoByUids(oneTimeList, new ProtoSendCallback<Pbuser.UserQueryInfo2Response>() {
            @Override
            public void onSucceeded(long sequence, Pbuser.UserQueryInfo2Response rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                // Any other reply ends the whole loop with the users gathered so far, and pending
                // uids are never queried.
                if (sequence == Constants.sequenceA && rsp != null && rsp.getStatus() == Pbct.Errors.None) {
                    // Every requested uid leaves allList, whether or not the server returned it.
                    allList.removeAll(oneTimeList);
                    if (rsp.getUsersCount() > 0) {
                        for (Pbct.UserInfo userInfo : rsp.getUsersList()) {
                            // Entries with uid 0 are neither returned nor cached.
                            if (userInfo != null && userInfo.getUid() != 0L) {
                                userList.add(userInfo);
                                // Each returned user is written to the cache, so later lookups for
                                // that uid skip the server.
                                UserDaoHolder.instance.saveUser(DataConverter.toDBUser(userInfo));
                                if (!allList.isEmpty()) {
                                    // This changes allList only when the server returns a pending
                                    // uid from outside this batch, which keeps that uid from being
                                    // queried again.
                                    allList.remove(Long.valueOf(userInfo.getUid()));
                                }
                            }
                        }
                        // Example: 60 uids, batch 50, 20 cached. The first pass caches 20 and asks
                        // for 30, leaving 10 pending, so the loop recurses. The second pass
                        // handles those 10 and then calls back.
                        if (!allList.isEmpty()) {
                            cycleQueryUsersInfo(allList, userList, countEveryTime, cb);
                        } else {
                            cb.onSingleUserListLoaded(userList);
                        }
                    } else {
                        // With no users returned, this batch was already dropped by removeAll, so
                        // the loop still advances to the next batch.
                        cycleQueryUsersInfo(allList, userList, countEveryTime, cb);
                    }
                } else {
                    cb.onSingleUserListLoaded(userList);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // A transport error ends the loop, and the callback gets the partial userList,
                // still reported as success by callers such as queryMembers.
                cb.onSingleUserListLoaded(userList);
            }
        });
    }

    /**
     * 发送申请消息
     */
    public void sendApproveMessage(long uid, String content, @NonNull ProtoResponseCallback cb) {
        // Builds a payload flagged as a friend request, carrying the caller's text, with fire set
        // to false.
        BinaryBean binaryBean = new BinaryBean().setFlag(BinaryBean.Flag_add_friend)
                .setTxt(content).setFire(false);
        // The payload is serialized with Gson, and the resulting JSON becomes the message text
        // sent to uid.
        String jsonStr = new Gson().toJson(binaryBean);
        // Only uid and the JSON body vary; the boolean, numeric and final string arguments are
        // fixed for every call.
        ChatPresenter.getInstance().sendMessage(false, 0L, uid, 0, 0, 0L, jsonStr, "",
                new ProtoSendCallback<Pbmsg.MessageToResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbmsg.MessageToResponse rsp) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, rsp);
                        if (sequence == Constants.sequenceA) {
                            cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                        } else {
                            cb.onProtoResponse(false, NET_ERROR, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        cb.onProtoResponse(false, errorCode, null);
                    }
                });
    }

    /**
     * 添加好友
     */
    public void addFriend(long uid, @NonNull ProtoResponseCallback cb) {
        // Sends a friend application for one uid; the server's result is in the status value.
        ChatPresenter.getInstance().addFriends(uid, new ProtoSendCallback<Pbfriend.FriendsApplyResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbfriend.FriendsApplyResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA) {
                    cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                } else {
                    cb.onProtoResponse(false, NET_ERROR, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onProtoResponse(false, errorCode, null);
            }
        });
    }

    /**
     * Wy 用户个人信息查询
     */
    public void queryWyUserInfo(ArrayList<Long> uids, WyUserListCallback cb) {
        // A sequence mismatch still reads the status from rsp but passes no user list. onError
        // passes a null status, so callers must handle null there.
        ChatPresenter.getInstance().queryWyUserInfoByUids(uids, new ProtoSendCallback<Pbwy.WyQueryUserInfoResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbwy.WyQueryUserInfoResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA) {
                    cb.onWyUserListLoaded(true, rsp.getStatus(), rsp.getUsersList());
                } else {
                    cb.onWyUserListLoaded(false, rsp.getStatus(), null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onWyUserListLoaded(false, null, null);
            }
        });
    }

    /**
     * Echoes seq as mid, clientIndex as idx and the given P2P status into a response message. The
     * message is sent with the incoming cmd and a fixed numeric code. Nothing is reported back, so
     * a failed send is not visible to the caller.
     */
    public void responseRtcQuery(int cmd, long seq, int clientIndex, Pbp2p.P2PStatus status) {
        Pbp2p.EQFP2pP2PQueryResponse eqfP2pP2PQueryResponse = Pbp2p.EQFP2pP2PQueryResponse.newBuilder()
                .setMid(seq).setIdx(clientIndex).setPs(status).build();
        ChatPresenter.getInstance().responseServer(cmd, 33569, eqfP2pP2PQueryResponse);
    }

    /**
     * The uid list goes out in one request, and the raw online-info response goes to the caller on
     * a matching sequence.
     */
    public void queryUserOnline(List<Long> list, ProtoResponseCallback cb) {
        ChatPresenter.getInstance().queryUsersOnlineInfo(list, new ProtoSendCallback<Pbuser.UserQueryOnlineInfoResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbuser.UserQueryOnlineInfoResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA) {
                    cb.onProtoResponse(true, rsp.getStatusValue(), rsp);
                } else {
                    cb.onProtoResponse(false, NET_ERROR, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                cb.onProtoResponse(false, errorCode, null);
            }
        });
    }
}
