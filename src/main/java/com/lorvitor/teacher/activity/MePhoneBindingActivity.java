/*
 * Sets up the phone-binding screen. It shows the account email as a label and the stored phone
 * number as the hint of the phone field. It registers click listeners on the back arrow, the code
 * text and the confirm button. A default result is set during setup, so leaving the screen reports
 * result code 100 with an empty intent unless something later replaces it.
 */
package com.lorvitor.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;

/**
 * 手机绑定
 * 
 */
public class MePhoneBindingActivity extends SwipeBackActivity implements
		View.OnClickListener {
	public TextView tvTitle, tvUserName, tvCAPTCHA;
	public EditText etPhoneNum, etCAPTCHA;
	public Button btnConfirmChange;
	public ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_change_binding);
		setDragEdge(SwipeBackLayout.DragEdge.LEFT);
		iniComponent();
	};

	private void iniComponent() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		etCAPTCHA = (EditText) findViewById(R.id.etCAPTCHA);
		tvCAPTCHA = (TextView) findViewById(R.id.tvCAPTCHA);
		btnConfirmChange = (Button) findViewById(R.id.btnConfirmChange);
		tvTitle.setText("更改手机绑定");
		tvUserName.setText(GrainApplication.getInstance().getAccountManager()
				.getEmail());
		etPhoneNum.setHint(GrainApplication.getInstance().getAccountManager()
				.getPhoneNo());
		ivBack.setOnClickListener(this);
		tvCAPTCHA.setOnClickListener(this);
		btnConfirmChange.setOnClickListener(this);
		Intent defaultIntent = new Intent();
		// Result code 100 with an empty intent is what the calling screen receives when this one
		// finishes, because nothing here sets another result.
		setResult(100, defaultIntent);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow has a case, and it finishes the screen with the result code 100 set
		// during setup.
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}
}
