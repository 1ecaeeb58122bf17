/*
 * Lists the current user's collected articles in a pull-to-refresh list, fetches them from the
 * server in pages, and removes one after a long press and confirmation. The list field is shared
 * by the adapter, the paging callbacks and deletion. getArticleList lets only one request run at a
 * time and stops load-more once the server's total is reached. Refresh asks from offset 0 and
 * replaces the list; load-more uses the current size as the offset and appends. The activity joins
 * GrainBus in onCreate and leaves it in onDestroy, and bus event 8 reloads from the first page.
 */
package com.lorvitor.teacher.activity.learn;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.DeleteOneCollectionApi;
import com.lorvitor.teacher.api.learn.GetCollectionApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.base.BaseCompatAdapter;
import com.lorvitor.teacher.component.DialogChoice;
import com.lorvitor.teacher.component.PullToRefresh;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetCollectionActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = getClass().getName();

    private TextView tvTitle;
    private ImageView ivBack;

    private CustomListAdapter adapter;
    /**
     * Backing data of the adapter, changed in place with clear, addAll and remove, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<GetCollectionApi.Results.Result> list;
    /**
     * Page size sent with every request, both on refresh and on load-more.
     */
    private final int loadCount = 10;
    /**
     * True while a list request is in flight, so overlapping refresh and load-more calls are
     * dropped; both callbacks reset it.
     */
    private boolean isLoading = false;
    /**
     * Total count the server reported with the last successful page. It starts at 0, so any
     * load-more before the first success is refused, while refresh is always allowed.
     */
    private int total = 0;

    private PullToRefresh pullToRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_collection);
        iniComponent();

        // 注册成为EventBus
        GrainBus.getInstance().register(this);
    }

    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvTitle.setText("我的收藏");
        ivBack.setOnClickListener(this);

        list = new ArrayList<>();
        // Created before the list view is wired, so the first request below has an adapter to
        // fill.
        adapter = new CustomListAdapter(this, list);

        pullToRefresh = (PullToRefresh) findViewById(R.id.pullToRefresh);
        pullToRefresh.setAdapter(adapter);
        pullToRefresh.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkNetworkAndRequest(0, loadCount, true);
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of rows already shown. With 10 loaded, the next request
                // asks for 10 items starting at offset 10.
                checkNetworkAndRequest(list.size(), loadCount, false);
            }
        });

        // 获取数据
        checkNetworkAndRequest(0, loadCount, true);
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

    // 处理订阅事件
    public void onEventMainThread(GrainBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case 8:
                // 刷新收藏列表
                checkNetworkAndRequest(0, loadCount, true);
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog(final int position) {
        // Only the right-hand button deletes; the dialog is dismissed after either button.
        final DialogChoice dialogChoice = new DialogChoice(this);
        dialogChoice.showDialog("提醒", "取消收藏这篇文章？", "取消", "确认");
        dialogChoice.setOnButtonClicked(new DialogChoice.OnButtonClicked() {
            @Override
            public void clicked(int which) {
                switch (which) {
                    case DialogChoice.BUTTON_RIGHT:
                        deleteOneCollection(position);
                        break;
                    default:
                        break;
                }
                dialogChoice.dismissDialog();
            }
        });


    }

    /**
     * Deletes the article on the server for the logged-in user. On error code 0 it removes the row
     * locally at the same position without reloading; on code 1 it only shows a toast; any other
     * code just closes the dialog.
     */
    private void deleteOneCollection(final int position) {
        GetCollectionApi.Results.Result article = list.get(position);

        if (NetworkManager.isConnected()) {
            super.showDialog();

            long userId = GrainApplication.getInstance().getAccountManager().getUserId();

            // 通过代理类调用接口
            DeleteOneCollectionApi service = HttpClient.getInstance(DeleteOneCollectionApi.class);
            service.deleteOneCollection(article.articleId, userId, new retrofit.Callback<DeleteOneCollectionApi.Results>() {
                @Override
                public void success(DeleteOneCollectionApi.Results results, Response response) {
                    if (results.error == 0) {
                        Toaster.show("取消收藏成功");
                        // The row is removed by the position captured when the long press
                        // happened.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    } else if (results.error == 1) {
                        Toaster.show("该文章不存在");
                    }
                    GetCollectionActivity.super.dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.show("请求失败，请重试");
                    L.e(TAG, "" + error);
                    GetCollectionActivity.super.dismissDialog();
                }
            });
        } else {
            // 提示没有网络
            NetworkManager.showNetWorkFailToast();
        }
    }

    /**
     * With no network no request is sent, isLoading stays unchanged, the existing rows remain, and
     * the list shows its network-disabled state.
     */
    private void checkNetworkAndRequest(int start, int count, final boolean isPullToRefresh) {
        if (NetworkManager.isConnected()) {
            // 获取收藏数据
            L.e(TAG, "page:"+start+" pageSize:"+count);
            getArticleList(start, count, isPullToRefresh);
        } else {
            // 没有网络
            pullToRefresh.setLoadingState(PullToRefresh.STATE_NET_WORK_DISABLE);
        }
    }

    // 获取收藏列表
    private void getArticleList(int start, int count, final boolean isPullToRefresh) {
        // Skips the request if one is already running, or on load-more when every item is already
        // shown. For example, with total 23 and 23 rows a load-more returns here, while a refresh
        // passes this check.
        if (isLoading || (list.size() >= total && !isPullToRefresh)) {
            return;
        }
        isLoading = true;

        // 请求头部
        if (isPullToRefresh) {
            pullToRefresh.setLoadingState(PullToRefresh.STATE_PULL_TO_REFRESH);
        } else {
            pullToRefresh.setLoadingState(PullToRefresh.STATE_LOAD_MORE);
        }

        super.showDialog();

        long userId = GrainApplication.getInstance().getAccountManager().getUserId();

        // 通过代理类调用接口
        GetCollectionApi service = HttpClient.getInstance(GetCollectionApi.class);
        service.getCollection(userId, start, count, new retrofit.Callback<GetCollectionApi.Results>() {
            @Override
            public void success(GetCollectionApi.Results results, Response response) {
                dismissDialog();
                if (results != null) {
                    // On refresh the old rows are cleared only once the response arrives, so they
                    // stay visible during the request.
                    if (isPullToRefresh) {
                        list.clear();
                    }

                    // An empty page switches on the empty view; after a load-more the earlier rows
                    // are still kept.
                    if (results.articles.size() == 0) {
                        pullToRefresh.setEmptyViewNoData();
                    }

                    list.addAll(results.articles);

                    adapter.notifyDataSetChanged();

                    // 请求成功
                    pullToRefresh.setLoadingState(PullToRefresh.STATE_LOAD_SUCCESS);
                    // total is stored after the append, and the next call's guard compares
                    // list.size() with it.
                    total = results.total;
                }
                isLoading = false;

                // 已全部加载
                if (results != null && list.size() >= results.total) {
                    pullToRefresh.setLoadingState(PullToRefresh.STATE_NO_MORE_DATA);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toaster.show("获取数据失败，请重试");

                dismissDialog();
                // 请求失败
                pullToRefresh.setLoadingState(PullToRefresh.STATE_LOAD_FAIL);

                L.e(TAG, "" + error);
                isLoading = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GrainBus.getInstance().unregister(this);
    }

    /**
     * Adapter over the activity's own list. Each bind attaches new click listeners that capture
     * that row's position.
     */
    public class CustomListAdapter extends BaseCompatAdapter {
        private Context context;
        LayoutInflater inflater;
        List<GetCollectionApi.Results.Result> articles;

        public CustomListAdapter(Context context, List<GetCollectionApi.Results.Result> articles) {
            super(context, articles);

            this.context = context;
            this.articles = articles;

            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.list_item_knowledge_point, null);
            }

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            ImageView ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            TextView tvReadPersonCount = (TextView) convertView.findViewById(R.id.tvReadPersonCount);
            LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.llItem);

            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the article of the row's captured position, passing its articleId.
                    UIUtils.startArticleDetailActivity(context, articles.get(position).articleId, "资讯");
                }
            });

            llItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showConfirmDialog(position);
                    // Consumed, so lifting the finger does not also open the article.
                    return true;
                }
            });


            // Row content is read from the same list the click handlers index into.
            GetCollectionApi.Results.Result article = articles.get(position);

            tvTitle.setText(article.title);
            tvContent.setText(article.subtitle);
            tvReadPersonCount.setText(article.scanNum+"浏览");

            // 使用Picasso加载网络图片
            Picasso.with(context)
                    .load(article.miniImgUrl)
                    .error(R.drawable.bg_load_error)
                    .into(ivPicture);

            return convertView;
        }
    }
}
