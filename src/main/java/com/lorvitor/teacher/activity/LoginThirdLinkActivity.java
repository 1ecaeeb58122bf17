/*
 * Links a third-party sign-in (QQ, Weibo or WeChat) to an existing email account. The third-party
 * identity arrives as intent extras. The user's email and password are checked locally, then
 * connectivity is checked, then they are sent to the login API. When login succeeds the account is
 * saved and the platform id is sent to that platform's link API. Only when that call returns error
 * 0 is the id stored on the account and the success dialog shown, which leads on to the main
 * screen.
 */
package com.lorvitor.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.user.LoginApi;
import com.lorvitor.teacher.api.user.QqLinkApi;
import com.lorvitor.teacher.api.user.WechatLinkApi;
import com.lorvitor.teacher.api.user.WeiboLinkApi;
import com.lorvitor.teacher.component.DialogHint;
import com.lorvitor.teacher.manager.AccountManager;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginThirdLinkActivity extends SwipeBackActivity implements View.OnClickListener {
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private String TAG = this.getClass().getName();
    private TextView tvForgetPassword;
    /**
     * userName keeps the last submitted email so alertDialog can show it once the asynchronous
     * calls finish; type selects which link API is called.
     */
    private String name, userName, type;
    private String id, nickName, headImgurl;
    /**
     * iniComponent sets only the id field that matches type; the other two stay null.
     */
    public String qqId, wechatId, weiboId;
    public String province, city, country;
    public    String qqNo, wechatNo, weiboNo;
    public int sex;
    private ImageView ivClearAccount;
    private ImageView ivClearPassword;

    public String gender;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_account);
        // Lets a drag from the left edge dismiss the screen, like Back.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        iniComponent();
    }

    private void iniComponent() {
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        ivClearAccount = (ImageView) findViewById(R.id.ivClearAccount);
        ivClearPassword = (ImageView) findViewById(R.id.ivClearPassword);

        Intent intent = getIntent();
        // Callers must pass a "type" extra, because the switch below on a null String throws a
        // NullPointerException.
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        nickName = intent.getStringExtra("nickname");
        headImgurl = intent.getStringExtra("headimgurl");
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        country = intent.getStringExtra("country");
        sex = intent.getIntExtra("sex",0);
        gender = intent.getStringExtra("gender");

        // Copies the incoming id into the field for its platform. The case labels must match the
        // type strings exactly. Any other value leaves all three ids null, and later no link
        // request is made.
        switch (type) {
            case "QQ":
                qqId = id;
                break;
            case "微博":
                weiboId = id;
                break;

            case "微信":
                wechatId = id;
                break;
        }

        btnLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);

        ivClearAccount.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while the field has text. Clearing through onClick
                // sets empty text, which runs this watcher again and hides the button.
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
                // Same visibility rule for the password clear button.
                if (editable.toString().isEmpty()) {
                    ivClearPassword.setVisibility(View.INVISIBLE);
                } else {
                    ivClearPassword.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    private boolean canLogin(String userName, String password) {
        boolean isFine = false;

        if (userName.length() < 7 || userName.length() > 30 || !userName.contains("@")) {
            Toaster.show("您输入的邮箱不合法");
        } else {
            if (password.length() < 6) {
                Toaster.show("您输入的密码太短");
            } else if (password.length() > 15) {
                Toaster.show("您输入的密码太长");
            } else {
                isFine = true;
            }
        }
        return isFine;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClearAccount:
                etAccount.setText("");
                break;
            case R.id.ivClearPassword:
                etPassword.setText("");
                break;
            case R.id.btnLogin: {
                // Kept in the field, not a local, because the success dialog reads it after the
                // callbacks return.
                userName = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                if (canLogin(userName, password)) {
                    // Validation runs before the connectivity check, so an offline user with bad
                    // input sees only the validation toast.
                    if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
                        requestLogin(userName, password);
                    } else {
                        NetworkManager.showNetWorkFailToast();
                    }
                }
                break;
            }
            case R.id.tvForgetPassword:
                UIUtils.startForgetPasswordActivity(this);
                break;
        }
    }

    /**
     * Chains two asynchronous calls: login, then the platform link, which uses the userId from the
     * login response. The login is saved before linking, so if linking fails the user stays signed
     * in with no link recorded locally.
     */
    private void requestLogin(final String userName, final String password) {
        LoginApi service = HttpClient.getInstance(LoginApi.class);
        service.login(userName, password, new Callback<LoginApi.LoginResponse>() {
            @Override
            public void success(LoginApi.LoginResponse loginResponse, Response response) {

                L.e(TAG, "user:" + loginResponse);

                // A null body produces no toast and no link call.
                if (loginResponse != null) {
                    AccountManager accountManager = GrainApplication.getInstance().getAccountManager();

                    // Saves the login and loads user info before linking. The later no-argument
                    // saveAccount() calls persist the added platform id on top of this.
                    accountManager.saveAccount(loginResponse);
                    accountManager.iniUserInfo();
                    name = loginResponse.name;
                    // link the logged-in account with the third-party account it came from
                    switch (type) {
                        case "QQ":
                            QqLinkApi qqService = HttpClient.getInstance(QqLinkApi.class);
                            qqService.changeqq(loginResponse.userId, qqNo, qqId, new Callback<QqLinkApi.ChangeQQResponse>() {
                                @Override
                                public void success(QqLinkApi.ChangeQQResponse changeQQResponse, Response response) {
                                    // Error 0 means the link was accepted. Any other code shows
                                    // the server's message and leaves the local QQ id unset.
                                    if (changeQQResponse.error == 0) {
                                        // The id is stored and saved only after the server
                                        // confirms, so the local account matches the server.
                                        accountManager.setQQId(qqId);
                                        accountManager.saveAccount();
                                        alertDialog();
                                    } else {
                                        Toaster.show(changeQQResponse.errorMessage);
                                    }
                                }



                                // A transport failure here shows the network toast: the login is
                                // already saved but the link is not.
                                @Override
                                public void failure(RetrofitError error) {
                                    NetworkManager.showNetWorkFailToast();
                                }
                            });
                            break;
                        case "微博":
                            WeiboLinkApi weiboService = HttpClient.getInstance(WeiboLinkApi.class);
                            weiboService.changeweibo(loginResponse.userId, weiboNo, weiboId, new Callback<WeiboLinkApi.ChangeWeiboResponse>() {
                                @Override
                                public void success(WeiboLinkApi.ChangeWeiboResponse changeWeiboResponse, Response response) {
                                    // Same flow as QQ: store and save the Weibo id only on error
                                    // 0, otherwise show the server's message.
                                    if (changeWeiboResponse.error == 0) {
                                        accountManager.setWeiboId(weiboId);
                                        accountManager.saveAccount();
                                        alertDialog();
                                    } else {
                                        Toaster.show(changeWeiboResponse.errorMessage);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // As with QQ, a transport failure leaves the login saved and
                                    // the link not made.
                                    NetworkManager.showNetWorkFailToast();
                                }
                            });
                            break;

                        case "微信":
                            WechatLinkApi wechatService = HttpClient.getInstance(WechatLinkApi.class);
                            wechatService.changewechat(loginResponse.userId, wechatNo, wechatId, new Callback<WechatLinkApi.ChangeWechatResponse>() {
                                @Override
                                public void success(WechatLinkApi.ChangeWechatResponse changeWechatResponse, Response response) {
                                    // Same flow for WeChat: store and save the id only on error 0,
                                    // otherwise show the server's message.
                                    if (changeWechatResponse.error == 0) {
                                        accountManager.setWechatId(wechatId);
                                        accountManager.saveAccount();
                                        alertDialog();
                                    } else {
                                        Toaster.show(changeWechatResponse.errorMessage);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    NetworkManager.showNetWorkFailToast();
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Nothing has been saved at this point, so the user can retry from this screen.
                Toaster.show("登录失败，请重试");
                L.e(TAG, "..." + error);
            }
        });
    }

    /**
     * The message includes the submitted email and the platform name. Its button opens the main
     * screen and then finishes this activity, so Back does not return to the link form.
     */
    private void alertDialog() {
        final DialogHint dialogHint = new DialogHint(this);
        dialogHint.setOnButtonClicked(new DialogHint.OnButtonClicked() {
            @Override
            public void clicked() {
                UIUtils.startMainActivity(LoginThirdLinkActivity.this);
                dialogHint.dismissDialog();
                finish();
            }
        });
        dialogHint.showDialog("关联成功", userName + " 已与您的" + type + "账号成功关联！\n该账号和您的" + type + "账号都可以用来登录小谷生涯", "我知道了");
        dialogHint.setIcon(R.mipmap.ic_success);

        dialogHint.setTitleColor(getResources().getColor(R.color.color_red));
    }
}
