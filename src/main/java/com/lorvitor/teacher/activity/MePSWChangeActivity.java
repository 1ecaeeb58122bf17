/*
 * Changes the signed-in user's password. The screen shows the account email and reads three
 * fields. The confirm button checks that the two new-password entries match. It then sends the
 * user id, the old password and the new password through ChangePswApi, and shows the server's
 * message in a toast. The screen closes only when the server reports success.
 */
package com.lorvitor.teacher.activity;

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
import com.lorvitor.teacher.api.user.ChangePswApi;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.Toaster;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MePSWChangeActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private TextView tvTitle, tvUserName;
	private Button btnConfirmChange;
	private ImageView ivBack;
	private EditText etOldPsw, etNewPsw, etConfirmPsw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_psw_change);
		setDragEdge(SwipeBackLayout.DragEdge.LEFT);
		iniComponent();
	}

	private void iniComponent() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		etOldPsw = (EditText) findViewById(R.id.etOldPsw);
		etNewPsw = (EditText) findViewById(R.id.etNewPsw);
		etConfirmPsw = (EditText) findViewById(R.id.etConfirmPsw);
		btnConfirmChange = (Button) findViewById(R.id.btnConfirmChange);
		tvTitle.setText("修改密码");
		tvUserName.setText(GrainApplication.getInstance().getAccountManager()
				.getEmail());
		ivBack.setOnClickListener(this);
		btnConfirmChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnConfirmChange:
			// Only the two new-password fields are compared with each other. The old password goes
			// to the server exactly as typed. If the two entries differ, a toast appears and no
			// request is sent.
			if (etNewPsw.getText().toString()
					.equals(etConfirmPsw.getText().toString())) {
				requestPswChange();
			} else {
				Toaster.show("两次输入新密码不相同");
			}
			break;
		default:
			break;
		}
	}

	private void requestPswChange() {
		// When offline, no request is built and only the network failure toast appears.
		if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
			// The user id comes from the account manager, not from the screen. The request carries
			// the user id, the old password and the new password in that order.
			long userId = GrainApplication.getInstance().getAccountManager()
					.getUserId();
			String oldPsw = etOldPsw.getText().toString();
			String newPsw = etNewPsw.getText().toString();
			ChangePswApi service = HttpClient.getInstance(ChangePswApi.class);
			service.changePsw(new ChangePswApi.ChangePswRequest(userId, oldPsw, newPsw),
					new retrofit.Callback<ChangePswApi.ChangePswReponse>() {

						@Override
						public void success(ChangePswApi.ChangePswReponse changePswReponse,
								Response response) {

							// Error code 0 means the change was accepted, so the server's message
							// is shown and the screen closes. Any other code shows the server's
							// message and leaves the typed fields in place for another try.
							switch (changePswReponse.error) {
							case 0:
								Toaster.show(changePswReponse.errorMessage);
								finish();
								break;
							default:
								Toaster.show(changePswReponse.errorMessage);
								break;
							}

						}

						// Transport failures show the network toast and keep the screen open.
						@Override
						public void failure(RetrofitError error) {
							NetworkManager.showNetWorkFailToast();
						}
					});
		} else {
			NetworkManager.showNetWorkFailToast();
		}

	}
}
