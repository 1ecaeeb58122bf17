/*
 * Loads the book's concept groups once at creation and adds one LayoutViewCategory per group to a
 * vertical container. Each group gets a colored title icon by its position. Grid taps come back
 * with the group's own index and the tapped position, which are used to find the concept and open
 * its knowledge-point screen. The back button is the only click the activity handles itself.
 */
package com.lorvitor.teacher.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.GetBookConceptApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 分类
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener
{
    private String TAG = getClass().getName();
    private ImageView ivBack ;
    private TextView tvTitle ;
    /** Layouts */
    private LinearLayout llContainer ;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        iniComponent();
    }

    /** 初始化组件 */
    private void iniComponent()
    {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.activity_category_title));

        llContainer = (LinearLayout) findViewById(R.id.llContainer);

        getBookConcept();
    }

    /** 更新数据 UI */
    private void updateUI(final List<GetBookConceptApi.Results> results)
    {
        // A null list adds nothing, and so does an empty one.
        if (results == null) return;

        int size = results.size();
        for (int i = 0;i < size;i++)
        {
            GetBookConceptApi.Results result = results.get(i);
            LayoutViewCategory layoutViewCategory = new LayoutViewCategory(this);
            // The index set here is what the group passes back as the first argument of onClicked.
            layoutViewCategory.setIndex(i);
            layoutViewCategory.setDataSource(result);
            // The four colors are used only for the first four groups; every later group reuses
            // green, so with six groups the fifth and sixth are green.
            switch (i)
            {
                case 0:
                    layoutViewCategory.setTitleDrawable(R.mipmap.ic_category_green);
                    break;
                case 1:
                    layoutViewCategory.setTitleDrawable(R.mipmap.ic_category_red);
                    break;
                case 2:
                    layoutViewCategory.setTitleDrawable(R.mipmap.ic_category_orange);
                    break;
                case 3:
                    layoutViewCategory.setTitleDrawable(R.mipmap.ic_category_blue);
                    break;
                default:
                    layoutViewCategory.setTitleDrawable(R.mipmap.ic_category_green);
                    break;
            }
            layoutViewCategory.setOnGridItemClick(new LayoutViewCategory.OnGridItemClick()
            {
                @Override
                public void onClicked(int index, int position)
                {
                    // results is captured as final, so the lookup uses the list this screen was
                    // built from: index picks the group and position picks the concept inside it.
                    GetBookConceptApi.Results.Result currentResult = results.get(index).concepts.get(position);
                    UIUtils.startKnowledgePointActivity(CategoryActivity.this, currentResult.conceptId,currentResult.conceptTitle);
                }
            });
            // Groups are added in list order and the container is never cleared, which fits the
            // single call from iniComponent.
            llContainer.addView(layoutViewCategory);
        }
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId())
        {
            case R.id.ivBack:
            {
                finish();
                break;
            }
        }
    }

    /** 获取数据源 */
    private void getBookConcept()
    {
        // Without a connection only a toast appears and the container stays empty.
        if (NetworkManager.isConnected())
        {
            super.showDialog();
            GetBookConceptApi service = HttpClient.getInstance(GetBookConceptApi.class);
            service.getBookConcept(new retrofit.Callback<List<GetBookConceptApi.Results>>()
            {
                @Override
                public void success(List<GetBookConceptApi.Results> results, Response response)
                {
                    if (results != null)
                    {
                        // For non-null results the dialog is closed before the group views are
                        // built.
                        CategoryActivity.super.dismissDialog();
                        updateUI(results);
                    }
                }
                
                @Override
                public void failure(RetrofitError error)
                {
                    // On failure the container stays empty and no request is repeated; the toast
                    // asks the user to try again.
                    Toaster.show("获取数据失败，请重试");
                    CategoryActivity.super.dismissDialog();
                    L.e(TAG, "" + error);
                }
            });
        }
        else
        {
            NetworkManager.showNetWorkFailToast();
        }
    }
}
