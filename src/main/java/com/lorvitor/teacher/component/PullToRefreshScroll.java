/*
 * A swipe-to-refresh wrapper for scrolling content: construction inflates a layout holding a
 * SwipeRefreshLayout and passes its refresh gesture to an optional OnRefreshListener. Callers stop
 * or start the spinner through setRefreshing once their own work is done.
 */
package com.lorvitor.teacher.component;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvitor.teacher.R;

/**
 * 用于滚动型的下拉刷新
 */
public class PullToRefreshScroll extends RelativeLayout {

    private Context context;

    private SwipeRefreshLayout swipeRefreshLayout;

    /***
     * 事件监听接口
     */
    private OnRefreshListener onRefreshListener;

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public PullToRefreshScroll(Context context) {
        super(context);
        iniComponent(context);
    }

    public PullToRefreshScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public PullToRefreshScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniComponent(context);
    }

    private void iniComponent(Context context) {
        this.context = context;

        // The context must be an Activity, because its inflater is reached through a cast; any
        // other Context throws ClassCastException.
        View view = ((Activity) context).getLayoutInflater().inflate
                (R.layout.layout_pull_to_refresh_scroll, this, true);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.action_bar_color);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no listener set the gesture is ignored here; the spinner keeps turning
                // until setRefreshing(false) is called.
                if(onRefreshListener != null){
                    onRefreshListener.onRefresh();
                }
            }
        });
    }

    public void setRefreshing(final boolean refreshing){
        // Posting runs the change on the UI thread after the work already queued there, so it can
        // be called right after construction.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 下拉刷新用的监听接口
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
