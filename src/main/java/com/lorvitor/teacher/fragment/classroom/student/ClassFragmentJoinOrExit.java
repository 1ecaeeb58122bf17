/*
 * Shows one class either as a join screen or as an exit and settings screen, chosen by the "index"
 * argument. getInstance copies the class info and room number from the caller's bundle into static
 * fields, which onCreateView then reads through iniComponent and handleArgument; in exit mode the
 * cached class info and the account's room number take over. The button sends a join or exit
 * request, and on a success code the callback switches the parent ClassFragment, saves or clears
 * the cached class info, and updates the account's room number. Because the fields are static,
 * each getInstance call with a bundle overwrites them for every instance.
 */
package com.lorvitor.teacher.fragment.classroom.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.ExitClassApi;
import com.lorvitor.teacher.api.student.FindClassApi;
import com.lorvitor.teacher.api.student.JoinClassApi;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.component.DialogChoice;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassFragmentJoinOrExit extends BaseFragment implements View.OnClickListener {

    private String TAG = getClass().getName();
    /**
     * True only when the index is JOIN; it picks both the back target and whether the button joins
     * or exits.
     */
    private boolean isJoin = false;

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivIcon;
    private TextView tvClassName;
    private TextView tvClassDesc;
    private TextView tvLocation;
    private TextView tvTeacherFlag;
    private TextView tvRoomStudentNum;
    private Button btnJoinOrExit;
    private LinearLayout llMyInfo;
    private LinearLayout llClassMember;

    /**
     * Values of the "index" argument read back in handleArgument.
     */
    public static final int JOIN = 0;
    public static final int EXIT = 1;

    /**
     * Static, so it is shared by all instances: set from "room_no" in getInstance, then replaced
     * by the account's room number in EXIT mode; a value of 0 or less blocks the member list and
     * the button.
     */
    private static int roomNo;
    /**
     * Static class info from the last getInstance call that passed a bundle; null leaves the class
     * texts as they were.
     */
    private static FindClassApi.FindClassResponse findClassResponse;

    /**
     * Only the index goes into the fragment arguments; with a null bundle, the static class info
     * and room number keep their earlier values.
     */
    public static ClassFragmentJoinOrExit getInstance(int index, Bundle bundle) {
        ClassFragmentJoinOrExit classFragmentJoinOrExit = new ClassFragmentJoinOrExit();
        Bundle mbundle = new Bundle();
        mbundle.putInt("index", index);
        if(bundle!=null){
            findClassResponse = (FindClassApi.FindClassResponse) bundle.getSerializable("class_info");
            roomNo = bundle.getInt("room_no");
        }
        classFragmentJoinOrExit.setArguments(mbundle);
        return classFragmentJoinOrExit;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_join_or_exit, container, false);
        // Must run before handleArgument, which styles the views this call looks up.
        iniComponent(view);
        handleArgument();
        return view;
    }

    /**
     * Shared-preferences key for the room number; saveCache writes it and clearCache resets it to
     * 0.
     */
    private static final String CLASS_FRAGMENT_JOIN_OR_EXIT_ROOM_NO = "CLASS_FRAGMENT_JOIN_OR_EXIT_ROOM_NO";

    private void iniComponent(View view) {
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        tvClassName = (TextView) view.findViewById(R.id.tvClassName);
        tvClassDesc = (TextView) view.findViewById(R.id.tvClassDesc);
        tvLocation = (TextView) view.findViewById(R.id.tvLocation);
        tvTeacherFlag = (TextView) view.findViewById(R.id.tvTeacherFlag);
        tvRoomStudentNum = (TextView) view.findViewById(R.id.tvRoomStudentNum);
        llMyInfo = (LinearLayout) view.findViewById(R.id.llMyInfo);
        llMyInfo.setOnClickListener(this);
        llClassMember = (LinearLayout) view.findViewById(R.id.llClassMember);
        llClassMember.setOnClickListener(this);
        btnJoinOrExit = (Button) view.findViewById(R.id.btnJoinOrExit);
        btnJoinOrExit.setOnClickListener(this);

        // Fills the texts from the static info first; in EXIT mode handleArgument may then replace
        // them with the cached info.
        updateUIByClassInfo(findClassResponse);
    }

    /**
     * 根据班级信息更新界面
     */
    private void updateUIByClassInfo(FindClassApi.FindClassResponse findClassResponse) {
        // A null argument changes nothing, so in EXIT mode with no cached info the texts from the
        // static info stay on screen.
        if (findClassResponse != null) {
            tvClassName.setText(findClassResponse.roomName);
            // The "" + concatenation turns the int into a String, so setText shows the number
            // instead of treating it as a resource id.
            tvClassDesc.setText(""+findClassResponse.roomNo);
            tvLocation.setText(findClassResponse.roomUniversity);
            tvTeacherFlag.setText(findClassResponse.teacherName);
            tvRoomStudentNum.setText("" + findClassResponse.roomStudentNum);

            String imageUrl = findClassResponse.roomImgUrl;
            // A null or empty URL leaves the icon as the layout sets it.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.with(getActivity()).load(imageUrl).into(ivIcon);
            }
        }
    }

    /**
     * 处理数据
     */
    private void handleArgument() {
        // Defaults to JOIN, so missing arguments show the join screen.
        int index = getArguments().getInt("index", JOIN);
        // An index other than JOIN or EXIT leaves isJoin false and skips the switch, so the button
        // keeps its layout style but still acts as exit.
        if (index == JOIN) {
            isJoin = true;
        }
        switch (index) {
            case JOIN:
                btnJoinOrExit.setBackgroundResource(R.drawable.btn_blue);
                btnJoinOrExit.setText(getString(R.string.class_fragment_join_or_exit_button_join));
                tvTitle.setText(getResources().getString(R.string.class_fragment_find_title_text));
                llMyInfo.setVisibility(View.GONE);
                llClassMember.setVisibility(View.GONE);
                break;
            case EXIT:
                btnJoinOrExit.setBackgroundResource(R.drawable.btn_red);
                btnJoinOrExit.setText(getString(R.string.class_fragment_join_or_exit_button_exit));
                tvTitle.setText(getResources().getString(R.string.class_fragment_setting));

                // Reads back the class info that saveCache stored after a successful join.
                FindClassApi.FindClassResponse cachedFindClassResponse = getCache();

                updateUIByClassInfo(cachedFindClassResponse);
                // In EXIT mode the room number comes from the account, overriding any value from
                // the bundle.
                roomNo = GrainApplication.getInstance().getAccountManager().getRoomNo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // While joining, back returns to the find screen; otherwise it returns to the exam
                // screen.
                if(isJoin) {
                    ((ClassFragment) getParentFragment()).switchFragment(ClassFragment.FRAGMENT_FIND, null);
                }else{
                    ((ClassFragment) getParentFragment()).switchFragment(ClassFragment.FRAGMENT_EXAM, null);
                }
                break;
            case R.id.llMyInfo:
                UIUtils.startMeInfoActivity2(getActivity());
                break;
            case R.id.llClassMember:
                // Opens the member list only when a room number has been set.
                if (roomNo > 0) {
                    UIUtils.startClassMemberActivity(getActivity(), roomNo);
                }

                break;
            case R.id.btnJoinOrExit:
                if (isJoin) {
                    if(roomNo>0){
                        requestJoinClass(roomNo);
                    }
                } else {
                    if(roomNo>0) {
                        // Exiting asks for confirmation first; only the right button sends the
                        // request, and either button dismisses the dialog.
                        final DialogChoice dialog = new DialogChoice(getActivity());
                        dialog.setOnButtonClicked(new DialogChoice.OnButtonClicked() {
                            @Override
                            public void clicked(int index) {
                                switch (index) {
                                    case DialogChoice.BUTTON_RIGHT:
                                        //退出班级
                                        requestExitClass(roomNo);
                                        break;
                                }
                                dialog.dismissDialog();
                            }
                        });
                        dialog.showDialog("提醒", "退出班级？", "取消", "确认");
                    }
                }
                break;
        }
    }

    /**
     * 请求加入班级
     */
    private void requestJoinClass(final int roomNo) {
        // The user id is read when the request is made, not when the fragment is created.
        long userId = GrainApplication.getInstance().getAccountManager().getUserId();
        if (NetworkManager.isConnected()) {
            JoinClassApi joinClassApi = HttpClient.getInstance(JoinClassApi.class);
            joinClassApi.joinClassRoom(userId, roomNo, new Callback<JoinClassApi.JoinClassResponse>() {
                @Override
                public void success(JoinClassApi.JoinClassResponse joinClassResponse, Response response) {
                    // Error codes 0 and 3 are both handled as a successful join; any other code
                    // only shows the server's message.
                    if (joinClassResponse.error == 0 || joinClassResponse.error == 3) {
                        // A page closed meanwhile switches nothing; the join is still recorded.
                        if (getActivity() != null) ((ClassFragment) getParentFragment()).switchFragment(ClassFragment.FRAGMENT_EXAM,null);
                        // Stores the static class info, which handleArgument later shows in EXIT
                        // mode.
                        saveCache();
                        // Saving the room number on the account lets a later EXIT screen find it
                        // through getRoomNo.
                        GrainApplication.getInstance().getAccountManager().setRoomNo(roomNo);
                        GrainApplication.getInstance().getAccountManager().saveAccount();//更新班级
                        GrainBus.getInstance().post(new GrainBus.BusEvent(2));
                        Toaster.show(joinClassResponse.errorMessage);
                    }else{
                        Toaster.show(joinClassResponse.errorMessage);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A transport failure shows a retry toast and logs the error; no local state
                    // changes.
                    Toaster.show("加入班级失败，请重试");
                    L.e(TAG, "" + error);
                }
            });
        } else {
            // Offline: shows a toast and sends no request.
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * 保存Cache
     */
    private void saveCache() {
        // Without class info nothing is stored, and that includes the room-number preference.
        if (findClassResponse != null) {
            GrainApplication.getInstance().getCacheManager().saveClassInfo(findClassResponse);
            SharedPreferencesUtil.putInt(CLASS_FRAGMENT_JOIN_OR_EXIT_ROOM_NO, roomNo);
        }
    }

    private FindClassApi.FindClassResponse getCache() {
        return GrainApplication.getInstance().getCacheManager().getClassInfo();
    }

    /**
     * Returns the room number saveCache wrote, or 0 after clearCache.
     */
    private int getRoomNoFromSharePreference() {
        return SharedPreferencesUtil.getInt(CLASS_FRAGMENT_JOIN_OR_EXIT_ROOM_NO);
    }

    /**
     * 清除cache
     */
    private void clearCache() {
        // Undoes saveCache: the class info is dropped and the stored room number is reset to 0.
        GrainApplication.getInstance().getCacheManager().clearClassInfo();
        SharedPreferencesUtil.putInt(CLASS_FRAGMENT_JOIN_OR_EXIT_ROOM_NO, 0);
    }

    /**
     * 给出退出班级的请求
     */
    private void requestExitClass(final int roomNo) {
        long userId = GrainApplication.getInstance().getAccountManager().getUserId();
        if (NetworkManager.isConnected()) {
            ExitClassApi exitClassApi = HttpClient.getInstance(ExitClassApi.class);
            exitClassApi.exitClassRoom(userId, roomNo, new Callback<ExitClassApi.ExitClassResponse>() {
                @Override
                public void success(ExitClassApi.ExitClassResponse exitClassResponse, Response response) {
                    // Codes 0 and 3 count as a successful exit; the screen returns to the find
                    // screen, and the cache and the account's room number are cleared.
                    if (exitClassResponse.error == 0 || exitClassResponse.error == 3) {
                        if (getActivity() != null) ((ClassFragment) getParentFragment()).switchFragment(ClassFragment.FRAGMENT_FIND,null);
                        clearCache();
                        // Room number 0 on the account means no class, which the roomNo > 0 checks
                        // then treat as nothing to open or exit.
                        GrainApplication.getInstance().getAccountManager().setRoomNo(0);
                        GrainApplication.getInstance().getAccountManager().saveAccount();//更新班级
                        Toaster.show(exitClassResponse.errorMessage);
                    }else{
                        Toaster.show(exitClassResponse.errorMessage);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed exit leaves the cache and the account's room number unchanged.
                    Toaster.show("退出班级失败，请重试");
                    L.e(TAG, "" + error);
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so a non-null static info replaces the cached info shown in
        // EXIT mode.
        updateUIByClassInfo(findClassResponse);
    }
}
