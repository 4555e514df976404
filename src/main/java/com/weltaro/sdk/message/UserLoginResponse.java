/*
 * Login reply holding a ticket, a secret key, two UserInfo objects (userInfo and profile), login
 * and final timestamps and a sign; the timestamps and sign have no getters.
 */
package com.weltaro.sdk.message;

public class UserLoginResponse extends ResponseBase {
    private String ticket;
    private String secretKey;
    private UserInfo userInfo;
    private long loginTimestamp;
    private long finalTimestamp;
    private String sign;
    private UserInfo profile;

    public String getTicket() {
        return ticket;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo getProfile() {
        return profile;
    }

}
