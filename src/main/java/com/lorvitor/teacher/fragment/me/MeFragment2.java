/*
 * Shows the signed-in account's profile page, with links to further screens and a sign-out button.
 * iniComponent fills the name, a second line and the avatar from GrainApplication's account
 * manager, and onResume refreshes the two text lines each time the page comes back. The fragment
 * stays registered with GrainBus from onCreate to onDestroy, so onEventMainThread can reload the
 * avatar when an event arrives. Row taps go to UIUtils starters; about-us and feedback first check
 * NetworkManager, and exit goes through a confirm dialog that clears the account and returns to
 * login.
 */
package com.lorvitor.teacher.fragment.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.component.DialogChoice;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.utils.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragment2 extends BaseFragment implements View.OnClickListener {

    private TextView tvTitle;
    private CircleImageView ivHead;
    private TextView tvName;
    private TextView tvStudentNo;
    private LinearLayout llMoreInfo;
    private LinearLayout llOffline;
    private LinearLayout llCollect;
    private LinearLayout llAccountSafe;
    private LinearLayout llCache;
    private LinearLayout llAboutUs;
    private LinearLayout llFeedback;
    private Button btnExit;

    /**
     * Holds the last avatar URL read by updateAvatar and is overwritten on each call.
     */
    private String imageUrl;

    public static MeFragment2 getInstance() {
        MeFragment2 meFragment2 = new MeFragment2();
        return meFragment2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the registration lasts as long as the
        // fragment, not its view.
        GrainBus.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me2, container, false);
        iniComponent(view);
        return view;
    }

    private void iniComponent(View view) {

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("我");

        ivHead = (CircleImageView) view.findViewById(R.id.ivHead);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvStudentNo = (TextView) view.findViewById(R.id.tvStudentNo);
        llMoreInfo = (LinearLayout) view.findViewById(R.id.llMoreInfo);
        llOffline = (LinearLayout) view.findViewById(R.id.llOffline);
        llCollect = (LinearLayout) view.findViewById(R.id.llCollect);
        llAccountSafe = (LinearLayout) view.findViewById(R.id.llAccountSafe);
        llCache = (LinearLayout) view.findViewById(R.id.llCache);
        llAboutUs = (LinearLayout) view.findViewById(R.id.llAboutUs);
        llFeedback = (LinearLayout) view.findViewById(R.id.llFeedback);
        btnExit = (Button) view.findViewById(R.id.btnExit);

        tvName.setText(GrainApplication.getInstance().getAccountManager().getName());

        // The preference flag, which the checkbox in MeFragment sets, chooses the second line: the
        // university when true, the user number otherwise.
        if (SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked)) {
            tvStudentNo.setText("学校: " + GrainApplication.getInstance().getAccountManager().getUniversity());
        } else {
            tvStudentNo.setText("学号: " + GrainApplication.getInstance().getAccountManager().getUserNo());
        }

        llMoreInfo.setOnClickListener(this);
        llOffline.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llAccountSafe.setOnClickListener(this);
        llCache.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        btnExit.setOnClickListener(this);

        updateAvatar();
    }

    /**
     * Reads the URL from the account manager on every call. A null or empty URL leaves ivHead
     * showing its current image, and a failed load shows img_head_big.
     */
    private void updateAvatar() {
        imageUrl = GrainApplication.getInstance().getAccountManager().getHeadImgUrl();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(getActivity()).load(imageUrl).error(R.drawable.img_head_big).into(ivHead);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GrainBus.getInstance().unregister(this);
    }

    /**
     * Receives BusEvent objects from GrainBus while registered; events with any other id are
     * ignored.
     */
    public void onEventMainThread(GrainBus.BusEvent event) {
        switch (event.eventId) {
            case 5: // head image updated
                updateAvatar();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreInfo:
                UIUtils.startMeInfoActivity2(getActivity());
                break;
            case R.id.llOffline:
                UIUtils.startMyDownloadActivity(getActivity());
                break;
            case R.id.llCollect:
                UIUtils.startGetCollectionActivity(getActivity());
                break;
            case R.id.llAccountSafe:
                UIUtils.startMeAccountSafeActivity(getActivity());
                break;
            case R.id.llAboutUs:
                // About-us and feedback open only when NetworkManager reports a connected Wi-Fi or
                // mobile network; otherwise a failure toast is shown and nothing opens.
                if (NetworkManager.isConnected()) {
                    UIUtils.startAboutUsActivity(getActivity());
                } else {
                    NetworkManager.showNetWorkFailToast();
                    break;
                }
                break;
            case R.id.llFeedback:
                if (NetworkManager.isConnected()) {
                    UIUtils.startFeedbackActivity(getActivity());
                } else {
                    NetworkManager.showNetWorkFailToast();
                    break;
                }
                break;
            case R.id.btnExit:
                showConfirmDialog();
                break;
        }
    }

    /**
     * Either button closes the dialog once it is handled, but only BUTTON_RIGHT signs out.
     */
    private void showConfirmDialog() {
        // Declared final because the anonymous listener captures it in order to dismiss it.
        final DialogChoice dialogChoice = new DialogChoice(getActivity());
        dialogChoice.showDialog("提醒", "确认退出？", "取消", "确认");
        dialogChoice.setOnButtonClicked(new DialogChoice.OnButtonClicked() {
            @Override
            public void clicked(int which) {
                switch (which) {
                    case DialogChoice.BUTTON_RIGHT:
                        exit();
                        break;
                    default:
                        break;
                }
                dialogChoice.dismissDialog();
            }
        });
    }

    /**
     * Clears the stored account before opening login, then finishes the host activity so that
     * pressing back from login cannot return to this page.
     */
    private void exit() {
        GrainApplication.getInstance().getAccountManager().clearAccount();
        UIUtils.startLoginActivity(getActivity());
        getActivity().finish();
    }

    @Override
    public void onResume() {
        // Reads the name and second line again on every resume, so values changed while the page
        // was in the background appear on return. This repeats the branch in iniComponent, and
        // both must stay in step. The avatar is not refreshed here; it depends on the bus event
        // instead.
        super.onResume();
        tvName.setText(GrainApplication.getInstance().getAccountManager().getName());
        if (SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.KEY_isTeacherFragmentChecked)) {
            tvStudentNo.setText("学校: " + GrainApplication.getInstance().getAccountManager().getUniversity());
        } else {
            tvStudentNo.setText("学号: " + GrainApplication.getInstance().getAccountManager().getUserNo());
        }
    }
}
