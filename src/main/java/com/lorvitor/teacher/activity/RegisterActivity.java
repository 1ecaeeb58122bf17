/*
 * Collects email, real name, an optional student number and a password entered twice, and checks
 * them in canRegister. It then sends either a plain registration or a third-party-linked
 * registration, depending on whether the launching intent carried a type extra. Third-party
 * profile data is read from the intent in iniComponent and kept in fields that onClick and
 * requestThirdRegister read later. The teacher flag in SharedPreferencesUtil is read at setup to
 * hide the student number row and set userType, and read again during validation. On a successful
 * response the account is saved through the application's account manager and the main screen is
 * opened.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.user.RegisterApi;
import com.lorvitor.teacher.api.user.ThirdLoginApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.component.DialogHint;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
* 注册Activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Runtime class name, used as the log tag when the registration response is printed.
     */
    private String TAG = getClass().getName();

    private ImageView ivBack;
    private TextView tvTitle;

    private EditText etEmail;
    private EditText etName;
    private EditText etNumber;
    private EditText etPassword;
    private EditText etPasswordAgain;

    private LinearLayout llNumber;
    private View vLine;

    private ImageView ivClearEmail;
    private ImageView ivClearName;
    private ImageView ivClearNumber;
    private ImageView ivClearPassword;
    private ImageView ivClearPasswordAgain;

    private Button btnRegister;

    /**
     * Third-party login data copied from the launching intent. type stays null when the screen is
     * opened for a plain email registration, and onClick uses that null to pick the request path.
     */
    private String type;
    private String id;
    private String nickName;
    private String headImgurl;
    public String country;
    public String province;
    public String city;
    /**
     * Sex code from the intent, 0 when the extra is absent; for the first third-party type it is
     * turned into gender just before sending.
     */
    public int sex;
    public String gender;
    /**
     * Of the account fields below, only the Id field matching type is assigned in this class,
     * copied from id when the register button is pressed.
     */
    public String weiboNo;
    public String weiboId;
    public String wechatNo;
    public String wechatId;
    public String qqNo;
    public String qqId;
    /**
     * Role code sent with both kinds of request: 2 for teacher, 1 otherwise, set once by
     * getUserType during setup.
     */
    private int userType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        iniComponent();
    }

    // 初始化组件
    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.activity_register_title));

        etEmail = (EditText) findViewById(R.id.etEmail);
        etName = (EditText) findViewById(R.id.etName);
        etNumber = (EditText) findViewById(R.id.etNumber);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPasswordAgain = (EditText) findViewById(R.id.etPasswordAgain);
        llNumber = (LinearLayout) findViewById(R.id.llNumber);
        vLine = findViewById(R.id.vLine);
        // 判断登录身份，若是老师登录，则不显示学号输入框
        if (SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked)) {
            llNumber.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        }
        // Reads the same teacher preference as the check above, so the hidden number row and the
        // userType sent to the server agree for this screen instance.
        getUserType();

        ivClearEmail = (ImageView) findViewById(R.id.ivClearEmail);
        ivClearEmail.setOnClickListener(this);
        ivClearName = (ImageView) findViewById(R.id.ivClearName);
        ivClearName.setOnClickListener(this);
        ivClearNumber = (ImageView) findViewById(R.id.ivClearNumber);
        ivClearNumber.setOnClickListener(this);
        ivClearPassword = (ImageView) findViewById(R.id.ivClearPassword);
        ivClearPassword.setOnClickListener(this);
        ivClearPasswordAgain = (ImageView) findViewById(R.id.ivClearPasswordAgain);
        ivClearPasswordAgain.setOnClickListener(this);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        // Each of the five watchers below shows its field's clear icon only while the field has
        // text. It hides the icon as INVISIBLE, which keeps its layout space, once the text is
        // emptied, including after the clear icon itself is tapped.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    ivClearEmail.setVisibility(View.INVISIBLE);
                } else {
                    ivClearEmail.setVisibility(View.VISIBLE);
                }
            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    ivClearName.setVisibility(View.INVISIBLE);
                } else {
                    ivClearName.setVisibility(View.VISIBLE);
                }
            }
        });

        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    ivClearNumber.setVisibility(View.INVISIBLE);
                } else {
                    ivClearNumber.setVisibility(View.VISIBLE);
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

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

        etPasswordAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    ivClearPasswordAgain.setVisibility(View.INVISIBLE);
                } else {
                    ivClearPasswordAgain.setVisibility(View.VISIBLE);
                }
            }
        });

        // Missing extras come back as null; a null type later selects the plain registration path
        // in onClick.
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        nickName = intent.getStringExtra("nickname");
        headImgurl = intent.getStringExtra("headimgurl");
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        country = intent.getStringExtra("country");
        // getIntExtra falls back to 0 when sex is absent, and the gender mapping treats 0 like any
        // value other than 1.
        sex = intent.getIntExtra("sex", 0);
        gender = intent.getStringExtra("gender");
    }


    // 获取登录人员身份
    private void getUserType() {
        boolean isTeacher = SharedPreferencesUtil
                .getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked);
        // Example: a true teacher flag gives userType 2, and false gives 1.
        if (isTeacher) {
            userType = 2;
        } else {
            userType = 1;
        }
    }

    /*
    * 对输入的邮箱、密码等信息检测，不合法则提示
    */
    private boolean canRegister(String emailAddress, String realName, String realNumber,
                                String password, String passwordAgain) {
        if (emailAddress.length() < 7 || emailAddress.length() > 30 || !emailAddress.contains("@") ||
                !emailAddress.contains(".")) {
            Toaster.show("您输入的邮箱不合法");
            return false;
        }
        if (realName == null || realName.isEmpty()) {
            Toaster.show("请输入真实姓名");
            return false;
        }
        // The student number is required only when the teacher flag is off, matching the row being
        // hidden for teachers.
        if (!SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked) && (realNumber == null || realNumber.isEmpty())) {
            Toaster.show("请输入真实学号");
            return false;
        }
        if (password == null || password.isEmpty()) {
            Toaster.show("请输入密码");
            return false;
        }
        if (passwordAgain == null || passwordAgain.isEmpty()) {
            Toaster.show("请确认密码");
            return false;
        }
        if (!password.isEmpty() && !passwordAgain.isEmpty()) {
            // A mismatch is reported before length, so two different 3-character passwords get the
            // mismatch toast, not the too-short one.
            if (!password.equals(passwordAgain)) {
                Toaster.show("两次密码不一样");
                return false;
            }
        }
        // Allowed length is 6 to 16 inclusive: 6 passes, 5 fails here and 17 fails below. Only
        // password is measured, which is enough because passwordAgain equals it by this point.
        if (password.length() < 6) {
            Toaster.show("您输入的密码太短");
            return false;
        }
        if (password.length() > 16) {
            Toaster.show("您输入的密码太长");
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        // Each clear icon empties its field, which in turn fires that field's watcher and hides
        // the icon.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivClearName:
                etName.setText("");
                break;
            case R.id.ivClearPassword:
                etPassword.setText("");
                break;
            case R.id.ivClearEmail:
                etEmail.setText("");
                break;
            case R.id.ivClearNumber:
                etNumber.setText("");
                break;
            case R.id.ivClearPasswordAgain:
                etPasswordAgain.setText("");
                break;
            case R.id.btnRegister:
                String email = etEmail.getText().toString();
                String realName = etName.getText().toString();
                String realNumber = etNumber.getText().toString();
                String password = etPassword.getText().toString();
                String passwordAgain = etPasswordAgain.getText().toString();

                // Field values are read at click time. canRegister shows its own toast when it
                // fails, so a false result simply ends the click.
                if (canRegister(email, realName, realNumber, password, passwordAgain)) {
                    if (type == null) {
                        requestRegister(email, realName, realNumber, password, passwordAgain);
                    } else {
                        // A non-null type that matches none of the three cases passes validation
                        // but sends no request.
                        switch (type) {
                            case "微信":
                                // Gender is derived only for this type: sex 1 maps to the first
                                // value, and any other value, including the default 0, maps to the
                                // second. For the other types, gender keeps whatever the intent
                                // supplied.
                                if (sex == 1) {
                                    gender = "男";
                                } else {
                                    gender = "女";
                                }
                                // The third-party id is copied into the one Id field for this
                                // type, so the request carries it in the matching slot.
                                wechatId = id;
                                requestThirdRegister(email, realName, realNumber, password,
                                        passwordAgain);

                                break;
                            case "QQ":
                                qqId = id;
                                requestThirdRegister(email, realName, realNumber, password,
                                        passwordAgain);

                                break;
                            case "微博":
                                weiboId = id;
                                requestThirdRegister(email, realName, realNumber, password,
                                        passwordAgain);

                                break;
                        }
                    }
                }

                break;
        }
    }

    //使用第三方登录注册
    private void requestThirdRegister(String emailAddress, String realName, String realNumber,
                                      String password, String passwordAgain) {
        // The request carries the form fields, userType and every third-party profile field;
        // fields never assigned are passed as null.
        ThirdLoginApi service = HttpClient.getInstance(ThirdLoginApi.class);
        service.thirdRegister(new ThirdLoginApi.ThirdRegisterRequest(emailAddress, password,
                        passwordAgain, userType, realNumber, realName, country, province, city,
                        gender, headImgurl, weiboNo, weiboId, wechatNo, wechatId, qqNo, qqId),
                new Callback<ThirdLoginApi.ThirdRegisterResponse>() {
                    @Override
                    public void success(ThirdLoginApi.ThirdRegisterResponse thirdRegisterResponse,
                                        Response response) {
                        // The server's error code picks the outcome: 0 means success, 2 means the
                        // email is already registered, and any other code shows the server's
                        // errorMessage.
                        switch (thirdRegisterResponse.error) {
                            case 0:
                                //成功登录，保存账户信息
                                GrainApplication.getInstance().getAccountManager()
                                        .saveAccount(thirdRegisterResponse);
                                // Unlike plain registration, navigation here waits until the user
                                // presses the success dialog's button.
                                dialogHint(thirdRegisterResponse);

                                break;
                            case 2:
                                Toaster.show("邮箱已被注册");
                                break;
                            default:
                                Toaster.show(thirdRegisterResponse.errorMessage);
                                break;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network or conversion failures end here with a fixed retry message. The
                        // form keeps its contents, so the user can press register again.
                        Toaster.show("注册失败，请重试");
                    }
                });

    }

    //提示对话框，告知账号关联成功
    public void dialogHint(ThirdLoginApi.ThirdRegisterResponse thirdRegisterResponse) {
        // The button handler opens the main screen, dismisses the dialog and finishes this
        // activity, so going back from the main screen does not return to the form.
        final DialogHint dialogHint = new DialogHint(this);
        dialogHint.setOnButtonClicked(new DialogHint.OnButtonClicked() {
            @Override
            public void clicked() {
                UIUtils.startMainActivity(RegisterActivity.this);
                dialogHint.dismissDialog();
                finish();
            }
        });
        // The message combines the server-returned name with the type string from the intent,
        // which appears twice as the kind of linked account.
        dialogHint.showDialog("关联成功", thirdRegisterResponse.name + " 已与您的" + type +
                        "账号成功关联！\n该账号和您的" + type + "账号都可以用来登录小谷生涯",
                "我知道了");
        dialogHint.setIcon(R.mipmap.ic_success);
        dialogHint.setTitleColor(getResources().getColor(R.color.color_red));
    }

    //注册
    private void requestRegister(String emailAddress, String realName, String realNumber,
                                 String password, String passwordAgain) {
        // Plain registration sends only the form fields and userType, with none of the third-party
        // fields.
        RegisterApi service = HttpClient.getInstance(RegisterApi.class);
        service.register(new RegisterApi.RegisterRequest(emailAddress, password, passwordAgain,
                        userType, realNumber, realName),
                new Callback<RegisterApi.RegisterResponse>() {
                    @Override
                    public void success(RegisterApi.RegisterResponse registerResponse, Response response) {
                        // Logs the whole response through its toString before branching on the
                        // error code.
                        L.e(TAG, "user:" + registerResponse.toString());
                        switch (registerResponse.error) {
                            case 0:
                                //注册成功，保存账户信息，进入主页
                                GrainApplication.getInstance().getAccountManager()
                                        .saveAccount(registerResponse);
                                // The main screen is started directly, and this activity is not
                                // finished on this path.
                                UIUtils.startMainActivity(RegisterActivity.this);
                                // The server's errorMessage is shown even on success, so whatever
                                // text accompanies code 0 reaches the user.
                                Toaster.show(registerResponse.errorMessage);

                                break;
                            case 2:
                                Toaster.show("邮箱已被注册");
                                break;
                            default:
                                Toaster.show(registerResponse.errorMessage);
                                break;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toaster.show("注册失败，请重试");
                    }
                });

    }


}
