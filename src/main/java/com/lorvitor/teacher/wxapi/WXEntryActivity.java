/*
 * Handles WeChat SDK callbacks and turns a successful authorization into a chain of three
 * asynchronous requests. First the returned code is exchanged for an access token and openid. Then
 * the app's own server is asked to log in by openid. If that login returns a nonzero error, the
 * WeChat profile is fetched and passed to LoginThirdGuideActivity; otherwise the account is saved
 * and MainActivity opens. The access_token and openid fields are written by the first callback and
 * read by the later steps, so the calls must run in this order.
 */
package com.lorvitor.teacher.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.MainActivity;
import com.lorvitor.teacher.activity.LoginThirdGuideActivity;
import com.lorvitor.teacher.api.WXGetAccTokApi;
import com.lorvitor.teacher.api.WXGetUserInfoApi;
import com.lorvitor.teacher.api.user.WechatLoginApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.network.HttpClientWX;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Uses the runtime class name as the log tag.
     */
    private String TAG = getClass().getName();
    public String nickname, headImgurl, province, city, country;
    public int sex;
    /**
     * Both are null until the token callback fills them.
     */
    public String access_token, openid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK reads the launching intent and dispatches it to onReq or onResp on this
        // instance.
        GrainApplication.iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest delivery before it
        // is handled.
        setIntent(intent);
        GrainApplication.iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK continues; any other code, such as a cancel or a denial, hits the empty
        // default and the activity just finishes.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //授权成功后返回的code,用于换取access_token
                String code = ((SendAuth.Resp) baseResp).code;
                requestAccessToken(code);
                break;
            default:
        }
        // Runs right after the token request is queued, not after it completes, so the later
        // callbacks start activities from an already finishing instance.
        finish();

    }

    //请求微信返回的信息
    public void requestUserInfo(String at, String open) {

        WXGetUserInfoApi myInfoApi = HttpClientWX.getInstance(WXGetUserInfoApi.class);
        myInfoApi.getUserInfo(at, open, new Callback<WXGetUserInfoApi.WXGetUserInfoResp>() {

            @Override
            public void success(WXGetUserInfoApi.WXGetUserInfoResp respData, Response response) {
                nickname = respData.nickname;
                headImgurl = respData.headimgurl;
                province = respData.province;
                city = respData.city;
                sex = respData.sex;
                country = respData.country;
                Intent intent = new Intent(WXEntryActivity.this, LoginThirdGuideActivity.class);
                // The extra "id" carries the openid, and "type" carries the WeChat label.
                intent.putExtra("type", "微信");
                intent.putExtra("id", open);
                intent.putExtra("nickname", nickname);
                intent.putExtra("headimgurl", headImgurl);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("country", country);
                intent.putExtra("sex", sex);
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toaster.show("fail");
            }
        });
    }

    //验证该用户是否存在,并登陆
    private void requestWechat() {
        WechatLoginApi api = HttpClient.getInstance(WechatLoginApi.class);
        api.wechatLogin(openid, new Callback<WechatLoginApi.WechatLoginResponse>() {
            @Override
            public void success(WechatLoginApi.WechatLoginResponse wechatLoginResponse, Response response) {
                // Any nonzero error sends the user to the guide screen with their WeChat profile,
                // while zero counts as a completed login.
                if (wechatLoginResponse.error != 0) {
                    requestUserInfo(access_token, openid);
                } else {
                    Toaster.show("微信登录成功~");
                    L.e(TAG, wechatLoginResponse.name + "..............." + wechatLoginResponse.error);
                    // The account is stored before MainActivity is opened.
                    GrainApplication.getInstance().getAccountManager().saveAccount(wechatLoginResponse);
                    Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                Toaster.show(retrofitError.toString());
            }
        });
    }

    private void requestAccessToken(String code) {
        WXGetAccTokApi wxGetAccTokApi = HttpClientWX.getInstance(WXGetAccTokApi.class);
        // Sends the app id, the app secret, the one-time code and the grant type
        // "authorization_code" for the exchange.
        wxGetAccTokApi.getAT(GrainApplication.WX_APP_ID, GrainApplication.APP_SECRET, code, "authorization_code", new Callback<WXGetAccTokApi.WXGetAccTokResp>() {
            @Override
            public void success(WXGetAccTokApi.WXGetAccTokResp wxAccTokenResponseData, Response response) {
                access_token = wxAccTokenResponseData.access_token;
                // The tokens are also kept in static fields on GrainApplication, where other code
                // can read them.
                GrainApplication.access_token = access_token;
                GrainApplication.refresh_token = wxAccTokenResponseData.refresh_token;
                openid = wxAccTokenResponseData.openid;
                // Called only here, after openid and access_token are set, because requestWechat
                // reads those fields.
                requestWechat();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toaster.show("fail");
            }
        });
    }
}
