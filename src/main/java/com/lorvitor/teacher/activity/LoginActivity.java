/*
 * Drives the sign-in screen: an email and password are checked locally and posted to the login
 * service, or QQ, Weibo or WeChat authorization is started through their SDKs. For QQ and Weibo
 * the SDK result comes back through onActivityResult. BaseUiListener or AuthListener then unpacks
 * it into fields on the activity, and the platform id is sent to the server. A known account is
 * saved and the main screen opens; otherwise the third-party profile is fetched and handed to
 * LoginThirdGuideActivity. The WeChat request goes out through the shared GrainApplication.iwxapi,
 * and nothing in this class receives its reply.
 */
package com.lorvitor.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.MainActivity;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.user.LoginApi;
import com.lorvitor.teacher.api.user.QqLoginApi;
import com.lorvitor.teacher.api.user.WeiboLoginApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;
import com.lorvitor.teacher.utils.Umeng;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvForgetPassword;
    private TextView tvRegister;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private ImageView ivClearAccount, ivClearPassword;
    private ImageView ivWbLogin, ivQqLogin, ivWechatLogin;
    public boolean isSuccess;
    private CircleImageView ivHead;

    private Tencent mTencent;

    private String TAG = getClass().getName();

    /**
     * Filled by BaseUiListener from the QQ login result and by requestQQ's profile callback; they
     * are kept on the activity so these nested callbacks can share them.
     */
    private String QQToken, QQExpires, QQOpenId, QQNickName, QQSex, QQHeadImgUrl;

    private String  WX_APP_ID;

    private BaseUiListener baseUiListener;
    private AuthInfo mAuthInfo;	/** 微博认证信息 */
    /**
     * Set in AuthListener.onComplete and reused by requestWeibo when the server does not know the
     * account and the Weibo profile must be fetched.
     */
    private Oauth2AccessToken mAccessToken;	/** 微博Token信息 */

    /** 用户信息接口 */
    private UsersAPI mUsersAPI;

    /**
     * Overwritten with GrainApplication.QQ_APP_ID each time QQ login starts.
     */
    public static String mAppid;
    /**
     * Held so onActivityResult can pass the Weibo result back to the same handler that started
     * authorization; null until the Weibo button is first pressed.
     */
    private SsoHandler mSsoHandler;

    /**
     * Weibo uid parsed from the token; UidString is the same number as text, which is sent to the
     * server and forwarded as the "id" extra.
     */
    private long Uid;
    private String UidString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        iniComponent();
    }

    /**
     * Binds the views, routes every clickable view to onClick and makes each clear button follow
     * its field's emptiness.
     */
    private void iniComponent() {
        ivHead = (CircleImageView) findViewById(R.id.ivHead);

        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        ivClearAccount = (ImageView) findViewById(R.id.ivClearAccount);
        ivClearPassword = (ImageView) findViewById(R.id.ivClearPassword);
        ivWbLogin = (ImageView) findViewById(R.id.ivWbLogin);
        ivQqLogin = (ImageView) findViewById(R.id.ivQqLogin);
        ivWechatLogin = (ImageView) findViewById(R.id.ivWechatLogin);

        btnLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivClearAccount.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);
        ivWbLogin.setOnClickListener(this);
        ivQqLogin.setOnClickListener(this);
        ivWechatLogin.setOnClickListener(this);

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button hides as soon as the field becomes empty, including after the
                // button itself clears it, so it only shows when there is text to remove.
                if (editable.toString().isEmpty()) {
                    ivClearAccount.setVisibility(View.INVISIBLE);
                } else {
                    ivClearAccount.setVisibility(View.VISIBLE);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    ivClearPassword.setVisibility(View.INVISIBLE);
                } else {
                    ivClearPassword.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    //判断用户输入是否正确
    private boolean canLogin(String account, String password) {
        boolean canLogin = false;
        if (account.length() == 0) {
            Toaster.show("请输入邮箱");
        } else if (account.length() >= 7 && account.length() <= 30
                && account.contains("@") && account.contains(".")) {
            if (password.length() == 0) {
                Toaster.show("请输入密码");
            } else if (password.length() < 6) {
                Toaster.show("您输入的密码太短");
            } else if (password.length() > 16) {
                Toaster.show("您输入的密码太长");
            } else {
                canLogin = true;
            }
        } else {
            Toaster.show("您输入的邮箱不合法");
        }
        return canLogin;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClearAccount:
                etAccount.setText("");
                break;
            case R.id.ivClearPassword:
                etPassword.setText("");
                break;
            case R.id.btnLogin: // 登录
                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                // The network check runs only after local validation passes, so an offline user
                // with bad input sees the validation toast first.
                if (canLogin(account, password)) {
                    // 检查网络
                    if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
                        requestLogin(account, password);
                    } else {
                        NetworkManager.showNetWorkFailToast();
                    }
                }
                break;
            case R.id.tvForgetPassword: // 忘记密码
                UIUtils.startForgetPasswordActivity(this);
                break;
            case R.id.ivQqLogin:
                requestQQLoginApi();
                break;
            case R.id.ivWbLogin:
                requestWBLoginApi();
                break;
            case R.id.ivWechatLogin:
                requestWXLoginApi();
                break;

            case R.id.tvRegister: // 注册
                UIUtils.startRegisterActivity(this);
                break;
        }
    }

    /**
     * 微信登录
     */
    private void requestWXLoginApi() {
        // A new API object is created on every press and stored in the static
        // GrainApplication.iwxapi, replacing any earlier one.
        GrainApplication.iwxapi = WXAPIFactory.createWXAPI(LoginActivity.this, GrainApplication.WX_APP_ID);
        // Without the WeChat app installed, only a toast is shown and no request is sent.
        if (GrainApplication.iwxapi.isWXAppInstalled()) {
            GrainApplication.iwxapi.registerApp(GrainApplication.WX_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            GrainApplication.iwxapi.sendReq(req);
        } else {
            Toaster.show("请先安装微信客户端");
        }
    }

    /**
     * 微博登录
     */

    private void requestWBLoginApi() {
        // Each press builds a new AuthInfo and SsoHandler, replacing the earlier handler, so
        // onActivityResult forwards to the latest one; the last argument lists the permissions
        // requested.
        mAuthInfo = new AuthInfo(LoginActivity.this, GrainApplication.WB_APP_KEY, "http://www.redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
        // The outcome arrives in AuthListener.onComplete, which continues to requestWeibo.
        mSsoHandler.authorize(new AuthListener());
    }

    /**
     * Runs after AuthListener has set Uid and UidString, and asks the server whether this Weibo id
     * already has an account.
     */
    private void requestWeibo() {
        if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
            WeiboLoginApi service = HttpClient.getInstance(WeiboLoginApi.class);
            service.weiboLogin(UidString, new Callback<WeiboLoginApi.WeiboLoginResponse>() {
                @Override
                public void success(WeiboLoginApi.WeiboLoginResponse weiboLoginResponse, Response response) {
                    // Error 0 means a linked account: it is saved and the main screen opens, while
                    // this activity stays on the back stack, unlike password login, which finishes
                    // it.
                    if (weiboLoginResponse.error == 0) {
                        Toaster.show("微博登录成功~");
                        L.e(TAG, weiboLoginResponse.name + "..............." + weiboLoginResponse.error);
                        GrainApplication.getInstance().getAccountManager().saveAccount(weiboLoginResponse);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        // Any other error code: the Weibo profile is fetched with the stored
                        // token, and mListener then opens the guide screen.
                        mUsersAPI = new UsersAPI(LoginActivity.this, GrainApplication.WB_APP_KEY, mAccessToken);
                        if (mAccessToken != null && mAccessToken.isSessionValid()) {
                            mUsersAPI.show(Uid, mListener);
                        } else {
                            Toaster.show("错误");
                        }
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * qq登录
     */
    private void requestQQLoginApi() {
        // A fresh Tencent instance is made on every press; baseUiListener is kept in a field
        // because onActivityResult must hand the result to this same listener.
        mAppid = GrainApplication.QQ_APP_ID;
        mTencent = Tencent.createInstance(mAppid, LoginActivity.this.getApplicationContext());
        baseUiListener = new BaseUiListener();
        mTencent.login(LoginActivity.this, "all", baseUiListener);
    }

    /**
     * 账号密码登录
     */
    private void requestLogin(String account, String password) {
        // The dialog cannot be cancelled, so both success and failure must call dismissDialog or
        // it stays on screen.
        showLoginDialog();
        LoginApi service = HttpClient.getInstance(LoginApi.class);
        service.login(account, password, new Callback<LoginApi.LoginResponse>() {
            @Override
            public void success(LoginApi.LoginResponse user, Response response) {
                L.e(TAG, "user:" + user);
                if (user != null) {
                    if (user.error == 1) {
                        Toaster.show("用户不存在");
                    }
                    if (user.error == 2) {
                        Toaster.show("密码错误");
                    }
                    // Login is accepted only when the account type matches the role stored in
                    // preferences: userType 2 with KEY_isTeacherFragmentChecked true, or userType
                    // 1 with it false. Example: userType 1 while the flag is true fails both tests
                    // and reaches the "该账号非教师账号" toast.
                    if (user.userType == 2 && SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked) ||
                            (user.userType == 1 && !SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked))) {
                        GrainApplication.getInstance().getAccountManager().saveAccount(user);
                        UIUtils.startMainActivity(LoginActivity.this);
                        Umeng.onEvent(LoginActivity.this, "LOGIN");
                        // Finishing removes the login screen, so pressing back from the main
                        // screen does not return here.
                        LoginActivity.this.finish();
                    } else if (user.userType == 1) {
                        Toaster.show("该账号非教师账号");
                    } else if (user.userType == 2) {
                        Toaster.show("该账号非学生账号");
                    }
                }
                // Reached for a null response too, so the dialog closes on every success callback.
                dismissDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                Toaster.show("登录失败，请重试");
                L.e(TAG, "" + error);
                dismissDialog();
            }
        });
    }

    /** 显示登录的对话框 */
    private void showLoginDialog() {
        // Made non-cancelable before showing, so the user cannot dismiss it while the request
        // runs.
        setDialogCancelable(false);
        showDialog("登录中...");
    }

    /**
     * Same flow as requestWeibo but keyed by the QQ openid; the parameter shadows the field and is
     * final so the inner listener can put it in the intent.
     */
    private void requestQQ(final String QQOpenId) {
        if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
            QqLoginApi service = HttpClient.getInstance(QqLoginApi.class);
            service.qqLogin(QQOpenId, new Callback<QqLoginApi.QqLoginResponse>() {
                @Override
                public void success(QqLoginApi.QqLoginResponse qqLoginResponse, Response response) {
                    if (qqLoginResponse.error == 0) {
                        Toaster.show("QQ登录成功~");
                        L.e(TAG, qqLoginResponse.name + "..............." + qqLoginResponse.error);
                        GrainApplication.getInstance().getAccountManager().saveAccount(qqLoginResponse);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);

                    } else {
                        // The profile is fetched only with a valid session, which BaseUiListener
                        // sets up from the token and openid; otherwise this branch does nothing.
                        if (mTencent != null && mTencent.isSessionValid()) {
                            IUiListener listener = new IUiListener() {
                                @Override
                                public void onError(UiError e) {
                                }

                                @Override
                                public void onComplete(final Object response) {
                                    // Reads stop at the first missing key; the later fields keep
                                    // whatever values they held before, and the guide screen still
                                    // opens.
                                    try {
                                        QQNickName = ((JSONObject) response).getString("nickname");
                                        QQSex = ((JSONObject) response).getString("gender");
                                        QQHeadImgUrl = ((JSONObject) response).getString("figureurl_qq_2");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(LoginActivity.this, LoginThirdGuideActivity.class);
                                    intent.putExtra("type", "QQ");
                                    intent.putExtra("id", QQOpenId);
                                    intent.putExtra("nickname", QQNickName);
                                    intent.putExtra("gender", QQSex);
                                    intent.putExtra("headimgurl", QQHeadImgUrl);
                                    startActivity(intent);

                                }

                                @Override
                                public void onCancel() {

                                }
                            };

                            UserInfo mInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
                            mInfo.getUserInfo(listener);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code: 11101 goes to the Tencent SDK with baseUiListener,
        // and 32973 goes to the Weibo SsoHandler. Both checks run, and any other code is ignored.
        super.onActivityResult(requestCode, resultCode, data);

        // QQ登录回调
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
        }
        // 微博SSO授权回调
        if (requestCode == 32973) {
            // Guards the case where no Weibo authorization was started from this activity.
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Receives the QQ login result and copies token, expiry and openid into fields. They are
     * applied to mTencent only when all three are non-empty. Any exception is swallowed, and
     * requestQQ runs after the try in every case with whatever QQOpenId holds then.
     */
    public class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object jsonObject) {
            JSONObject response = null;
            try {
                response = (JSONObject) jsonObject;
                QQToken = response.getString("access_token");
                QQExpires = response.getString("expires_in");
                QQOpenId = response.getString("openid");
                if (!TextUtils.isEmpty(QQToken) && !TextUtils.isEmpty(QQExpires) && !TextUtils.isEmpty(QQOpenId)) {
                    mTencent.setAccessToken(QQToken, QQExpires);
                    mTencent.setOpenId(QQOpenId);
                }
            } catch (Exception e) {
            }
            requestQQ(QQOpenId);
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }

    }

    /**
     * Stores the Weibo token, turns its uid into a number and into text, and continues in
     * requestWeibo.
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            String	phoneNum =  mAccessToken.getPhoneNum();
            String token = mAccessToken.getToken();
            // Long.parseLong throws NumberFormatException on a non-numeric uid, which would stop
            // before requestWeibo.
            Uid = Long.parseLong(mAccessToken.getUid());
            UidString = String.valueOf(Uid);
            requestWeibo();

        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Callback for UsersAPI.show in requestWeibo: it parses the profile and opens the guide screen
     * with type "微博". An empty response or an unparsable user does nothing.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.i(TAG, response);
                 User user = User.parse(response);
                if (user != null) {
                    String name = user.screen_name;
                    String headimgurl = user.avatar_large;
                    String sex = user.gender;
                    Intent intent = new Intent(LoginActivity.this, LoginThirdGuideActivity.class);
                    intent.putExtra("type", "微博");
                    intent.putExtra("id",UidString);
                    intent.putExtra("nickname", name);
                    intent.putExtra("headimgurl", headimgurl);
                    intent.putExtra("gender",sex);
                    startActivity(intent);
                }

            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.e(TAG, e.getMessage());
            // The exception message is parsed as a Weibo ErrorInfo and shown as a long toast.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(LoginActivity.this, info.toString(), Toast.LENGTH_LONG).show();
        }
    };
}
