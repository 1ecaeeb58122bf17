/*
 * An editor screen for one profile text field, chosen by the integer "type" extra (1 to 5), that
 * shows the field's current value as a hint and opens the keyboard. On confirm it rejects empty
 * input and input of 31 or more characters, writes the new value into the account manager and
 * sends the whole profile to the server. If the server accepts it, the account is saved and the
 * text is returned under "content", with the type as the result code. Leaving without a successful
 * save returns result code 100.
 */
package com.lorvitor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.user.ChangeMsgApi;
import com.lorvitor.teacher.manager.AccountManager;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.Toaster;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeInfoChangeActivity2 extends SwipeBackActivity implements View.OnClickListener {

    private String TAG = this.getClass().getName();

    public ImageView ivBack;

    public TextView tvTitle;

    public EditText etContent;

    public Button btnConfirmChange;

    /**
     * Read from the "type" extra, with 0 as the default. A value of 0 matches no case, so the
     * title and hint stay as the layout sets them.
     */
    public int type;

    public String textHint;

    public int typeNum;

    /**
     * These must keep the same values as the constants in MeInfoActivity2, because the caller
     * switches on the returned result code.
     */
    public final static int USER_NAME = 1;//变更的内容是姓名
    public final static int USER_EMAIL = 2;//变更的内容是邮箱
    public final static int USER_STUDENTNO = 3;//变更的内容是学号
    public final static int USER_COLLEGE = 4; //变更的内容是学校
    public final static int USER_SCHOOL = 5;//变更的内容是学院
    public final static int USER_SEX = 6;//变更的内容是性别

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_me_info_change2);
        // The screen can be closed by swiping from the left edge, which returns the same result as
        // the back button.
        this.setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        iniComponent();
    }

    private void iniComponent() {
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivBack = (ImageView)findViewById(R.id.ivBack);
        etContent = (EditText)findViewById(R.id.etContent);
        btnConfirmChange = (Button)findViewById(R.id.btnConfirmChange);
        ivBack.setOnClickListener(this);
        btnConfirmChange.setOnClickListener(this);

        type = getIntent().getIntExtra("type", 0);

        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.requestFocus();

        // Shows the keyboard after 200 ms, once the layout has had time to attach. The Timer
        // thread is cancelled once the keyboard is shown.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etContent, 0);
                timer.cancel();
            }
        }, 200);

        switchContent();
        Intent intent = new Intent();
        // Sets result code 100 in advance, so closing with back or by a swipe returns a code that
        // the caller's switch ignores.
        setResult(100, intent);
    }

    /**
     * Shows the stored value as the hint for the chosen field. USER_SEX has no case here, so a
     * type of 6 leaves the title and hint unset.
     */
    private void switchContent() {
        switch (type) {
            case USER_NAME:{
                tvTitle.setText("真实姓名");
                textHint = GrainApplication.getInstance().getAccountManager().getName();
                etContent.setHint(textHint);
                break;
            }
            case USER_EMAIL:{
                tvTitle.setText("邮箱");
                textHint = GrainApplication.getInstance().getAccountManager().getEmail();
                etContent.setHint(textHint);
                break;
            }
            case USER_STUDENTNO:{
                tvTitle.setText("学号");
                textHint = GrainApplication.getInstance().getAccountManager().getUserNo();
                etContent.setHint(textHint);
                break;
            }
            case USER_COLLEGE:{
                tvTitle.setText("学校");
                textHint = GrainApplication.getInstance().getAccountManager().getUniversity();
                etContent.setHint(textHint);
                break;
            }
            case USER_SCHOOL:{
                tvTitle.setText("学院");
                textHint = GrainApplication.getInstance().getAccountManager().getInstitute();
                etContent.setHint(textHint);
                break;
            }
        }
    }


    /**
     * iniUserInfo reloads the stored profile before one field is overwritten, so the request
     * carries the stored values for every other field.
     */
    public void requesetChange() {
        AccountManager accountManager = GrainApplication.getInstance().getAccountManager();
        accountManager.iniUserInfo();
        String content = etContent.getText().toString();
        // The text from toString is never null, so only the empty check can reject input here.
        if (content != null && !content.isEmpty()) {
            switch (type) {
                case USER_NAME:
                    accountManager.setName(content);
                    break;
                case USER_EMAIL:
                    accountManager.setEmail(content);
                    break;
                case USER_STUDENTNO:
                    accountManager.setUserNo(content);
                    break;
                case USER_COLLEGE:
                    accountManager.setUniversity(content);
                    break;
                case USER_SCHOOL:
                    accountManager.setInstitute(content);
                    break;
            }
            if (NetworkManager.isConnected()) {
                // The request is built from every public field of the manager, so editing one
                // field sends the whole profile.
                final ChangeMsgApi.ChangeRequest changeRequest = new ChangeMsgApi.ChangeRequest(
                        accountManager.userId, accountManager.sex, accountManager.name,
                        accountManager.country, accountManager.province,
                        accountManager.city, accountManager.university,
                        accountManager.institute, accountManager.userNo,
                        accountManager.email, accountManager.phoneNo);
                ChangeMsgApi service = HttpClient.getInstance(ChangeMsgApi.class);
                service.change(changeRequest, new retrofit.Callback<ChangeMsgApi.ChangeResponse>() {
                    @Override
                    public void success(ChangeMsgApi.ChangeResponse changeResponse, Response response) {
                        // Error 0 saves the account and closes the screen. Any other code shows
                        // the invalid-input toast and keeps the screen open for another try.
                        if (changeResponse.error == 0) {
                            accountManager.saveAccount(changeRequest);
                            Intent intent = new Intent();
                            intent.putExtra("content", etContent.getText().toString());
                            // The result code is the field type, for example 4 for the college,
                            // which tells the caller which labels to update.
                            setResult(type, intent);
                            finish();
                            Toaster.show("修改成功");
                        } else {
                            Toaster.show("修改信息不合法");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        NetworkManager.showNetWorkFailToast();
                    }
                });
            } else {
                NetworkManager.showNetWorkFailToast();
            }
        } else {
            Toaster.show("不能为空哦~");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnConfirmChange:
                // The length check runs before the empty check inside requesetChange.
                if (canRequest()) {
                    requesetChange();
                } else {
                    Toaster.show("请求内容过长，请重新输入");
                }
                break;
        }
    }

    /**
     * Accepts input shorter than 31 UTF-16 characters. For example, 30 characters pass and 31 are
     * rejected, and each Chinese character counts as one.
     */
    public boolean canRequest() {
        String content = etContent.getText().toString();
        if (content.length() < 31) {
            return true;
        } else {
            return false;
        }
    }
}
