/*
 * Lists a test set's per-question correct rates for a class, with the test set's title in a header
 * that cannot be clicked. onCreate reads the "room_no", "testletsId" and "exam_title" extras,
 * starts getTestAccurate only when both ids are present, and builds the list with iniComponent.
 * The response replaces the contents of dataList, which ExamReportCorrectRateActivityAdapter
 * shows. Tapping a row opens ExamInfoActivity for that question.
 */
package com.lorvitor.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.GetTestAccurateApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 答题报告各题正确率界面
 */
public class ExamReportCorrectRateActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = getClass().getName();

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvExamTitle;

    private ListView lvList;

    private ArrayList<GetTestAccurateApi.AccurateResponse> dataList;
    private ExamReportCorrectRateActivityAdapter adapter;

    /**
     * Test set id from the Intent, -1 when missing; it is narrowed to int when sent to the API or
     * to ExamInfoActivity.
     */
    private long testletsId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_report_correct_rate);

        Intent intent = getIntent();
        int roomNo = intent.getIntExtra("room_no", -1);
        testletsId = intent.getLongExtra("testletsId", -1);
        // No request is sent when either extra is missing, so the list stays empty.
        if (roomNo != -1 && testletsId != -1) {
            getTestAccurate(roomNo, (int) testletsId);
        }

        String examTitle = intent.getStringExtra("exam_title");

        iniComponent();

        // A missing title shows as empty text; tvExamTitle exists only after iniComponent has
        // inflated the header.
        tvExamTitle.setText(examTitle == null ? "" : examTitle);
    }

    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.activity_exam_report_correct_rate_title));

        lvList = (ListView) findViewById(R.id.lvList);
        // Passing false makes the header not selectable, so tapping it does not reach the item
        // click listener.
        lvList.addHeaderView(getHeaderView(), null, false);

        dataList = new ArrayList<>();
        adapter = new ExamReportCorrectRateActivityAdapter(this, dataList);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The header row offsets ListView positions by one, so it is subtracted to get the
                // question index. TYPE_TEACHER opens the class-wide view.
                UIUtils.startExamInfoActivity(ExamReportCorrectRateActivity.this, (int) testletsId, ExamInfoActivity.TYPE_TEACHER, position - lvList.getHeaderViewsCount());
            }
        });

    }

    private View getHeaderView(){
        View headerView = getLayoutInflater().inflate(R.layout.layout_list_header_exam_report_correct_rate, null);
        
        tvExamTitle = (TextView) headerView.findViewById(R.id.tvExamTitle);
        
        return headerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取测验各题正确率
     */
    private void getTestAccurate(int roomNo, int testletsId) {
        NetworkManager networkManager = GrainApplication.getInstance().getNetworkManager();
        if (networkManager.isConnected()) {
            // The dialog is shown only when a request is sent, and both callbacks dismiss it.
            showDialog("获取答题报告...");
            GetTestAccurateApi getTestAccurateApi = HttpClient.getInstance(GetTestAccurateApi.class);
            getTestAccurateApi.getTestAccurate(roomNo, testletsId, new Callback<List<GetTestAccurateApi.AccurateResponse>>() {
                @Override
                public void success(List<GetTestAccurateApi.AccurateResponse> accurateResponseList, Response response) {
                    if (accurateResponseList != null) {
                        // Clearing first makes the response replace any rows already shown rather
                        // than add to them; a null response leaves the list as it was.
                        dataList.clear();
                        dataList.addAll(accurateResponseList);
                        adapter.notifyDataSetChanged();
                    }
                    dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("获取失败，请重试");
                    L.e(TAG, "" + error);
                    dismissDialog();
                }
            });
        } else {
            // Without a connection only a toast is shown, and the list keeps whatever it held.
            networkManager.showNetWorkFailToast();
        }
    }
}
