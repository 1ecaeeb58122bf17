/*
 * Shows a role-specific splash image for 1300 ms, then routes to the guide, login or main screen
 * based on stored flags and login state, finishing itself in every branch.
 */
package com.lorvitor.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.utils.UIUtils;

/*
* 闪屏Activity
 */
public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before routing.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        if (SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked)) {
            ivImage.setImageResource(R.drawable.bg_splash_teacher);
        } else {
            ivImage.setImageResource(R.drawable.bg_splash_student);
        }

        // The Handler is created on the main thread in onCreate, so routing runs on the UI thread
        // after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity was closed during the delay, no screen is started.
                if (isFinishing()) return;
                // An unread guide takes priority over login state, and only a read guide together
                // with a logged-in account reaches the main screen.
                if (!SharedPreferencesUtil.getBoolean("isReadGuide")) {
                    UIUtils.startGuideActivity(SplashActivity.this);
                    finish();
                } else if (!GrainApplication.getInstance().getAccountManager().isLogin()) {
                    UIUtils.startLoginActivity(SplashActivity.this);
                    finish();
                } else {
                    UIUtils.startMainActivity(SplashActivity.this);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
