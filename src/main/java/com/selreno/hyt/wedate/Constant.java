package com.selreno.hyt.wedate;

/**
 * Prefs keys of the saved login and the values the login screens compare against.
 */
public class Constant {

    public static final String TOKEN_NAME = "token";
    public static final String UID_NAME = "uid";
    public static final String PHONE_NUMBER_NAME = "phone_number";
    public static final String PHONE_ZONE = "phone_zone";
    public static final String FIRST_LOGIN = "first_login";
    public static final String SALT = "salt";

    /** The status handed to onSucceeded when a reply arrived (see Constants.sequenceA). */
    public static final long sequenceA = Constants.sequenceA;
    public static final long REQUEST_SEQ = Constants.sequenceA;
    public static final long LOGIN_SEQUENCE = Constants.sequenceA;
    public static final long SUCCESS_CODE = Constants.sequenceA;

    public static final String siteUrl = Constants.siteUrl;
    public static final String fileDirName = Constants.fileDirName;
}
