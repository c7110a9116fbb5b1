package com.selreno.hyt.wedate;

import android.os.Environment;

import java.io.File;

/**
 * Server addresses, status values, system account ids and EventBus codes shared by the app.
 */
public class Constants {

    /**
     * Host of the chat server's UDP discovery and HTTP part. A setting: here it points at this
     * machine, where the stand-in server runs.
     */
    public static String chatHost = "127.0.0.1";
    /** Port of the server's UDP discovery. */
    public static int udpPort = 3553;
    /** Port of the server's HTTP part. */
    public static int httpPort = 8080;
    public static String siteUrl = "http://" + chatHost + ":" + httpPort + "/";
    /** Upload URL; the reply is {files:[{fid}]}. */
    public static String fileDirName = siteUrl + "file/upload";
    /** Download base: a file is cdnUrl + fid. */
    public static String cdnUrl = siteUrl + "file/download/";

    public static final String picturesDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "wedate" + File.separator + "pictures";
    public static final String videosDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "wedate" + File.separator + "videos";

    /** Prefs keys of the saved login, the same keys the login screens write. */
    public static final String uidKey = Constant.UID_NAME;
    public static final String tokenKey = Constant.TOKEN_NAME;

    /**
     * The status handed to onSucceeded when a reply arrived; Presenter reports 0 for every reply.
     */
    public static final long sequenceA = 0L;
    public static final long successSequence = sequenceA;
    public static final long SUCCESS_CODE = sequenceA;
    public static final long sequence = sequenceA;
    public static final long successCode = sequenceA;
    public static final long requestSequence = sequenceA;
    public static final long querySequence = sequenceA;
    public static final long EXPECTED_SEQUENCE = sequenceA;
    public static final long RESPONSE_SUCCESS = sequenceA;
    public static final long REQUEST_SEQUENCE = sequenceA;

    /** System accounts: the group notices and the meetup (WY) notices and assistant. */
    public static final long GROUP_NOTICE_UID = 10000L;
    public static final long WY_NOTICE_UID = 10001L;
    public static final long sizeLimitA = GROUP_NOTICE_UID;
    public static final long resultCodeB = GROUP_NOTICE_UID;
    public static final long sizeLimitB = WY_NOTICE_UID;
    public static final long WOYUE_AIDE_UID = WY_NOTICE_UID;

    /** ChatListBean.getSystemId of the system entries of the chat list. */
    public static final int officialSystemId = 1;
    public static final int groupSystemId = 2;
    public static final int yuejuSystemId = 3;

    /** FriendsApplyBus codes: posted as FRIEND_APPLY / FRIEND_APPROVE, read under the other names. */
    public static final int FRIEND_APPLY = 1;
    public static final int friendApplyCode = FRIEND_APPLY;
    public static final int requestCodeA = FRIEND_APPLY;
    public static final int FRIEND_APPROVE = 2;
    public static final int requestCodeB = FRIEND_APPROVE;
    /** BadgeNoticeBus: posted as typeCodeA, read as clearBadgeCode. */
    public static final int typeCodeA = 3;
    public static final int clearBadgeCode = typeCodeA;
    /** ModifyMyInfoBus: posted as updateStatusValue, read as typeCodeB. */
    public static final int updateStatusValue = 4;
    public static final int typeCodeB = updateStatusValue;
    /** SelectThemeBus code. */
    public static final int typeCodeC = 5;
}
