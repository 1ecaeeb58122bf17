// Stand-in for the QQ sign-in SDK: nobody is signed in to QQ unless a test calls setSignedInAccount,
// so login reports onCancel; with an account set, login hands back its openid and a token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static String signedInOpenId, signedInNickname, signedInGender, signedInAvatarUrl;

    private final QQToken qqToken = new QQToken();

    /** Test hook: the QQ account the next login hands back; a null openId signs it out. */
    public static synchronized void setSignedInAccount(String openId, String nickname, String gender, String avatarUrl) {
        signedInOpenId = openId;
        signedInNickname = nickname;
        signedInGender = gender;
        signedInAvatarUrl = avatarUrl;
    }

    /** The profile of the signed-in account if it has this openid, else null; read by UserInfo. */
    public static synchronized JSONObject signedInProfile(String openId) {
        if (signedInOpenId == null || !signedInOpenId.equals(openId)) {
            return null;
        }
        try {
            JSONObject profile = new JSONObject();
            profile.put("nickname", signedInNickname);
            profile.put("gender", signedInGender);
            profile.put("figureurl_qq_2", signedInAvatarUrl);
            return profile;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String openId;
        synchronized (Tencent.class) {
            openId = signedInOpenId;
        }
        if (openId == null) {
            listener.onCancel();
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("openid", openId);
            response.put("access_token", "qq-token-" + openId);
            response.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(response);
    }

    /**
     * Always false, since login already answered; the SDK passes the result on here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * expiresIn is ignored, so sessions never expire; the SDK checks expiry.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
