/*
 * Shows one exam paper's details and offers either starting it or viewing its score, depending on
 * where the screen was opened from. getInstance keeps the origin index and the caller's bundle in
 * the arguments. onCreateView builds the views, styles the two buttons from the index, then reads
 * "testlets_id" and "room_no" from the nested bundle and, when both are present, fetches the paper
 * to fill the texts. The buttons open the exam or score screens with the stored paper id, and back
 * returns the parent ClassFragment to its exam screen.
 */
package com.lorvitor.teacher.fragment.classroom.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.activity.ExamInfoActivity;
import com.lorvitor.teacher.api.student.GetTestletsMsgApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 试卷详情
 */
public class ClassFragmentPaperDetail extends BaseFragment implements View.OnClickListener{

    private String TAG = getClass().getName();


    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSubjectTitle;
    private Button btnSeeScore;//查看分数
    private Button btnStartExam;//开始考试
    private TextView tvReleaseTime;//发布时间
    private TextView tvTotalScore;//总分
    private TextView tvSubjectType;//题型
    private TextView tvSubjectCount;//题数


    /**
     * 来自最新
     */
    public static final int FROM_NEW = 0;

    /**
     * 来自我的考试
     */
    public static final int FROM_MY_EXAM = 1;

    /**
     * The caller's bundle is nested under "bundle"; onCreateView reads from it without a null
     * check, so callers pass a non-null bundle.
     */
    public static ClassFragmentPaperDetail getInstance(int index,Bundle bundle){
        ClassFragmentPaperDetail classFragmentPaperDetail = new ClassFragmentPaperDetail();
        Bundle mbundle = new Bundle();
        mbundle.putInt("index", index);
        mbundle.putBundle("bundle", bundle);
        classFragmentPaperDetail.setArguments(mbundle);
        return classFragmentPaperDetail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Paper id from the bundle, -1 when absent; both buttons pass it on.
     */
    private long testletsId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_paper_detail,container,false);
        iniComponent(view);
        handleArguments();

        // -1 marks a missing value; for example, with "room_no" absent roomNo is -1, no request is
        // sent, and the texts keep their layout defaults.
        testletsId = getArguments().getBundle("bundle").getLong("testlets_id", -1);
        int roomNo = getArguments().getBundle("bundle").getInt("room_no",-1);
        if(testletsId!=-1&&roomNo!=-1){
            getTestletsMsg(testletsId,roomNo);
        }

        return view;
    }

    private void iniComponent(View view) {
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.class_fragment_paper_detail_title_text));
        tvSubjectTitle = (TextView) view.findViewById(R.id.tvSubjectTitle);
        btnSeeScore = (Button) view.findViewById(R.id.btnSeeScore);
        btnSeeScore.setOnClickListener(this);
        btnStartExam = (Button) view.findViewById(R.id.btnStartExam);
        btnStartExam.setOnClickListener(this);
        tvReleaseTime = (TextView) view.findViewById(R.id.tvReleaseTime);
        tvTotalScore = (TextView) view.findViewById(R.id.tvTotalScore);
        tvSubjectType = (TextView) view.findViewById(R.id.tvSubjectType);
        tvSubjectCount = (TextView) view.findViewById(R.id.tvSubjectCount);
    }

    /**
     * 处理参数
     */
    private void handleArguments() {
        // A missing index reads as 0, which is FROM_NEW; any other unknown value leaves the
        // buttons as the layout sets them.
        int from = getArguments().getInt("index");
        switch (from) {
            case FROM_NEW:
                // Opened from the newest papers, only starting the exam is allowed; the disabled
                // score button is greyed.
                btnSeeScore.setEnabled(false);
                btnStartExam.setEnabled(true);
                btnSeeScore.setBackgroundResource(R.drawable.btn_gray);
                btnStartExam.setBackgroundResource(R.drawable.btn_blue);
                btnSeeScore.setTextColor(getResources().getColor(R.color.text_color_deep_dark_fourth));
                btnStartExam.setTextColor(getResources().getColor(R.color.btn_confirm_text_color));
                break;
            case FROM_MY_EXAM:
                // Opened from my exams, only the score is available and starting is greyed out.
                btnSeeScore.setEnabled(true);
                btnStartExam.setEnabled(false);
                btnSeeScore.setBackgroundResource(R.drawable.btn_blue);
                btnStartExam.setBackgroundResource(R.drawable.btn_gray);
                btnSeeScore.setTextColor(getResources().getColor(R.color.btn_confirm_text_color));
                btnStartExam.setTextColor(getResources().getColor(R.color.text_color_deep_dark_fourth));
                break;
        }
    }

    /**
     * 更新UI
     */
    private void updateUI(GetTestletsMsgApi.Testlet testlet) {
        // Both buttons are shown only after a paper has loaded; a null paper changes nothing.
        if(testlet!=null){
            btnSeeScore.setVisibility(View.VISIBLE);
            btnStartExam.setVisibility(View.VISIBLE);
            tvSubjectTitle.setText(testlet.testletsName==null?"":testlet.testletsName);
            // Shows only the first 11 characters of the publish time, so a non-null value needs at
            // least 11 characters or substring throws.
            tvReleaseTime.setText(getString(R.string.class_fragment_paper_detail_text_release_time,
                    testlet.publishTime==null?"":testlet.publishTime.substring(0,11)));
            tvTotalScore.setText(getString(R.string.class_fragment_paper_detail_text_total_score,testlet.fullMark));
            // Type 1 is shown as single choice; any other value is shown as multiple choice.
            tvSubjectType.setText(getString(R.string.class_fragment_paper_detail_text_subject_type,testlet.testletsType==1?"单选":"多选"));
            tvSubjectCount.setText(getString(R.string.class_fragment_paper_detail_text_subject_count,testlet.testNum));
        }
    }

    /**
     * 请求获取试卷内容
     */
    private void getTestletsMsg(long testletsId, int roomNo){
        if(NetworkManager.isConnected()){
            ((BaseActivity)getActivity()).showDialog();
            GetTestletsMsgApi getTestletsMsgApi = HttpClient.getInstance(GetTestletsMsgApi.class);
            getTestletsMsgApi.getTestletsMsg(testletsId, roomNo, new Callback<GetTestletsMsgApi.Testlet>() {
                @Override
                public void success(GetTestletsMsgApi.Testlet testlet, Response response) {
                    // If the fragment has been detached by the time the reply arrives, the
                    // callback touches no views.
                    if(getActivity()==null) return;
                    if(testlet!=null){
                        // Error codes 1 and 2 each get their own toast and leave the views
                        // unfilled; any other code fills the screen.
                        if(testlet.error==1){
                            Toaster.show("没有这个题组");
                        }else if(testlet.error==2){
                            Toaster.show("班级里没有这个题组或者没有这个班级");
                        }else{
                            updateUI(testlet);
                        }
                    }
                    ((BaseActivity)getActivity()).dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    if(getActivity()==null) return;
                    // A failed request shows a retry toast, logs the error and closes the progress
                    // dialog.
                    Toaster.show("获取失败，请重试");
                    L.e(TAG,""+error);
                    ((BaseActivity)getActivity()).dismissDialog();
                }
            });
        }else{
            // Offline: shows a toast and sends no request, so the texts stay empty.
            NetworkManager.showNetWorkFailToast();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ivBack:
                back();
                break;
            case R.id.btnSeeScore://查看分数
                // Passes the stored paper id, which is -1 if the bundle had none.
                UIUtils.startExamReportActivity(getActivity(),testletsId);
                break;
            case R.id.btnStartExam://开始考试
                if(NetworkManager.isConnected()){
                    // The cast to int keeps only the low 32 bits of the paper id.
                    UIUtils.startExamInfoActivity(getActivity(), (int) testletsId,ExamInfoActivity.TYPE_START_EXAM,0);
                }else{
                    NetworkManager.showNetWorkFailToast();
                }

                break;
        }
    }

    /**
     * Always returns to the exam screen, whichever origin opened this one.
     */
    private void back() {
        ((ClassFragment) getParentFragment()).switchFragment(ClassFragment.FRAGMENT_EXAM, null);
    }
}
