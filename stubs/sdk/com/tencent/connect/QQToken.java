// Stand-in for the QQ sign-in SDK: the openid and access token of a QQ session.
package com.tencent.connect;

import android.text.TextUtils;

public class QQToken {
    private String openId;
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId);
    }
}
