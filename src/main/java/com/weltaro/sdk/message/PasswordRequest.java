/*
 * Request base for calls that send a password: it stores the value returned by Md5Util.md5Hex
 * instead of the raw password and tags the request with the session's game id.
 */
package com.weltaro.sdk.message;

import com.weltaro.sdk.log.Md5Util;
import com.weltaro.sdk.manager.PaySdkManager;

public class PasswordRequest extends RequestBase {

    private String password;// MD5加密
    private String thirdPartyID;

    public PasswordRequest(HeaderRequest headerRequest, String password) {
        super(headerRequest);
        this.password = Md5Util.md5Hex(password);
        PaySdkManager.SessionInfo session = PaySdkManager.getInstance().getSession();
        // With no session set, thirdPartyID stays null.
        if (session != null) {
            this.thirdPartyID = session.getGameId();
        }
    }

}
