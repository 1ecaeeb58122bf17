/*
 * Builds the news screen. On creation it fetches a list of sections over the network and appends a
 * view for each section to a container, in the order received. Sections with displayType 11 become
 * an auto-sliding image pager, sections with 12 become a LayoutViewNewsPage, and other types are
 * skipped. A progress dialog is shown during the request and dismissed on success or failure. With
 * no connection only a toast appears and nothing is requested.
 */
package com.lorvitor.teacher.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.GetNewsPageApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.component.AutoSlippingViewPager;
import com.lorvitor.teacher.component.AutoSlippingViewPagerImageView;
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

public class NewsPageActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Built from the runtime class name; used to tag the logged request error.
     */
    private String TAG = getClass().getName();

    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout llContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_page);
        iniComponent();
    }

    /**
     * llContainer must be looked up before getNewsPage, because the response handler adds views
     * into it.
     */
    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack.setOnClickListener(this);
        tvTitle.setText("资讯");

        llContainer = (LinearLayout) findViewById(R.id.llContainer);

        getNewsPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * Retrofit's Android callbacks run on the main thread by default, so updateUI can change views
     * directly from success.
     */
    private void getNewsPage() {
        if (NetworkManager.isConnected()) {
            super.showDialog();
            GetNewsPageApi service = HttpClient.getInstance(GetNewsPageApi.class);
            service.getNewsPage(new Callback<List<GetNewsPageApi.Results>>() {
                @Override
                public void success(List<GetNewsPageApi.Results> results, Response response) {
                    // A null body from a successful call adds nothing to the screen.
                    NewsPageActivity.super.dismissDialog();
                    if (results != null) {
                        updateUI(results);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Shows a failure toast, dismisses the dialog and logs the error text under
                    // TAG.
                    Toaster.show("获取数据失败，请重试");
                    NewsPageActivity.super.dismissDialog();
                    L.e(TAG, error + "");
                }
            });
        } else {
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * Views are only appended here; llContainer is not cleared first.
     */
    private void updateUI(List<GetNewsPageApi.Results> listData) {
        if (listData != null) {
            GetNewsPageApi.Results resultObject;
            int listDataSize = listData.size();
            for (int i = 0; i < listDataSize; i++) {
                resultObject = listData.get(i);
                // For a response of types [12, 11, 12], the container gets a news section, a pager
                // and a news section, in that order.
                switch (resultObject.displayType) {
                    case 11:
                        addSlippingView(resultObject, i);
                        break;
                    case 12:
                        addNewsView(resultObject);
                        break;
                }
            }
        }
    }

    /**
     * Each article becomes one pager page with its title and articleImgUrl, and a null field is
     * turned into an empty string.
     */
    private void addSlippingView(GetNewsPageApi.Results resultObject, int index) {
        AutoSlippingViewPager autoSlippingViewPager = new AutoSlippingViewPager(this);

        // A null article list becomes an empty one, so the size check below and the one in the
        // click listener need no null test.
        final List<GetNewsPageApi.Results.Result> listResult = resultObject.articles != null ? resultObject.articles : new ArrayList<GetNewsPageApi.Results.Result>();

        List<AutoSlippingViewPagerImageView> imageViews = new ArrayList<AutoSlippingViewPagerImageView>();
        // An empty or missing article list still gets one placeholder page showing the error
        // image.
        if (listResult.size() != 0) {
            for (GetNewsPageApi.Results.Result result: listResult) {
                AutoSlippingViewPagerImageView imageView = new AutoSlippingViewPagerImageView(this);
                imageView.setTitle(result.title == null ? "" : result.title);
                imageView.setImageUrl(result.articleImgUrl == null ? "" : result.articleImgUrl);
                imageViews.add(imageView);
            }
        } else {
            AutoSlippingViewPagerImageView imageView = new AutoSlippingViewPagerImageView(this);
            imageView.setImageResource(R.drawable.bg_load_error);
            imageViews.add(imageView);
        }

        // The pager loops and slides by itself, uses paired normal and selected indicator
        // drawables, and starts on page 0.
        autoSlippingViewPager.setViews(imageViews);
        autoSlippingViewPager.setAutoLooper(true);
        autoSlippingViewPager.setAutoSlipping(true);
        autoSlippingViewPager.setIndicatorDrawable(R.drawable.icon_indicator_nor, R.drawable.icon_indicator_sel);
        autoSlippingViewPager.setIndicatorPadding(8);
        autoSlippingViewPager.setLooperTime(4500);
        autoSlippingViewPager.setCurrentPage(0);
        autoSlippingViewPager.setOnPageItemClickListener(new AutoSlippingViewPager.OnPageItemClickListener() {
            @Override
            public void onItemClicked(int item) {
                // The pager reports item numbers starting at 1, so the code subtracts 1 before the
                // lookup. For example, item 1 opens article 0. The placeholder page of an empty
                // list opens nothing.
                if (item - 1 < listResult.size())
                    UIUtils.startArticleDetailActivity(NewsPageActivity.this, listResult.get(--item).articleId, "资讯");
            }
        });
        llContainer.addView(autoSlippingViewPager);
    }

    /**
     * The section object drives the list, the header title and the more link of the new view.
     */
    private void addNewsView(GetNewsPageApi.Results resultObject) {
        LayoutViewNewsPage layoutViewNews = new LayoutViewNewsPage(this);
        layoutViewNews.setDataSource(resultObject);
        llContainer.addView(layoutViewNews);
    }
}
