/*
 * Shows the grades of the students in one room in a list with a fixed header. onCreate builds the
 * views and an empty list shared with GradeActivityAdapter. It then reads the room number from the
 * intent and, if present, loads up to 1000 entries in a single page. The callback replaces the
 * contents of the shared list and notifies the adapter. The progress dialog opens only when a
 * request is actually sent and closes on both success and failure.
 */
package com.lorvitor.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.teacher.GetStudentGradeApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 成绩界面
 */
public class GradeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivBack;
    private ListView lvGrade;
    private View headerView;
    private ArrayList<GetStudentGradeApi.StudentGradeInfo.Student> listGrade;
    private GradeActivityAdapter adapter;
    private String TAG = this.getClass().getName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_grade);

        iniComponent();
        // -1 is the default when the extra is missing; then no request is made and the list stays
        // empty.
        int roomNo = getIntent().getIntExtra("room_no",-1);
        if( roomNo != -1 ){
            getStudentGrade(roomNo, 0, 1000);
        }
    }

    private void iniComponent() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lvGrade = (ListView) findViewById(R.id.lvGrade);
        tvTitle.setText("成绩");
        ivBack.setOnClickListener(this);
        // The header is added before setAdapter, an order older Android versions require for
        // ListView headers.
        lvGrade.addHeaderView(getListHeader());
        // The adapter holds this same list object, so success fills it in place rather than
        // replacing it.
        listGrade = new ArrayList<>();
        adapter = new GradeActivityAdapter(this, listGrade);
        lvGrade.setAdapter(adapter);
    }

    private View getListHeader() {
        headerView = getLayoutInflater().inflate(R.layout.list_item_grade_header, null);
        return headerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }


    private void getStudentGrade(int roomNo, int page, int pageSize) {
        if (GrainApplication.getInstance().getNetworkManager().isConnected()) {
            super.showDialog();
            GetStudentGradeApi getStudentGradeApi = HttpClient.getInstance(GetStudentGradeApi.class);
            getStudentGradeApi.getStudentGrade(roomNo, page, pageSize, new Callback<GetStudentGradeApi.StudentGradeInfo>() {
                @Override
                public void success(GetStudentGradeApi.StudentGradeInfo studentGradeInfo, Response response) {

                    if (studentGradeInfo != null) {
                        List<GetStudentGradeApi.StudentGradeInfo.Student> students = studentGradeInfo.students;
                        if (students != null) {
                            // Clear then add replaces any earlier result; a null response or
                            // student list keeps what is already shown.
                            listGrade.clear();
                            listGrade.addAll(students);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Dismissed outside the null checks so the dialog also closes on an empty
                    // response.
                    GradeActivity.super.dismissDialog();

                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("登录失败，请重试");
                    L.e(TAG, error + "");
                    GradeActivity.super.dismissDialog();
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }
}
