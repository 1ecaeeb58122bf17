/*
 * Shows the account and security screen: the email, the bound phone number, and whether WeChat,
 * Weibo and QQ are each linked, all read from the app's AccountManager. Tapping a linked platform
 * asks for confirmation, then calls that platform's link API to unbind it. Tapping an unlinked
 * platform only shows a hint, since this screen offers no way to link. The boolean flags mirror
 * the stored ids and are reset with the labels after a successful unbind, so later taps open the
 * right dialog.
 */
package com.lorvitor.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.user.QqLinkApi;
import com.lorvitor.teacher.api.user.WechatLinkApi;
import com.lorvitor.teacher.api.user.WeiboLinkApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.component.DialogChoice;
import com.lorvitor.teacher.component.DialogHint;
import com.lorvitor.teacher.manager.AccountManager;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeAccountSafeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack,ivChangeBindingWechat,ivChangeBindingWeibo, ivChangeBindingQq;
    private TextView tvTitle, tvUserName, tvPhoneNum, tvChangeBinding,tvWechatStatus,tvWeiboStatus,tvQqStatus;
    /**
     * Holds the phone number read at start-up.
     */
    private String text;
    private LinearLayout llChangePsw;
    /**
     * isBinding tracks whether a phone number is bound. The other three track each platform link
     * and decide which dialog a tap opens.
     */
    private boolean isBinding, isWechatBinding, isWeiboBinding, isQqBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_account_safe);

        iniComponent();
    }

    private void iniComponent() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
        tvChangeBinding = (TextView) findViewById(R.id.tvChangeBinding);
        llChangePsw = (LinearLayout) findViewById(R.id.llChangePsw);


        tvWechatStatus= (TextView) findViewById(R.id.tvWechatStatus);
        tvWeiboStatus=(TextView) findViewById(R.id.tvWeiboStatus);
        tvQqStatus=(TextView) findViewById(R.id.tvQqStatus);
        ivChangeBindingWechat = (ImageView) findViewById(R.id.ivChangeBindingWechat);
        ivChangeBindingWeibo = (ImageView) findViewById(R.id.ivChangeBindingWeibo);
        ivChangeBindingQq = (ImageView) findViewById(R.id.ivChangeBindingQq);


        ivChangeBindingWechat.setOnClickListener(this);
        ivChangeBindingWeibo.setOnClickListener(this);
        ivChangeBindingQq.setOnClickListener(this);


        // Must run after the status views above are found, because it writes to them.
        iniBindingStatus();

        tvTitle.setText("账号与安全");
        tvUserName.setText(GrainApplication.getInstance().getAccountManager().getEmail());


        text = GrainApplication.getInstance().getAccountManager().getPhoneNo();
        isBinding = true;
        // An empty phone number leaves the text empty, so the hint shows instead. The change-phone
        // entry is then hidden, since there is nothing to change. getPhoneNo() must not return
        // null, because isEmpty() is called on it directly.
        if (text.isEmpty()) {
            tvPhoneNum.setHint("请先绑定手机号哦~");
            isBinding = false;
        }
        tvPhoneNum.setText(text);
        
        llChangePsw.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        if (!isBinding) {
            tvChangeBinding.setVisibility(View.GONE);
        } else {
            tvChangeBinding.setOnClickListener(this);
        }
    }

    /**
     * Resets all three platforms to the unbound label, then marks as bound each one whose stored
     * id is non-empty. Each id getter must return a non-null string, since isEmpty() is called on
     * it directly.
     */
    private void iniBindingStatus(){
        isWechatBinding=false;
        isWeiboBinding=false;
        isQqBinding=false;
        tvWechatStatus.setText(R.string.binding_words_negative);
        tvWeiboStatus.setText(R.string.binding_words_negative);
        tvQqStatus.setText(R.string.binding_words_negative);
        if(!GrainApplication.getInstance().getAccountManager().getwechatId().isEmpty()){
            isWechatBinding=true;
            tvWechatStatus.setText(R.string.binding_words_positive);
        }
        if(!GrainApplication.getInstance().getAccountManager().getweiboId().isEmpty()){
            isWeiboBinding=true;
            tvWeiboStatus.setText(R.string.binding_words_positive);
        }
        if(!GrainApplication.getInstance().getAccountManager().getqqId().isEmpty()){
            isQqBinding=true;
            tvQqStatus.setText(R.string.binding_words_positive);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvChangeBinding:
                UIUtils.startMePhoneBindingActivity(this);

                break;
            case R.id.ivChangeBindingWechat:
                // Bound: confirm and unbind. Not bound: only a hint, because no link can be
                // created from here.
                if (isWechatBinding) {
                    dialogChoice("微信");
                } else {
                    dialogHint();
                }
                break;
            case R.id.ivChangeBindingWeibo:
                if (isWeiboBinding) {
                    dialogChoice("微博");
                } else {
                    dialogHint();
                }

                break;

            case R.id.ivChangeBindingQq:
                if (isQqBinding) {
                    dialogChoice("QQ");
                } else {
                    dialogHint();
                }

                break;

            case R.id.llChangePsw:
                UIUtils.startMePSWChangeActivity(this);
                break;
        }
    }

    private void dialogHint(){
        final DialogHint dialogHint = new DialogHint(this);
        dialogHint.setOnButtonClicked(new DialogHint.OnButtonClicked() {
            @Override
            public void clicked() {
                dialogHint.dismissDialog();
            }
        });
        dialogHint.showDialog("提示", "请到登录界面确定第三方账号！", "我知道了");
    }

    /**
     * type is passed on to requestDisBinding and must match one of its case strings exactly, or
     * confirming does nothing. Only the right-hand button, the last label in showDialog, starts
     * the unbind; any button closes the dialog.
     */
    private void dialogChoice(final String type) {
        final DialogChoice dialogChoice = new DialogChoice(this);
        dialogChoice.setOnButtonClicked(new DialogChoice.OnButtonClicked() {
            @Override
            public void clicked(int which) {
                switch (which) {
                    case DialogChoice.BUTTON_RIGHT:
                        requestDisBinding(type);
                        break;
                }
                dialogChoice.dismissDialog();
            }
        });
        dialogChoice.showDialog("提示", "确定解除与" + type + "的绑定吗？", "取消", "确定");
    }

    private void requestDisBinding(final String type) {
        // Checks connectivity first. When offline, only the network toast is shown and no request
        // is sent.
        if(GrainApplication.getInstance().getNetworkManager().isConnected()) {
            final AccountManager accountManager=GrainApplication.getInstance().getAccountManager();
            // unbinding sends empty account number and id
            switch (type) {
                case "微信":
                            WechatLinkApi wechatService = HttpClient.getInstance(WechatLinkApi.class);
                            // The saved account's userId identifies whose WeChat link is removed.
                            wechatService.changewechat(accountManager.getUserId(), "", "", new Callback<WechatLinkApi.ChangeWechatResponse>() {
                                @Override
                                public void success(WechatLinkApi.ChangeWechatResponse changeWechatResponse, Response response) {
                                    // On error 0 the local id is cleared and saved, and the flag
                                    // and label are reset, so the next tap shows the hint instead
                                    // of the confirm dialog. A nonzero error shows the server's
                                    // message and keeps the binding as it was.
                                    if (changeWechatResponse.error == 0) {
                                        accountManager.setWechatId("");
                                        accountManager.saveAccount();
                                        isWechatBinding = false;
                                        tvWechatStatus.setText(R.string.binding_words_negative);
                                        Toaster.show("成功解除与" + type + "的绑定！");
                                    } else {
                                        Toaster.show(changeWechatResponse.errorMessage);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                }
                            });
                    break;
                case "微博":
                    WeiboLinkApi weiboService = HttpClient.getInstance(WeiboLinkApi.class);
                    weiboService.changeweibo(accountManager.getUserId(), "", "", new Callback<WeiboLinkApi.ChangeWeiboResponse>() {
                        @Override
                        public void success(WeiboLinkApi.ChangeWeiboResponse changeWeiboResponse, Response response) {
                            if (changeWeiboResponse.error == 0) {
                                // Same steps for Weibo: clear and save the id, then reset the flag
                                // and label only on error 0.
                                accountManager.setWeiboId("");
                                accountManager.saveAccount();
                                isWeiboBinding = false;
                                tvWeiboStatus.setText(R.string.binding_words_negative);
                                Toaster.show("成功解除与" + type + "的绑定！");
                            } else {
                                Toaster.show(changeWeiboResponse.errorMessage);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                    break;
                case "QQ":
                    QqLinkApi qqService = HttpClient.getInstance(QqLinkApi.class);
                    qqService.changeqq(accountManager.getUserId(), "", "", new Callback<QqLinkApi.ChangeQQResponse>() {
                        @Override
                        public void success(QqLinkApi.ChangeQQResponse changeQQResponse, Response response) {
                            if (changeQQResponse.error == 0) {
                                // Same steps for QQ: clear and save the id, then reset the flag
                                // and label only on error 0.
                                accountManager.setQQId("");
                                accountManager.saveAccount();
                                isQqBinding = false;
                                tvQqStatus.setText(R.string.binding_words_negative);
                                Toaster.show("成功解除与" + type + "的绑定！");
                            } else {
                                Toaster.show(changeQQResponse.errorMessage);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                    break;
            }
        }else{
            NetworkManager.showNetWorkFailToast();
        }
    }
}
