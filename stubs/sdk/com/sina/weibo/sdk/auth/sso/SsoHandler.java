// Stand-in for the Weibo sign-in SDK: nobody is signed in to Weibo unless a test calls setSignedInAccount,
// so authorize reports onCancel; with an account set, it hands back its uid and a token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoHandler {
    private static String signedInUid, signedInScreenName, signedInGender, signedInAvatarUrl;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Test hook: the Weibo account the next sign-in hands back (uid in digits); a null uid signs it out. */
    public static synchronized void setSignedInAccount(String uid, String screenName, String gender, String avatarUrl) {
        signedInUid = uid;
        signedInScreenName = screenName;
        signedInGender = gender;
        signedInAvatarUrl = avatarUrl;
    }

    /** The user JSON of the signed-in account if it has this uid, else null; read by UsersAPI. */
    public static synchronized String signedInUserJson(String uid) {
        if (signedInUid == null || !signedInUid.equals(uid)) {
            return null;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("screen_name", signedInScreenName);
            user.put("gender", signedInGender);
            user.put("avatar_large", signedInAvatarUrl);
            return user.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void authorize(WeiboAuthListener listener) {
        String uid;
        synchronized (SsoHandler.class) {
            uid = signedInUid;
        }
        if (uid == null) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "weibo-token-" + uid);
        listener.onComplete(values);
    }

    /**
     * Does nothing, since authorize already answered; the SDK passes the sign-in result on to the
     * listener here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
