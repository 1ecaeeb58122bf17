/*
 * Lets the user pick male or female, marks the pick with a check icon, and saves a changed value
 * to the server. The current value arrives as the "type" extra. Tapping that same value only
 * toasts it and closes the screen. Tapping the other value sends the whole user profile, with the
 * new sex, through ChangeMsgApi. On success the account is saved locally and the caller gets
 * result USER_SEX with the new value under "content". Otherwise the caller gets the default result
 * 100.
 */
package com.lorvitor.teacher.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeSexChangeActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Result code returned to the caller when the server accepted a new value. It differs from the
	 * default 100 set in iniComponent, so the caller can tell a real change from a plain exit.
	 */
	public static final int USER_SEX = 6;
	private TextView tvTitle,tvFemale,tvMale;
	private ImageView ivBack;
	private String sexType;
	private Drawable drawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_sex_change2);
		setDragEdge(SwipeBackLayout.DragEdge.LEFT);
		iniComponent();
	}
	private void iniComponent() {
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvMale=(TextView)findViewById(R.id.tvMale);
		tvFemale=(TextView)findViewById(R.id.tvFemale);
		tvTitle.setText("性别");
		ivBack.setOnClickListener(this);
		tvMale.setOnClickListener(this);
		tvFemale.setOnClickListener(this);
		sexType=getIntent().getStringExtra("type");
		// Removes the check icon from every row that is not the current value. Any value other
		// than the two strings clears both rows.
		switch (sexType) {
		case "男":
			tvFemale.setCompoundDrawables(null, null, null, null);
			break;
		case "女":
			tvMale.setCompoundDrawables(null, null, null, null);
			break;
		default:
			tvMale.setCompoundDrawables(null, null, null, null);
			tvFemale.setCompoundDrawables(null, null, null, null);
			break;
		}
		// setCompoundDrawables draws nothing without bounds. So the icon is given its minimum
		// width and height once here and the same drawable is reused for both rows.
		drawable=getResources().getDrawable(R.mipmap.ic_selected);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());	
		Intent defaultIntent=new Intent();
		setResult(100, defaultIntent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvMale:
			clearSex();
			tvMale.setCompoundDrawables(null, null, drawable, null);
			if (sexType.equals("男")) {
				Toaster.show("男");
				finish();
			} else {
				// sexType is updated only once the server accepts the new value, so after an
				// offline or failed try the same pick is sent again.
				if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
					requestChange("男");
				} else {
					NetworkManager.showNetWorkFailToast();
				}
			}
			break;
		case R.id.tvFemale:
			clearSex();
			tvFemale.setCompoundDrawables(null, null, drawable, null);
			if (sexType.equals("女")) {
				Toaster.show("女");
				finish();
			} else {
				if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
					requestChange("女");
				} else {
					NetworkManager.showNetWorkFailToast();
				}
			}
			break;
		}
	}
	/**
	 * 请求服务器更改信息
	 */
	private void requestChange(final String sex) {
		final AccountManager accountManager=GrainApplication.getInstance().getAccountManager();
		// The request is built from the manager's fields after iniUserInfo and setSex run. Besides
		// the new sex, every other profile field goes out with whatever value the manager holds at
		// that moment.
		accountManager.iniUserInfo();
		accountManager.setSex(sex);
		final ChangeMsgApi.ChangeRequest changeRequest=new ChangeMsgApi.ChangeRequest(accountManager.userId, accountManager.sex,
				accountManager.name, accountManager.country, accountManager.province, accountManager.city,
				accountManager.university, accountManager.institute, accountManager.userNo, accountManager.email,
				accountManager.phoneNo);
		ChangeMsgApi service=HttpClient.getInstance(ChangeMsgApi.class);
		service.change(changeRequest, new retrofit.Callback<ChangeMsgApi.ChangeResponse>() {
			@Override
			public void success(ChangeMsgApi.ChangeResponse changeResponse, Response response) {
				if (changeResponse.error==0) {
					// Only an accepted change is saved locally and copied into sexType. The result
					// intent then carries the new value under "content" before the screen closes.
					// A rejected change only shows the server's message, and the screen stays
					// open.
					accountManager.saveAccount(changeRequest);
					sexType=sex;
					Intent intent=new Intent();
					intent.putExtra("content", sexType);
					setResult(USER_SEX, intent);
					finish();
					Toaster.show("修改成功");
				} else {
					Toaster.show(changeResponse.errorMessage);
				}
			}
			
			// Network failures show the network toast; the check mark stays on the new choice,
			// which a tap sends again.
			@Override
			public void failure(RetrofitError error) {	
				NetworkManager.showNetWorkFailToast();
			}
		});
	}
	/**
	 * Clears the icon from both rows, so that after the caller marks the tapped row exactly one
	 * row shows the check.
	 */
	private void clearSex(){
		tvMale.setCompoundDrawables(null, null, null, null);
		tvFemale.setCompoundDrawables(null, null, null, null);
	}
}
