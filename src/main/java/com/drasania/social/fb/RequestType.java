package com.drasania.social.fb;

/**
 * The Facebook request that FBBean has pending; FBBean compares these constants with equals.
 */
public class RequestType {
    /**
     * NONE means no request is pending. The values are plain strings, so any string can be passed
     * where one is expected.
     */
    public static final String NONE = "none";
    public static final String LOGIN = "login";
    public static final String GET_UNAUTHORIZED_FRIENDS = "getUnauthorizedFriends";
    public static final String GET_REQUEST_ID = "getRequestId";
    public static final String SEND_INVITE = "sendInvite";
    public static final String SHARE_FEED = "shareFeed";
}
