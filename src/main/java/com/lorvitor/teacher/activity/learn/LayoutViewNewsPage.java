/*
 * Shows one news section: a header title, a "more" link, and an ExpandableListView whose inner
 * adapter makes one row per article with its title, subtitle, view count and thumbnail.
 * setDataSource stores the section object and its content value. The more link and the row taps
 * read these stored values later. Taps on the more link therefore do nothing until a section with
 * an article list has been set. Row taps open the article detail screen and the more link opens
 * the article list screen, both through UIUtils.
 */
package com.lorvitor.teacher.activity.learn;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.GetNewsPageApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;
import com.lorvitor.teacher.component.ExpandableListView;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.List;

public class LayoutViewNewsPage extends RelativeLayout {
    private Context context;
    private LinearLayout llParent;
    private TextView tvContentTitle;
    private TextView tvContentMore;

    private ExpandableListView expandableListView;
    private int index = -1;
    /**
     * Stays -1 until setDataSource gets a section with a non-null article list; while it is -1 the
     * more link does nothing.
     */
    private int content = -1;
    /**
     * Last section passed to setDataSource; the more link reads its title and row taps read its
     * article ids.
     */
    private GetNewsPageApi.Results result;

    public LayoutViewNewsPage(Context context) {
        super(context);
        iniComponent(context);
    }

    public LayoutViewNewsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public LayoutViewNewsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    /**
     * The context parameter is final so the more-link listener can use it. The cast requires an
     * Activity context.
     */
    private void iniComponent(final Context context) {
        this.context = context;
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_view_news_page, this, true);
        llParent = (LinearLayout) view.findViewById(R.id.llParent);
        tvContentTitle = (TextView) view.findViewById(R.id.tvContentTitle);
        tvContentMore = (TextView) view.findViewById(R.id.tvContentMore);
        tvContentMore.setVisibility(VISIBLE);
        // Opens the article list for this section's content value, titled with its display title.
        // result is non-null whenever content is not -1, because both are assigned inside the same
        // non-null branch of setDataSource.
        tvContentMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content != -1) {
                    UIUtils.startArticleListActivity(context, content, result.displayTitle);
                }
            }
        });
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The stored section and the title change for any non-null results. The content value and the
     * adapter change only when the article list is non-null.
     */
    public void setDataSource(GetNewsPageApi.Results results) {
        List<GetNewsPageApi.Results.Result> listData;
        if (results != null) {
            this.result = results;
            tvContentTitle.setText(results.displayTitle);
            listData = results.articles;
            if (listData != null) {
                content = results.content;
                expandableListView.setAdapter(new CustomListAdapter(context, listData));
            }
        }
    }

    public class CustomListAdapter extends BaseCompatAdapter {
        private Context context;
        List<GetNewsPageApi.Results.Result> articles;
        LayoutInflater inflater;
        private int content;

        public CustomListAdapter(Context context, List<GetNewsPageApi.Results.Result> articles) {
            super(context, articles);
            this.context = context;
            this.articles = articles;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Recycled rows keep their old children, so all texts, the picture and the listener are
         * set again on every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) convertView = inflater.inflate(R.layout.list_item_news_page, null);
            final TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            ImageView ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            TextView tvReadPersonCount = (TextView) convertView.findViewById(R.id.tvReadPersonCount);
            LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
            // The tap looks up the id through the outer result rather than this adapter's list.
            // setDataSource stores results just before it hands the adapter results.articles, so
            // the same position picks the same article.
            llItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.startArticleDetailActivity(context, result.articles.get(position).articleId, "资讯");
                }
            });

            GetNewsPageApi.Results.Result article = articles.get(position);
            if (article != null) {
                tvTitle.setText(article.title);
                tvContent.setText(article.subtitle);
                // The count is joined to a fixed label, so scanNum 7 shows as "7浏览".
                tvReadPersonCount.setText(article.scanNum + "浏览");
                String imageUrl = article.miniImgUrl;
                // An empty or null URL skips loading and puts back the row's placeholder picture.
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    Picasso.with(context).load(imageUrl).error(R.drawable.bg_load_error).into(ivPicture);
                } else {
                    Picasso.with(context).cancelRequest(ivPicture);
                    ivPicture.setImageResource(R.mipmap.ic_picture);
                }
            }
            return convertView;
        }
    }
}
