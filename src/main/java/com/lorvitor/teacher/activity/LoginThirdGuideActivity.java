/*
 * Shows a third-party user's greeting, avatar and nickname from the extras sent by the login
 * screen. The same extras are then passed unchanged to either RegisterActivity or
 * LoginThirdLinkActivity. iniComponent reads them once into fields, and onClick copies those
 * fields into the outgoing intent.
 */
package com.lorvitor.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.R;

/**
 * 第三方登录引导界面：显示第三方账号的昵称和头像，
 * 并把收到的用户信息转交给注册或关联账号界面。
 */
public class LoginThirdGuideActivity extends SwipeBackActivity implements View.OnClickListener{
    private ImageView ivBack;
    private Button btnRegister, btnLink;
    private ImageView ivHead;
    private TextView tvNickName, tvThirdName;
    private String id,type, nickName,gender, headImgurl;

    /**
     * Passed through but never shown; the intents built in LoginActivity do not set them, so from
     * there they stay null and sex stays 0.
     */
    public String province, city, country;// 用户省份 城市 国家
    public int sex;// 用户性别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_login_guide);
        // The screen closes when swiped from the left edge.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        iniComponent();
    }


    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivHead = (ImageView) findViewById(R.id.ivHead);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnLink = (Button) findViewById(R.id.btnLink);
        tvThirdName = (TextView) findViewById(R.id.tvThirdName);


        ivBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnLink.setOnClickListener(this);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        nickName = intent.getStringExtra("nickname");
        headImgurl = intent.getStringExtra("headimgurl");
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        country = intent.getStringExtra("country");
        sex = intent.getIntExtra("sex",0);
        gender = intent.getStringExtra("gender");

        // A switch on a null String throws NullPointerException, so every caller must supply
        // "type"; an unknown type leaves tvThirdName with its layout text.
        switch (type){
            case "微博":
                tvThirdName.setText("亲爱的微博用户");
                break;
            case "QQ":
                tvThirdName.setText("亲爱的QQ用户");
                break;
            case "微信":
                tvThirdName.setText("亲爱的微信用户");
                break;
        }

        // The avatar is loaded only for a non-empty URL; otherwise the layout's image stays.
        if (headImgurl!= null && !headImgurl.isEmpty()){
            Picasso.with(this).load(headImgurl).into(ivHead);
        }
        tvNickName.setText(nickName);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnRegister:
                // Both buttons send an identical set of extras and differ only in the target
                // screen.
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type",type);
                intent.putExtra("nickname",nickName);
                intent.putExtra("headimgurl",headImgurl);
                intent.putExtra("province",province);
                intent.putExtra("city",city);
                intent.putExtra("country",country);
                intent.putExtra("sex",sex);
                intent.putExtra("gender",gender);
                startActivity(intent);
                break;
            case R.id.btnLink:
                Intent _intent = new Intent(this, LoginThirdLinkActivity.class);
                _intent.putExtra("id", id);
                _intent.putExtra("type",type);
                _intent.putExtra("nickname",nickName);
                _intent.putExtra("headimgurl",headImgurl);
                _intent.putExtra("province",province);
                _intent.putExtra("city",city);
                _intent.putExtra("country",country);
                _intent.putExtra("sex",sex);
                _intent.putExtra("gender",gender);
                startActivity(_intent);
                break;

        }
    }

}
