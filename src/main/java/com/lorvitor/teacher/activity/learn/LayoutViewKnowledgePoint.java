/*
 * Shows one titled group of articles. setDataSource puts the group title in the header and hands
 * the article list to an inner adapter on the ExpandableListView. The adapter builds one row per
 * article with its title, subtitle, view count and thumbnail. Tapping a row opens that article's
 * detail screen through UIUtils. The secondary header text is hidden when the view is built.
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
import com.lorvitor.teacher.api.learn.GetKnowledgePointApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;
import com.lorvitor.teacher.component.ExpandableListView;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.List;

public class LayoutViewKnowledgePoint extends RelativeLayout {
    private Context context;

    private LinearLayout llParent;
    private TextView tvContentTitle;
    private TextView tvContentMore;
    private ExpandableListView expandableListView;
    private OnGridItemClick onGridItemClick;

    private int index = -1;

    public LayoutViewKnowledgePoint(Context context) {
        super(context);
        iniComponent(context);
    }

    public LayoutViewKnowledgePoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public LayoutViewKnowledgePoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    /**
     * Inflates the layout with this view as root and attaches it, so its children become children
     * of this RelativeLayout. The cast to Activity means this view must be built with an Activity
     * context; any other Context throws ClassCastException here.
     */
    private void iniComponent(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_view_knowledge_point, this, true);
        llParent = (LinearLayout) view.findViewById(R.id.llParent);
        tvContentTitle = (TextView) view.findViewById(R.id.tvContentTitle);
        tvContentMore = (TextView) view.findViewById(R.id.tvContentMore);
        tvContentMore.setVisibility(GONE);

        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * A null results leaves the view as it was. A null article list still sets the title but keeps
     * any earlier adapter. Each call that has a list builds a fresh adapter, so the rows show the
     * new list.
     */
    public void setDataSource(GetKnowledgePointApi.Results results) {
        List<GetKnowledgePointApi.Results.Result> listData;
        if (results != null) {
            tvContentTitle.setText(results.knowledgePointTitle);
            listData = results.articles;
            if (listData != null) {
                expandableListView.setAdapter(new CustomListAdapter(context, listData));
            }
        }
    }

    /**
     * Adapter over one article list; super receives the same list, and getView indexes this field
     * with the position it is given.
     */
    public class CustomListAdapter extends BaseCompatAdapter {
        private Context context;
        List<GetKnowledgePointApi.Results.Result> articles;
        LayoutInflater inflater;

        public CustomListAdapter(Context context, List<GetKnowledgePointApi.Results.Result> articles) {
            super(context, articles);
            this.context = context;
            this.articles = articles;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Rows are recycled: a non-null convertView keeps its children, so every text, the picture
         * and the click listener are set again on each call. Without that, a reused row would keep
         * the content and tap target of an earlier article.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) convertView = inflater.inflate(R.layout.list_item_knowledge_point, null);
            final TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            ImageView ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            TextView tvReadPersonCount = (TextView) convertView.findViewById(R.id.tvReadPersonCount);
            LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
            // A new listener on each call binds the tap to this call's position, so a row reused
            // for position 3 opens articles.get(3). An empty string is passed as the third
            // argument.
            llItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.startArticleDetailActivity(context, articles.get(position).articleId, "");
                }
            });
            GetKnowledgePointApi.Results.Result article = articles.get(position);
            tvTitle.setText(article.title);
            tvContent.setText(article.subtitle);
            // The count is joined to a fixed label by string concatenation, so scanNum 12 shows as
            // "12浏览".
            tvReadPersonCount.setText(article.scanNum + "浏览");
            // With no image URL a recycled row drops the previous article's picture and pending load.
            if (article.miniImgUrl != null && !article.miniImgUrl.isEmpty()) {
                // Picasso loads asynchronously into ivPicture and shows bg_load_error if the load
                // fails.
                Picasso.with(context)
                        .load(article.miniImgUrl)
                        .error(R.drawable.bg_load_error)
                        .into(ivPicture);
            } else {
                Picasso.with(context).cancelRequest(ivPicture);
                ivPicture.setImageResource(R.mipmap.ic_picture);
            }

            return convertView;
        }
    }


    public void setOnGridItemClick(OnGridItemClick onGridItemClick) {
        this.onGridItemClick = onGridItemClick;
    }

    public interface OnGridItemClick {
        public void onClicked(int index, int position);
    }
}
