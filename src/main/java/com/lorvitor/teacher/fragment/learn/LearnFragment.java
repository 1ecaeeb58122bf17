/*
 * Shows the Learn tab. When its view is created it shows a progress dialog and fetches the
 * home-page sections through Retrofit. It then appends one view per section to llContainer, chosen
 * by displayType: 1 is an auto-sliding image pager, 2 a news block, 3 an article grid, and other
 * values are skipped. Pull-to-refresh empties the container and fetches again. The menu icon opens
 * CategoryActivity. The host activity must be a BaseActivity, because the dialog calls cast
 * getActivity to it.
 */
package com.lorvitor.teacher.fragment.learn;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.activity.learn.CategoryActivity;
import com.lorvitor.teacher.api.learn.GetHomePageApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.component.AutoSlippingViewPager;
import com.lorvitor.teacher.component.AutoSlippingViewPagerImageView;
import com.lorvitor.teacher.component.PullToRefreshScroll;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LearnFragment extends BaseFragment implements View.OnClickListener, PullToRefreshScroll.OnRefreshListener
{
    private String TAG = getClass().getName();

    private TextView tvTitle;
    private LinearLayout llContainer;

    private ImageView ivMenu;
    private PullToRefreshScroll pullToRefreshScroll;

    public static LearnFragment getInstance()
    {
        LearnFragment learnFragment = new LearnFragment();
        return learnFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_learn2, container, false);
        iniComponent(root);
        // The fetch starts every time the view is created, so recreating the view also reloads the
        // sections.
        getHomePage();
        return root;
    }

    private void iniComponent(View root)
    {
        tvTitle = (TextView)root.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.tv_bottom_bar_learn));
        llContainer = (LinearLayout)root.findViewById(R.id.llContainer);
        ivMenu = (ImageView)root.findViewById(R.id.ivMenu);
        ivMenu.setOnClickListener(this);
        pullToRefreshScroll = (PullToRefreshScroll)root.findViewById(R.id.pullToRefreshScroll);
        pullToRefreshScroll.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivMenu:
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getHomePage()
    {
        ((BaseActivity)getActivity()).showDialog();

        GetHomePageApi service = HttpClient.getInstance(GetHomePageApi.class);
        // Both callbacks dismiss the dialog and stop the refresh indicator, so a finished request
        // never leaves either one showing.
        service.getHomePage(new Callback<List<GetHomePageApi.Results>>()
        {
            @Override
            public void success(List<GetHomePageApi.Results> resultses, Response response)
            {
                // The fragment may have left its activity while the request ran.
                if(getActivity() == null) return;
                ((BaseActivity)getActivity()).dismissDialog();
                // A null list adds no sections but still falls through to stop the refresh
                // indicator.
                if(resultses != null)
                {
                    updateUI(resultses);
                }
                pullToRefreshScroll.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error)
            {
                // Same detached-fragment guard as in success, placed before any UI work.
                if(getActivity() == null) return;
                Toaster.show("获取数据失败，请重试");
                ((BaseActivity)getActivity()).dismissDialog();
                // Concatenating with "" turns the error into its string form for logging. A null
                // error would log as "null".
                L.e(TAG, error + "");
                pullToRefreshScroll.setRefreshing(false);
            }
        });
    }

    /**
     * Sections are appended in list order, so the server's order decides the on-screen order. The
     * loop index is passed to addSlippingView as its position.
     */
    private void updateUI(List<GetHomePageApi.Results> datas)
    {
        if(datas != null)
        {
            int dataSize = datas.size();
            for(int i=0; i<dataSize;i++)
            {
                GetHomePageApi.Results tmpObj = datas.get(i);
                // Each entry must be non-null, since its displayType is read without a check.
                switch (tmpObj.displayType)
                {
                    case 1:
                        addSlippingView(tmpObj, i);
                        break;

                    case 2:
                        addNewsView(tmpObj);
                        break;

                    case 3:
                        addGridView(tmpObj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 图片滑动
     * @param resultObject
     * @param position
     */
    private void addSlippingView(GetHomePageApi.Results resultObject, int position)
    {
        AutoSlippingViewPager autoSlippingViewPager = new AutoSlippingViewPager(getActivity());
        // A null article list is treated as empty, which leads to the single placeholder page
        // below.
        final List<GetHomePageApi.Results.Result> listResult = resultObject.articles != null ? resultObject.articles : new ArrayList<GetHomePageApi.Results.Result>();
        List<AutoSlippingViewPagerImageView> views = new ArrayList<>();
        // With no articles the pager still gets one placeholder page showing the load-error image,
        // so it is never given an empty view list.
        if(listResult.size() != 0)
        {
            for (GetHomePageApi.Results.Result result : listResult)
            {
                AutoSlippingViewPagerImageView imageView = new AutoSlippingViewPagerImageView(getActivity());
                // Null titles and URLs are replaced with "", so the image views never receive
                // null.
                imageView.setTitle(result.title == null ? "" : result.title);
                imageView.setImageUrl(result.articleImgUrl == null ? "" : result.articleImgUrl);
                views.add(imageView);
            }
        }
        else
        {
            AutoSlippingViewPagerImageView imageView = new AutoSlippingViewPagerImageView(getActivity());
            imageView.setImageResource(R.drawable.bg_load_error);
            views.add(imageView);

        }
        autoSlippingViewPager.setViews(views);
        autoSlippingViewPager.setAutoLooper(true);
        autoSlippingViewPager.setAutoSlipping(true);
        autoSlippingViewPager.setIndicatorDrawable(R.drawable.icon_indicator_nor, R.drawable.icon_indicator_sel);
        autoSlippingViewPager.setIndicatorPadding(8);
        autoSlippingViewPager.setLooperTime(4500);
        autoSlippingViewPager.setCurrentPage(0);
        autoSlippingViewPager.setOnPageItemClickListener(new AutoSlippingViewPager.OnPageItemClickListener()
        {
            @Override
            public void onItemClicked(int index)
            {
                // The pager's click index is one higher than the article's position in listResult.
                // For example, index 3 opens listResult.get(2). In the placeholder case listResult
                // is empty, so index 1 gives 0 < 0 and nothing opens.
                if(index-1 < listResult.size())
                    UIUtils.startArticleDetailActivity(getActivity(), listResult.get(index - 1).articleId, "资讯");
            }
        });

        llContainer.addView(autoSlippingViewPager);
    }

    private void addNewsView(GetHomePageApi.Results resultObject)
    {
        // Each call builds a fresh view from the section data.
        LayoutViewNews newsView = new LayoutViewNews(getActivity());
        newsView.setDataSource(resultObject);
        llContainer.addView(newsView);
    }

    private void addGridView(GetHomePageApi.Results resultObject)
    {
        LayoutViewGrid gridView = new LayoutViewGrid(getActivity());
        gridView.setDataSource(resultObject);
        llContainer.addView(gridView);
    }

    @Override
    public void onRefresh()
    {
        // Clearing first is needed because the fetch only appends. Without it the refreshed
        // sections would be stacked below the old ones.
        llContainer.removeAllViews();
        getHomePage();
    }
}
