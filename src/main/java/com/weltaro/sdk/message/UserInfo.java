/*
 * Read-only user profile: id, mobile, nickname, email, icon code, signature and password, each
 * with a getter and none with a setter; the id field is userID but its getter is named getUserId.
 */
package com.weltaro.sdk.message;

public class UserInfo {
    private String userID;
    private String mobile;
    private String nickname;
    private String email;
    private int iconCode;
    private String signature;
    private String password;

    public String getUserId() {
        return this.userID;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getEmail() {
        return this.email;
    }

    public int getIconCode() {
        return this.iconCode;
    }

    public String getSignature() {
        return signature;
    }

    public String getPassword() {
        return password;
    }

}
