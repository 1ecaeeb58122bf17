/*
 * Hosts either the about-us view or the feedback view inside one container, chosen by the "type"
 * extra. The value "AboutUs" or "Feedback" sets the matching title string and appends that layout
 * to llContainer. Any other value adds nothing and leaves the title untouched. The back arrow
 * closes the screen.
 */
package com.lorvitor.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseActivity;

/**
 * 关于我们，和问题反馈界面
 * 
 */
public class MeWebViewActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvTitle;
	private String type;
	private LinearLayout llContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_me);
		iniComponent();
	}

	private void iniComponent() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		llContainer = (LinearLayout) findViewById(R.id.llContainer);
		ivBack.setOnClickListener(this);
		type = getIntent().getStringExtra("type");
		switch (type) {
		case "AboutUs":
			tvTitle.setText(getResources().getString(
					R.string.me_fragment_us));
			getAboutUsLayout();
			break;
		case "Feedback":
			tvTitle.setText(getResources().getString(
					R.string.me_fragment_feedback));
			getFeedBackLayout();
			break;
		}
	}

	private void getFeedBackLayout() {
		// The view is built with this activity as its context and appended to llContainer.
		// iniComponent is the only caller, so the container gets one such child per screen.
		LayoutFeedback layoutFeedback = new LayoutFeedback(this);
		llContainer.addView(layoutFeedback);
	}

	private void getAboutUsLayout() {
		LayoutAboutUs layoutAboutUs = new LayoutAboutUs(this);
		llContainer.addView(layoutAboutUs);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}
}
