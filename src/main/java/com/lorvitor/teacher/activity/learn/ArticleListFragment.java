/*
 * Shows one tab of a paged article list with pull-to-refresh and load-more. getInstance stores a
 * category and a tab position as arguments; onCreate reads them back, and onCreateView builds the
 * list and starts the first refresh. Each request goes through checkNetworkAndRequest to
 * getArticleList, which uses isLoading and the server-reported total to skip overlapping or
 * needless loads. It then either replaces the list (refresh) or appends to it (load more). The
 * adapter reads the same list object the fragment fills, so notifyDataSetChanged is enough to show
 * new rows.
 */
package com.lorvitor.teacher.activity.learn;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.GetArticleListApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.base.BaseCompatAdapter;
import com.lorvitor.teacher.base.BaseFragment;
import com.lorvitor.teacher.component.PullToRefresh;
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
 * 知识点列表
 */
public class ArticleListFragment extends BaseFragment
{
    private String TAG = getClass().getName();
    /** 每次加载数量 */
    private final int loadCount = 10 ;
    /** 知识点类别 */
    private int content ;
    /** 位置 */
    private int position  ;
    /** Data | 数据 */
    private CustomListAdapter adapter;
    private ArrayList<GetArticleListApi.Results.Result> list;
    /** 是否正在加载 */
    private boolean isLoading = false ;
    /**
     * Holds the article count from the last response; because it starts at 0, load-more is refused
     * until a first response arrives.
     */
    private int total = 0 ;
    /** Layouts */
    private PullToRefresh pullToRefresh;

    /**
     * 创建带参数的实例
     */
    public static ArticleListFragment getInstance(int content, int position)
    {
        ArticleListFragment articleListFragment = new ArticleListFragment();
        // The values go into the arguments Bundle rather than fields so they are still there when
        // the system recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("content",content);
        bundle.putInt("position",position);
        articleListFragment.setArguments(bundle);
        return articleListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        content = getArguments().getInt("content") ;
        position = getArguments().getInt("position");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_learn_sub, container, false);
        iniComponent(view);
        return view;
    }

    private void iniComponent(View view)
    {
        // The adapter keeps this same list instance, so the later clear and addAll calls change
        // what it shows.
        list = new ArrayList<>();
        adapter = new CustomListAdapter(getActivity(), list);
        pullToRefresh = (PullToRefresh) view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setAdapter(adapter);
        pullToRefresh.setOnRefreshListener(new PullToRefresh.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh always asks from 0 for loadCount (10) items.
                checkNetworkAndRequest(0, loadCount, true);
            }

            @Override
            public void onLoadMore()
            {
                // Load more passes the number of rows already loaded as the page argument: with 20
                // rows shown it requests (20, 10).
                checkNetworkAndRequest(list.size(), loadCount, false);
            }
        }) ;
        checkNetworkAndRequest(0, loadCount, true);
    }

    /**
     * 检查网络状态后请求
     */
    private void checkNetworkAndRequest(int page, int pageSize, boolean isPullToRefresh)
    {
        if (NetworkManager.isConnected())
        {
            L.e(TAG, "page:" + page +" pageSize:" + pageSize);
            getArticleList(page, pageSize, isPullToRefresh);
        }
        else
        {
            // Without a connection no request is made and isLoading is left unchanged; the list
            // only shows the network-disabled state.
            pullToRefresh.setLoadingState(PullToRefresh.STATE_NET_WORK_DISABLE);
        }
    }

    /**
     * 获取知识点列表
     */
    private void getArticleList(final int page, int pageSize, final boolean isPullToRefresh)
    {
        // 正在加载，或非刷新时已全部加载完成
        if (isLoading || (list.size() >= total && !isPullToRefresh) ) return ;
        // The flag is set before the request so that a second pull or scroll during the call stops
        // at the guard; both callbacks clear it. With total 23 and 23 rows loaded, load more
        // returns at once, but a refresh still goes ahead.
        isLoading = true ;

        if (isPullToRefresh)
        {
            pullToRefresh.setLoadingState(PullToRefresh.STATE_PULL_TO_REFRESH);
        }
        else
        {
            pullToRefresh.setLoadingState(PullToRefresh.STATE_LOAD_MORE);
        }
        ((BaseActivity)getActivity()).showDialog();

        // 排序方式
        int order = position==0?1:2;
        GetArticleListApi service = HttpClient.getInstance(GetArticleListApi.class);
        service.getArticleList(content, order, page, pageSize, new Callback<GetArticleListApi.Results>()
        {
            @Override
            public void success(GetArticleListApi.Results results, Response response)
            {
                // The fragment may have left its activity while the request ran.
                if (getActivity() == null) return;
                ((BaseActivity)getActivity()).dismissDialog();
                if (results != null)
                {
                    if (isPullToRefresh)
                    {
                        // The list is cleared only once a refresh response arrives, so a failed
                        // refresh leaves the old rows on screen.
                        list.clear();
                    }
                    if (results.articles.size()==0)
                    {
                        // An empty page shows the no-data empty view on load more as well as on
                        // refresh.
                        pullToRefresh.setEmptyViewNoData();
                    }
                    list.addAll(results.articles);
                    adapter.notifyDataSetChanged();
                    pullToRefresh.setLoadingState(PullToRefresh.STATE_LOAD_SUCCESS);
                    // total is updated after the rows are added, and the next guard in
                    // getArticleList compares against it.
                    total = results.total ;
                }
                isLoading = false ;

                // This runs after STATE_LOAD_SUCCESS and replaces it once every article is loaded:
                // with total 23 and 23 rows, the list shows no-more-data. It is skipped when
                // results is null.
                if (results != null && list.size()>= results.total)
                {
                    pullToRefresh.setLoadingState(PullToRefresh.STATE_NO_MORE_DATA);
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                if (getActivity() == null) return;
                Toaster.show("获取数据失败，请重试");
                ((BaseActivity)getActivity()).dismissDialog();
                pullToRefresh.setLoadingState(PullToRefresh.STATE_LOAD_FAIL);
                L.e(TAG, "" + error);
                isLoading = false ;
            }
        });
    }

    /**
     * 列表Adapter
     */
    public class CustomListAdapter extends BaseCompatAdapter
    {
        private Context context;
        List<GetArticleListApi.Results.Result> articles;
        LayoutInflater inflater;

        public CustomListAdapter(Context context, List<GetArticleListApi.Results.Result> articles)
        {
            super(context, articles);
            this.context = context;
            this.articles = articles;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Rows are inflated without a parent; recycled views are reused as they are, and
                // every field is reset below.
                convertView = inflater.inflate(R.layout.list_item_knowledge_point, null);
            }

            // Child views are looked up on every call because no holder is kept on the recycled
            // view.
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            ImageView ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            TextView tvReadPersonCount = (TextView) convertView.findViewById(R.id.tvReadPersonCount);
            LinearLayout llItem = (LinearLayout)convertView.findViewById(R.id.llItem);

            // A new listener is set on each bind, so the captured position matches the row shown
            // now, not the row the view was first made for.
            llItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    UIUtils.startArticleDetailActivity(context, articles.get(position).articleId, "资讯");
                }
            });

            GetArticleListApi.Results.Result article = articles.get(position);
            tvTitle.setText(article.title);
            tvContent.setText(article.subtitle);
            // scanNum is joined to "浏览", so 35 gives "35浏览".
            tvReadPersonCount.setText(article.scanNum+"浏览");
            // Picasso's into on a reused ImageView replaces any pending request for that view, so
            // an image meant for an earlier row does not arrive late.
            Picasso.with(context).load(article.miniImgUrl).error(R.drawable.bg_load_error).into(ivPicture);
            return convertView;
        }
    }
}
