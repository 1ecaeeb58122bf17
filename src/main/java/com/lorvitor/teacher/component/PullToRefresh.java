/*
 * A list screen that combines a swipe-down refresh gesture, a footer that reports load progress,
 * and an automatic "load more" request when the footer scrolls into view. Construction inflates
 * the layout, adds the footer and wires both gestures to one OnRefreshListener. Callers then hand
 * in an adapter and report progress through setLoadingState, which updates the footer and, once
 * loading ends, stops the swipe spinner. The footer widgets and the list are looked up once during
 * construction and shared by the later calls.
 */
package com.lorvitor.teacher.component;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvitor.teacher.R;

/**
 * 加载以下组件
 * 1. 下拉刷新
 * 2. 加载更多
 * 3. 填充数据到UI布局显示
 */
public class PullToRefresh extends RelativeLayout{

    private Context context;

    /**
     * Values accepted by setLoadingState. The first two show the footer progress bar while work
     * runs; the other four hide it and stop the swipe spinner. Any other value leaves the footer
     * as it is.
     */
    public static final int STATE_PULL_TO_REFRESH = 0;
    public static final int STATE_LOAD_MORE = 1;
    public static final int STATE_LOAD_SUCCESS = 2;
    public static final int STATE_LOAD_FAIL = 3;
    public static final int STATE_NO_MORE_DATA = 4;
    public static final int STATE_NET_WORK_DISABLE = 5;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    /**
     * Filled in by getFooterView during construction, so setLoadingState can be called as soon as
     * a constructor has returned.
     */
    private TextView tvFooterText;
    private ProgressBar pbLoading;

    /**
     * 滑动到倒数第N个时，触发加载更多
     */
    private static final int endTrigger = 0;

    //监听器的引用
    private OnRefreshListener onRefreshListener;

    public PullToRefresh(Context context) {
        super(context);
        iniComponent(context);
    }

    public PullToRefresh(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        iniComponent(context);
    }

    public PullToRefresh(Context context,AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        iniComponent(context);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Registered as the list's empty view, so the list decides when it is visible;
     * setEmptyViewNoData only changes the text it shows.
     */
    private TextView tvEmptyView;

    public void setEmptyViewNoData(){
        tvEmptyView.setText("暂无数据");
    }

    //控件初始化,用xml布局文件来设计
    //结构：下拉刷新ListView + footerView
    private void iniComponent(Context context) {
        this.context = context;

        // The context must be an Activity, because its inflater is reached through a cast; any
        // other Context throws ClassCastException. Passing attachToRoot true makes this layout the
        // parent of the inflated views.
        View view = ((Activity) context).getLayoutInflater().inflate
                (R.layout.layout_pull_to_refresh_list_view, this, true);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.action_bar_color);
        listView = (ListView) view.findViewById(R.id.listView);
        // The footer is added here, before any setAdapter call, and passed as not selectable, so
        // taps on it are not treated as item clicks.
        listView.addFooterView(getFooterView(context),null,false);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyViewText);

        listView.setEmptyView(tvEmptyView);

        //事件处理函数

        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A gesture with no listener set does nothing more; the spinner started by the
                // gesture is stopped only through setLoadingState's finishing states.
                if(onRefreshListener != null){
                    onRefreshListener.onRefresh();
                }
            }
        });

        //上拉加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstCurrentVisibleItem, int visibleItem, int totalItem) {
                // Stops the threshold below from being computed while the list reports no rows at
                // all.
                if(listView.getCount() == 0){
                    return;
                }

                // getCount includes the footer, so with 10 data rows the count is 11 and the
                // threshold is 10, the footer's position. onLoadMore fires once the footer is on
                // screen. Because onScroll runs on every scroll callback, the listener can receive
                // repeated onLoadMore calls while the footer stays visible.
                int requeireItemAfterCurrentVisible = PullToRefresh.this.listView.getCount() - 1 + endTrigger;
                if(listView.getLastVisiblePosition() >= requeireItemAfterCurrentVisible){
                    if(onRefreshListener != null){
                        onRefreshListener.onLoadMore();
                    }
                }

            }
        });
    }

    /**
     * The two starting states leave the swipe spinner alone; the four finishing states also stop
     * it through setRefreshing.
     */
    public void setLoadingState(int state) {
        switch (state) {
            case STATE_PULL_TO_REFRESH: {
                pbLoading.setVisibility(VISIBLE);
                tvFooterText.setText(getResources().getString(R.string.footer_pull_to_refresh));
                break;
            }
            case STATE_LOAD_MORE: {
                pbLoading.setVisibility(VISIBLE);
                tvFooterText.setText(getResources().getString(R.string.footer_load_more));
                break;
            }
            case STATE_LOAD_SUCCESS: {
                pbLoading.setVisibility(GONE);
                tvFooterText.setText(getResources().getString(R.string.footer_load_success));
                setRefreshing(false);
                break;
            }
            case STATE_LOAD_FAIL: {
                pbLoading.setVisibility(GONE);
                tvFooterText.setText(getResources().getString(R.string.footer_load_fail));
                setRefreshing(false);
                break;
            }
            case STATE_NO_MORE_DATA: {
                pbLoading.setVisibility(GONE);
                tvFooterText.setText(getResources().getString(R.string.footer_no_more_data));
                setRefreshing(false);
                break;
            }
            case STATE_NET_WORK_DISABLE:{
                pbLoading.setVisibility(GONE);
                tvFooterText.setText(getResources().getString(R.string.footer_net_work_disable));
                setRefreshing(false);
            }
            default: {
                break;
            }
        }
    }

    //设置下拉刷新控件
    private void setRefreshing(final boolean refreshing) {
        // The change is posted to the view's queue so it runs on the UI thread after the work
        // already pending there.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * 填充数据到listView显示
     * @param baseAdapter
     */
    public void setAdapter(BaseAdapter baseAdapter) {
        listView.setAdapter(baseAdapter);
    }

    private View getFooterView(Context context) {

        // Inflated with no parent because the list attaches it as a footer. Its progress bar and
        // text view are kept in fields so setLoadingState can change them later.
        View view = ((Activity) context).getLayoutInflater().inflate
                (R.layout.layout_pull_to_refresh_list_view_footer, null, false);

        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        tvFooterText = (TextView) view.findViewById(R.id.tvFooterText);
        return view;
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    //定义事件监听接口
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
