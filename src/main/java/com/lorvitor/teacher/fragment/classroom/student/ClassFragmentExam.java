/*
 * The exam page inside the class area: two title buttons switch between the new-exam list and the
 * my-exam list in a local container. A settings icon fetches the current room's details over the
 * network. On success it asks the parent ClassFragment to open its exit page with those details.
 * Each list is created on first use and kept, and currentIndex and currentFragment track which one
 * is shown.
 */
package com.lorvitor.teacher.fragment.classroom.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.FindClassApi;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.Toaster;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassFragmentExam extends BaseFragment implements View.OnClickListener{

    /**
     * Keys for the two lists; switchFragment and updateTitleButtonState compare against these
     * values.
     */
    public static final int FRAGMENT_NEW = 0;
    public static final int FRAGMENT_MY_EXAM = 1;

    private ClassFragmentExamNew classFragmentExamNew;
    private ClassFragmentExamMyExam classFragmentExamMyExam;
    private Button btnTitleLeft;
    private Button btnTitleRight;
    private ImageView ivSettings;

    public static ClassFragmentExam getInstance(int index) {
        ClassFragmentExam classFragmentExam = new ClassFragmentExam();
        Bundle bundle = new Bundle();
        bundle.putInt("index",index);
        classFragmentExam.setArguments(bundle);
        return classFragmentExam;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_exam, container, false);
        iniComponent(view);
        // The index is only in the arguments when built through getInstance, as ClassFragment
        // does.
        int index = this.getArguments().getInt("index");
        switchFragment(index);
        return view;
    }

    private void iniComponent(View view) {
        btnTitleLeft = (Button) view.findViewById(R.id.btnTitleLeft);
        btnTitleRight = (Button) view.findViewById(R.id.btnTitleRight);
        ivSettings = (ImageView) view.findViewById(R.id.ivSettings);
        btnTitleLeft.setOnClickListener(this);
        btnTitleRight.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
    }

    /**
     * Starts at -1 so the first switch always runs.
     */
    private int currentIndex = -1;
    Fragment currentFragment = null;

    @Override
    public void onClick(View view) {
        // The two title buttons pick a list; the settings icon starts the room lookup for the room
        // number held by the account manager.
        switch (view.getId()){
            case R.id.btnTitleLeft:{
                switchFragment(FRAGMENT_NEW);
                break;
            }
            case R.id.btnTitleRight:{
                switchFragment(FRAGMENT_MY_EXAM);
                break;
            }
            case R.id.ivSettings:{
                getRoomMsgAndSwitch(GrainApplication.getInstance().getAccountManager().getRoomNo());
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * 获取该班级的详细信息
     */
    private void getRoomMsgAndSwitch(final int classNo){
        // Without a connection no request is sent and only the network toast appears.
        if (NetworkManager.isConnected()) {
            FindClassApi service = HttpClient.getInstance(FindClassApi.class);
            // The room number is sent as text, so room 1024 becomes the string "1024".
            service.getRoomMsg(classNo + "", new Callback<FindClassApi.FindClassResponse>() {
                @Override
                public void success(FindClassApi.FindClassResponse findClassResponse, Response response) {
                    if (findClassResponse.error == 0) {
                        // On error code 0 the response and the room number go to the parent under
                        // "class_info" and "room_no". The parent must be a ClassFragment for the
                        // cast that follows.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class_info",findClassResponse);
                        bundle.putInt("room_no",classNo);
                        ((ClassFragment)getParentFragment()).switchFragment(ClassFragment.FRAGMENT_EXIT,bundle);
                    } else if (findClassResponse.error == 1) {
                        // Codes 1 and 2 show the server's message; any other code shows nothing.
                        Toaster.show(findClassResponse.errorMessage);
                    } else if (findClassResponse.error == 2) {
                        Toaster.show(findClassResponse.errorMessage);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Transport or parsing failures show a fixed retry message instead of a server
                    // message.
                    Toaster.show("查找班级失败，请重试");
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * The literals 0 and 1 match FRAGMENT_NEW and FRAGMENT_MY_EXAM. Each list is added on first
     * display and only shown afterwards.
     */
    private void switchFragment(int index) {

        //不重复加载
        if(currentIndex != index){
            Fragment lastFragment = currentFragment;
            if(index == 0){
                if(classFragmentExamNew == null){
                    classFragmentExamNew = ClassFragmentExamNew.getInstance();
                }
                currentFragment = classFragmentExamNew;
            }else if(index == 1){
                if(classFragmentExamMyExam == null){
                    classFragmentExamMyExam = ClassFragmentExamMyExam.getInstance();
                }
                currentFragment = classFragmentExamMyExam;
            }

            currentIndex = index;
            updateTitleButtonState();

            //管理Fragment的交替显示
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The animations are set before hide, add and show, so they apply to all three.
            fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
            if(lastFragment != null){
                fragmentTransaction.hide(lastFragment);
            }
            if(!currentFragment.isAdded()){
                fragmentTransaction.add(R.id.flContainer, currentFragment).commit();
            }else{
                fragmentTransaction.show(currentFragment).commit();
            }
        }
    }

    /**
     * Marks the title button that matches currentIndex and clears the other; other values leave
     * both as they are.
     */
    private void updateTitleButtonState() {
        switch (currentIndex){
            case FRAGMENT_NEW:{
                btnTitleLeft.setSelected(true);
                btnTitleRight.setSelected(false);
                break;
            }
            case FRAGMENT_MY_EXAM:{
                btnTitleLeft.setSelected(false);
                btnTitleRight.setSelected(true);
                break;
            }
            default:{
                break;
            }
        }
    }
}
