// Stand-in for the Weibo sign-in SDK: the app key, redirect address and scope of a sign-in
// (nothing goes to Weibo here, so they are not kept).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
