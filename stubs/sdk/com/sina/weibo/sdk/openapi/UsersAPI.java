// Stand-in for the Weibo sign-in SDK: the user API, answering for the signed-in account only.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    /**
     * Replies at once; the SDK asks Weibo over the network.
     */
    public void show(long uid, RequestListener listener) {
        String user = SsoHandler.signedInUserJson(String.valueOf(uid));
        if (user == null) {
            listener.onWeiboException(new WeiboException("no such user"));
        } else {
            listener.onComplete(user);
        }
    }
}
