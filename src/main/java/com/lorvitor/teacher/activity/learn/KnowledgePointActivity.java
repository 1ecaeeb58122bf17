/*
 * Shows the entries of one concept. The screen title comes from the intent's "title" extra and the
 * id from its "conceptId" extra. It fetches the entries once and appends each one in server order
 * to llContainer as a LayoutViewKnowledgePoint tagged with its index. No request is made when the
 * id extra is missing.
 */
package com.lorvitor.teacher.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.GetKnowledgePointApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class KnowledgePointActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = getClass().getName();

    private TextView tvTitle;
    private ImageView ivBack;
    private LinearLayout llContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_point);

        iniComponent();
    }

    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llContainer = (LinearLayout) findViewById(R.id.llContainer);

        ivBack.setOnClickListener(this);

        tvTitle.setText(getIntent().getStringExtra("title"));

        // -1 is the default when the extra is absent; it is what tells the screen not to fetch
        // anything.
        long conceptId = getIntent().getLongExtra("conceptId", -1);

        if (conceptId != -1) {
            getArticleList(conceptId);
        }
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

    private void getArticleList(long conceptId) {
        // Without network only a toast is shown, and the container stays empty.
        if (NetworkManager.isConnected()) {
            // 获取知识点词条数据
            super.showDialog();

            // 通过代理类调用接口
            GetKnowledgePointApi service = HttpClient.getInstance(GetKnowledgePointApi.class);
            service.getKnowledgePoint(conceptId, new retrofit.Callback<List<GetKnowledgePointApi.Results>>() {
                @Override
                public void success(List<GetKnowledgePointApi.Results> results, Response response) {
                    // Only a non-null list closes the dialog and builds the entry views.
                    if (results != null) {
                        dismissDialog();

                        updateUI(results);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("获取数据失败，请重试");

                    dismissDialog();

                    L.e(TAG, "" + error);
                }
            });
        } else {
            // 提示没有网络
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * Builds one view per result, with a 0-based index. For three results the views get indexes 0,
     * 1 and 2 in list order. Views are only appended, never cleared, so the container shows what
     * this single request returned.
     */
    private void updateUI(List<GetKnowledgePointApi.Results> results) {
        int size = results.size();
        for (int i=0; i<size; i++) {
            GetKnowledgePointApi.Results result = results.get(i);

            LayoutViewKnowledgePoint layoutView = new LayoutViewKnowledgePoint(this);
            layoutView.setIndex(i);
            layoutView.setDataSource(result);
            llContainer.addView(layoutView);
        }
    }
}
