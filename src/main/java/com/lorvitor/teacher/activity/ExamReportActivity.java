/*
 * Shows one student's result for a test set: the total mark sits in a list header, and each
 * question's outcome appears as a grid of buttons from ExamReportActivityAdapter. onCreate builds
 * the list first. Then, when a "testletsId" extra is present, getResult fetches the results for
 * the signed-in user and class and hands them to updateUI. Tapping a question opens
 * ExamInfoActivity at that question's index.
 */
package com.lorvitor.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.student.GetResultApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 答题报告界面
 */
public class ExamReportActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = getClass().getName();

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvMark;

    private ListView lvList;

    /**
     * The adapter keeps this same list, so changes made here show up after notifyDataSetChanged.
     */
    private ArrayList<GetResultApi.Results.Result> dataList;
    private ExamReportActivityAdapter adapter;

    /**
     * Test set id from the Intent, -1 when missing; it is cast to int when passed on to
     * ExamInfoActivity.
     */
    private long testletsId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_report);

        // Must run before getResult, because updateUI writes into tvMark and dataList, which are
        // created here.
        iniComponent();

        testletsId = getIntent().getLongExtra("testletsId", -1);
        if(testletsId != -1){
            getResult(testletsId);
        }
    }

    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.activity_exam_report_title));

        lvList = (ListView) findViewById(R.id.lvList);
        lvList.addHeaderView(getHeaderView());

        dataList = new ArrayList<>();
        adapter = new ExamReportActivityAdapter(this, dataList);
        lvList.setAdapter(adapter);

        adapter.setOnItemClickedListener(new ExamReportActivityAdapter.ItemClickedListener() {
            @Override
            public void onClicked(int position) {
                // position is the flat question index computed by the adapter (row * 5 + column),
                // not a ListView row, so the header does not offset it. TYPE_SEE_GRADE opens a single
                // student's result.
                UIUtils.startExamInfoActivity(ExamReportActivity.this, (int) testletsId, ExamInfoActivity.TYPE_SEE_GRADE, position);
            }
        });
    }

    private View getHeaderView(){
        // Inflated with no parent; tvMark is kept so updateUI can show the total mark.
        View headerView = getLayoutInflater().inflate(R.layout.layout_list_header_exam_report, null);

        tvMark = (TextView) headerView.findViewById(R.id.tvMark);

        return headerView;
    }

    /**
     * Appends rather than replaces, so each call adds its results after any already shown.
     */
    private void updateUI(GetResultApi.Results results){
        if(results != null){
            // Concatenation turns the grade into text, so the CharSequence setText is used rather
            // than the int overload that looks up a string resource.
            tvMark.setText(results.testletsGrade + "");
            dataList.addAll(results.testResults);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取报告
     */
    private void getResult(final long testletsId) {
        NetworkManager networkManager = GrainApplication.getInstance().getNetworkManager();
        if (networkManager.isConnected()) {
            // The dialog is shown only when a request is actually sent, and both callbacks dismiss
            // it.
            showDialog();
            // The user id and class number come from the account manager, not from the Intent.
            long userId = GrainApplication.getInstance().getAccountManager().getUserId();
            int roomNo = GrainApplication.getInstance().getAccountManager().getRoomNo();
            GetResultApi getResultApi = HttpClient.getInstance(GetResultApi.class);
            getResultApi.getResult(userId, testletsId, roomNo, new Callback<GetResultApi.Results>() {
                @Override
                public void success(GetResultApi.Results results, Response response) {
                    if(results != null){
                        updateUI(results);
                    }
                    dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("获取答题报告失败，请重试");
                    // The error is logged by string concatenation, so a null error prints as
                    // "null".
                    L.e(TAG, "" + error);
                    dismissDialog();
                }
            });
        } else {
            networkManager.showNetWorkFailToast();
        }
    }
}
