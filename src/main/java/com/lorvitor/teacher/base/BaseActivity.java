/*
 * Gives each activity that extends it one shared loading dialog and Umeng analytics session calls.
 * The dialog and its views are built once in onCreate, so the dialog and progress bar methods work
 * only after super.onCreate has run. onDestroy dismisses the dialog if it is still showing.
 */
package com.lorvitor.teacher.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorvitor.teacher.R;

public class BaseActivity extends ActionBarActivity {

	private Dialog dialog;
	private ProgressBar pbLoading;
	private TextView tvTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialog();
	}

	/**
	 * Inflates the layout without a parent and keeps references to its progress bar and tip text,
	 * so later calls can change them without looking them up again.
	 */
	private void initDialog() {
		View customDialog = getLayoutInflater().inflate(
				R.layout.layout_dialog_loading, null);
		pbLoading = (ProgressBar) customDialog.findViewById(R.id.pbLoading);
		tvTip = (TextView) customDialog.findViewById(R.id.tvTip);
		dialog = new Dialog(this, R.style.custom_dialog_loading);
		dialog.setContentView(customDialog);
	}

	/**
	 * Needs onCreate to have run, because pbLoading is assigned only in initDialog; unlike the
	 * dialog methods, this one has no null check.
	 */
	public void showProgressBar() {
		pbLoading.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		pbLoading.setVisibility(View.GONE);
	}

	public void showDialog() {
		showDialog("加载中...");
	}

	public void setDialogCancelable(boolean cancelable) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	/**
	 * Sets the tip before showing it. The same dialog instance is reused, so it shows whatever
	 * text the most recent call supplied.
	 */
	public void showDialog(String tip) {
		if (dialog != null) {
			tvTip.setText(tip);
			dialog.show();
		}
	}

	public void dismissDialog() {
		// Checking isShowing first lets this be called when nothing is visible, as onDestroy does
		// on every teardown.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a visible dialog from outliving the activity's window.
		dismissDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng expects onResume and onPause from each activity in matching pairs, so these two
		// overrides must stay together.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
