/*
 * Registration request that adds mobile, email, nickname and authCode to a password request, so
 * the parent constructor hashes the password and attaches the session game id.
 */
package com.weltaro.sdk.message;

public class RegisterRequest extends PasswordRequest {

    private String mobile;
    private String email;
    private String nickname;
    private String authCode;

    public RegisterRequest(HeaderRequest headerRequest, String password,
                           String mobile, String email, String nickname, String authCode) {
        super(headerRequest, password);
        this.mobile = mobile;
        this.email = email;
        this.nickname = nickname;
        this.authCode = authCode;
    }

}
