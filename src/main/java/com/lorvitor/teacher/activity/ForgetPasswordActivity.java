/*
 * Lets a user request a password reset by entering an email address. onClick routes each click:
 * the confirm button runs the local format check in isEmail, then a connectivity check, and only
 * then sends the address through FindPasswordApi. The clear icon empties the field, and a text
 * watcher shows that icon only while the field has text. The server's message is shown for every
 * answered request, and the screen closes only when the answer reports error 0.
 */
package com.lorvitor.teacher.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.user.FindPasswordApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etEmail;
    private Button btnConfirm;
    private ImageView ivClear;
    /**
     * Log tag, the runtime class name, used when the request fails.
     */
    private String TAG = this.getClass().getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forget_password);

        iniComponent();
    }

    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack.setOnClickListener(this);

        etEmail = (EditText) findViewById(R.id.etEmail);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        btnConfirm.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        tvTitle.setText(getString(R.string.activity_forget_password_title));

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires when ivClear empties the field, which hides the icon again.
                if (s.toString().isEmpty()) {
                    ivClear.setVisibility(View.INVISIBLE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private boolean isEmail(String emailAddress) {
        boolean isEmail;

        if (emailAddress.length() >= 7 && emailAddress.length() <= 30 && emailAddress.contains("@")) {
            isEmail = true;
        } else {
            Toaster.show("您输入的邮箱不合法");
            isEmail = false;
        }

        return isEmail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivClear:
                etEmail.setText("");
                break;
            case R.id.btnConfirm:
                // Validation runs before the connectivity check, so an invalid address shows only
                // the format toast.
                String emailAddress = etEmail.getText().toString();
                if (isEmail(emailAddress)) {
                    if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
                        requestFindPassword(emailAddress);
                    } else {
                        NetworkManager.showNetWorkFailToast();
                    }
                }
                break;
        }
    }

    /**
     * 请求找回密码
     *
     * @param emailAddress 用户输入的注册邮箱地址
     */
    private void requestFindPassword(String emailAddress) {
        FindPasswordApi findPasswordApi = HttpClient.getInstance(FindPasswordApi.class);
        findPasswordApi.findpassword(emailAddress, new Callback<FindPasswordApi.FindPasswordResponse>() {
            @Override
            public void success(FindPasswordApi.FindPasswordResponse findPasswordResponse, Response response) {
                // The server's errorMessage is shown whether or not the request succeeded.
                Toaster.show(findPasswordResponse.errorMessage);
                if (findPasswordResponse.error == 0) {
                    // Closing only when error is 0 otherwise keeps the typed address on screen for
                    // a retry.
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or parsing failures leave the screen open so the user can try again.
                Toaster.show("找回密码失败，请重试");
                L.e(TAG, error + "");
            }
        });
    }
}
