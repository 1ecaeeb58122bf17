/*
 * Shows a banner of image pages with a title line and a row of dots, with optional timed paging.
 * setViews pads the page list with a copy of the last page in front and a copy of the first page
 * at the end, so positions 1 to n hold the real pages. The page-change listener turns a padded
 * position into a dot index. When scrolling stops on a copy, it jumps without animation to the
 * matching real page, so swiping wraps around. An AutoPlayHandler re-posts a message to itself to
 * advance the pager while auto play is on; attaching to and detaching from the window restart or
 * cancel it, and a touch listener decides when the parent may take a drag and reports taps.
 */
package com.lorvitor.teacher.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * setViews must run first: setCurrentPage throws without it and removeViews does nothing until
 * then.
 */
public class AutoSlippingViewPager extends LinearLayout {
    private     Context context;
    //轮播间隔时长
    private int LOOPER_TIME = 4500;
    //是否循环播放
    private     boolean autoLooper = false;
    //是否自动播放
    private     boolean autoPlay = false;
    //viewpager头视图数据源
    private List<AutoSlippingViewPagerImageView> headerViews;


    /**
     * Distances are in touch pixels from the down point. A move counts as vertical past 50 px up
     * or down with under 30 px sideways; a release within 30 px on both axes counts as a tap.
     */
    private static final int VERTICAL_DISTANCE = 50;
    private static final int HORIZONTAL_DISTANCE = 30;
    //viewpager按下时的x坐标和y坐标
    private float DOWN_X = 0;
    private float DOWN_Y = 0;
    //viewpager item点击事件监听
    private OnPageItemClickListener onPageItemClickListener;
    /*item点击事件监听接口*/
    public interface OnPageItemClickListener{
        void onItemClicked(int position);
    }

    private RelativeLayout rlRootView;
    private ViewPager viewPager;
    private TextView tvTitle;
    // The AutoSlippingViewPagerIndicator instance
    private AutoSlippingViewPagerIndicator viewPagerIndicator;
    // AutoSlippingViewPager's adapter
    private AdsPageAdapter adapter;
    // The handler responsible for auto play policy
    private AutoPlayHandler autoPlayHandler;
    private Message message;

    public AutoSlippingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoSlippingViewPager(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rlRootView = (RelativeLayout) inflater.inflate(R.layout.layout_auto_slipping_view_pager, null);
        // The height is half of the screen width as ScreenUtil reports it, not half of this view's
        // own width.
        rlRootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,ScreenUtil.getWidth()/2));//图片的比例2:1
        addView(rlRootView);
        tvTitle = (TextView) rlRootView.findViewById(R.id.tvTitle);
        viewPager = (ViewPager) rlRootView.findViewById(R.id.my_view_pager);
        viewPagerIndicator = (AutoSlippingViewPagerIndicator) rlRootView.findViewById(R.id.view_pager_indicator);
        if (viewPager == null){
            Log.e("viewPager:","null");
        }else {
            Log.e("viewPager:","no null");
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the padded position to a dot. With three real pages there are five
                // positions: position 0 is the copy of the last page and lights dot 2, position 4
                // is the copy of the first page and lights dot 0, and positions 1 to 3 light dots
                // 0 to 2.
                if (position == 0) {
                    viewPagerIndicator.setCurrentPageIndicator(viewPagerIndicator.getIndicatorCount()-1);
                } else if (position == viewPager.getAdapter().getCount()-1) {
                    viewPagerIndicator.setCurrentPageIndicator(0);
                } else {
                    viewPagerIndicator.setCurrentPageIndicator(position - 1);
                }
                // The title is read from the padded list, so a copy shows the same title as the
                // page it copies.
                tvTitle.setText(adapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:

                        // The padded page count, e.g. 5 for three real pages.
                        int pageCount = adapter.getCount();
                        int currItem = viewPager.getCurrentItem();

                        // This runs only when idle, so the swap comes after the animation ends.
                        // With five positions, resting on 0 jumps to 3 and resting on 4 jumps to
                        // 1, both without animation, so the swap is not seen.
                        if (currItem == 0) {
                            viewPager.setCurrentItem(pageCount-2, false);
                        }else if (currItem == pageCount-1){
                            viewPager.setCurrentItem(1, false);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });

        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("inner viewPager:", "X:"+event.getX()+" Y:"+event.getY());
                boolean consume = false; // 事件是否被消费
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The down point is the reference for both the drag test on move and the
                        // tap test on release.
                        DOWN_X = event.getX();
                        DOWN_Y = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float x = event.getX();
                        final float y = event.getY();
                        float absY = Math.abs(DOWN_Y - y);
                        float absX = Math.abs(DOWN_X - x);
                        // 竖直方向滑动距离较大且水平方向滑动距离较小时，将事件交给父控件处理
                        if (absY > VERTICAL_DISTANCE && absX < HORIZONTAL_DISTANCE) {
                            // Example: 60 px down with 10 px sideways lets the parent intercept.
                            // Returning true also keeps this event from the pager's own
                            // onTouchEvent.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            consume = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                            // The listener gets the padded position, so with n real pages the
                            // first is reported as 1 and the last as n.
                            if (onPageItemClickListener != null && Math.abs(event.getX()-DOWN_X)<HORIZONTAL_DISTANCE && Math.abs(event.getY()-DOWN_Y)<HORIZONTAL_DISTANCE){
                                onPageItemClickListener.onItemClicked(viewPager.getCurrentItem());
                            }
                        break;
                    default:
                        break;
                }
                // 未交给父控件时，禁止父控件拦截事件
                if (consume == false) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return consume;
            }
        });
    }

    public void hideRootView(){rlRootView.setVisibility(GONE);}

    public void showRootView(){rlRootView.setVisibility(VISIBLE);}

    /**
     * Takes the real pages in order and builds a new adapter on every call. Example: [A, B, C]
     * becomes [C, A, B, C, A] with three dots; an empty list gives no pages and no dots.
     */
    public void setViews(List<AutoSlippingViewPagerImageView> views) {
        List<AutoSlippingViewPagerImageView> myViews = new ArrayList<>();
        // 首尾各补一页，用于无限循环滑动
        if (views.size() != 0){
            myViews.add(views.get(views.size()-1));
            myViews.addAll(views);
            myViews.add(views.get(0));
        }
        // The adapter keeps this same list object, so clearing headerViews in removeViews empties
        // the adapter too.
        headerViews = myViews;
        adapter = new AdsPageAdapter(headerViews);
        viewPager.setAdapter(adapter);
        viewPagerIndicator.setIndacatorCount(headerViews.isEmpty() ? 0 : headerViews.size() - 2);
    }

    //移除所有viewpager资源
    public void removeViews() {
        // Clearing the shared list drops the count to 0, and getItemPosition then returns
        // POSITION_NONE, so the pager removes its pages.
        if (headerViews != null) {
            headerViews.clear();
            adapter.notifyDataSetChanged();
            viewPagerIndicator.setIndacatorCount(0);
        }
    }

    //设置viewpager item 点击事件监听
    public void setOnPageItemClickListener(OnPageItemClickListener onPageItemClickListener){
        this.onPageItemClickListener = onPageItemClickListener;
    }
    /**
     * the pageIndex is start from 0
     *
     * @param pageIndex
     */
    public void setCurrentPage(int pageIndex) {
        if (adapter == null) {
            throw new IllegalStateException("you should call setViews(List<View> views) method first");
        }
        // pageIndex is a real page index from 0 to n - 1, checked against the padded count minus
        // 2. It maps to padded item pageIndex + 1; for example, 2 with three pages scrolls to item
        // 3 with animation.
        if (pageIndex >= adapter.getCount() - 2 || pageIndex < 0) {
            throw new IllegalArgumentException("the argument pageIndex was out of bound");
        }
        viewPager.setCurrentItem(pageIndex+1);
        // The dot and title are set here directly, and onPageSelected sets them again when the
        // pager moves.
        viewPagerIndicator.setCurrentPageIndicator(pageIndex);
        tvTitle.setText(adapter.getPageTitle(pageIndex+1));
    }


    public void setAutoLooper(boolean isLooper) {
        autoLooper = isLooper;
    }

    /**
     * turn on AutoPlay policy for AutoSlippingViewPager
     * 打开AutoSlippingViewPager自动播放策略
     */
    public void setAutoSlipping(boolean isAllowed) {
        autoPlay = isAllowed;
        // Each call makes a fresh handler; the messages queued on an earlier one are removed.
        startAutoSlipping();
    }
    public void setLooperTime(int looperTime) {
        LOOPER_TIME = looperTime;
    }

    private void startAutoSlipping() {
        // Clearing the old handler's queue keeps two timer chains from advancing the pager at
        // once.
        if (autoPlayHandler != null) autoPlayHandler.removeCallbacksAndMessages(null);
        autoPlayHandler = new AutoPlayHandler();
        // The first step comes 2000 ms after this call; later steps wait LOOPER_TIME, which is
        // 4500 ms unless setLooperTime changed it.
        if (autoPlay) {
            message = new Message();
            autoPlayHandler.sendMessageDelayed(message, 2000);
        }
    }

    // Playback stops while the banner is off the window and starts again when it is back.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This restarts only when setAutoSlipping has already made a handler. Playback then
        // resumes after the 2000 ms first delay, and only if autoPlay is still true.
        if (autoPlayHandler != null) startAutoSlipping();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoPlayHandler != null) autoPlayHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Each entry of layoutAlign is added as a RelativeLayout rule verb. The new params replace the
     * old ones, so rules from an earlier call are dropped, and a null array leaves no alignment
     * rules. Paddings are in pixels.
     */
    public void setIndicatorLocation(int[] layoutAlign, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (layoutAlign != null) {
            for (int align : layoutAlign) {
                lp.addRule(align);
            }
        }
        viewPagerIndicator.setLayoutParams(lp);
        viewPagerIndicator.setPadding(left, top, right, bottom);
    }

    public void setIndicatorPadding(int padding) {
        // This reaches only the dots that exist now; setViews rebuilds the dots, so call it after
        // setViews.
        viewPagerIndicator.setIndicatorPaddings(padding);
    }

    public void setIndicatorDrawable(int indicatorNorRes, int indicatorSelRes) {
        // The new drawables appear on dots built or refreshed later, that is, after the next
        // setViews or page change.
        viewPagerIndicator.setIndicatorIcon(indicatorNorRes, indicatorSelRes);
    }

    public void setIndicatorDrawable(Drawable indicatorNor, Drawable indicatorSel) {
        viewPagerIndicator.setIndicatorIcon(indicatorNor, indicatorSel);
    }

    public void setIndicatorVisiability(int visibility) {
        viewPagerIndicator.setVisibility(visibility);
    }

    // AutoSlippingViewPager's adapter
    private class AdsPageAdapter extends PagerAdapter {
        /**
         * This is the padded list, the same object as headerViews; pager positions index it
         * directly.
         */
        List<AutoSlippingViewPagerImageView> views;

        public AdsPageAdapter(List<AutoSlippingViewPagerImageView> views) {
            if (views == null) {
                throw new IllegalArgumentException("the argument of views can not be null");
            }
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A new image view is made on every call. It is also the key object the pager later
            // passes to isViewFromObject and destroyItem.
            AdjustableImageView ivImage = new AdjustableImageView(container.getContext());
            ivImage.setAdjustViewBounds(true);
            ivImage.setScaleType(ImageView.ScaleType.FIT_XY);//必须要填充不然图片会显示不出来
            ((ViewPager) container).addView(ivImage, 0);
            // With a null or empty URL the view stays blank; a failed load shows the error
            // drawable.
            if (views.get(position).getImageUrl()!=null && !views.get(position).getImageUrl().isEmpty()){
                Picasso.with(context).load(views.get(position).getImageUrl()).error(R.drawable.bg_load_error).into(ivImage);
            }
            return ivImage;
        }

        @Override
        public int getItemPosition(Object object) {
            // After removeViews the pages shown so far are dropped.
            return views.isEmpty() ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return views.get(position).getTitle();
        }
    }

    // The handler responsible for auto play policy
    @SuppressLint("HandlerLeak")
    private class AutoPlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (autoPlay) {
                if (autoLooper) {
                    // Wraps from the last padded position back to 0. The idle listener then moves
                    // 0 on to the real last page. With no pages there is nothing to move.
                    if (adapter.getCount() > 0) {
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
                    }
                } else {
                    // Without looping, reaching the last real page jumps back to the first one
                    // and stops playback; the message below still fires once more, but the
                    // autoPlay check makes it do nothing.
                    if (viewPager.getCurrentItem() == adapter.getCount() - 2) {
                        viewPager.setCurrentItem(1);
                        autoPlay = false;
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
                // Each tick schedules the next, so the chain runs until autoPlay turns false or
                // the queue is cleared.
                message = autoPlayHandler.obtainMessage(0);
                sendMessageDelayed(message, LOOPER_TIME);
            }
        }
    }

}
