// Stand-in for the QQ sign-in SDK: reads the nickname, gender and avatar of the signed-in QQ account.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Replies at once; the SDK asks QQ over the network.
     */
    public void getUserInfo(IUiListener listener) {
        JSONObject profile = Tencent.signedInProfile(token.getOpenId());
        if (profile == null) {
            listener.onError(new UiError());
        } else {
            listener.onComplete(profile);
        }
    }
}
