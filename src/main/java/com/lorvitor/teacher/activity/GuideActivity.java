/*
 * First-run screen with a student button and a teacher button. Both share onClick, which marks the
 * guide as read and stores whether the teacher button was pressed as the role flag. It then opens
 * the login screen and finishes, so pressing back does not return here.
 */
package com.lorvitor.teacher.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.utils.UIUtils;

/**
 * 首次启动引导：选择学生或老师身份
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btnStudent).setOnClickListener(this);
        findViewById(R.id.btnTeacher).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.isReadGuide, true);
        SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked, v.getId() == R.id.btnTeacher);
        UIUtils.startLoginActivity(this);
        finish();
    }
}
