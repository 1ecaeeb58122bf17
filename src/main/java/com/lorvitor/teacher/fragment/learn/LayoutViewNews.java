/*
 * Shows the news section of the home page: a title, a "more" link to the news page, and the
 * section's articles split between a list and a grid. The two adapters are created once over two
 * lists owned by this view. setDataSource appends articles into those lists and then notifies both
 * adapters. Articles of type 2 go to the list and type 3 go to the grid. Other types are dropped.
 * The lists are never cleared, so each call adds to what earlier calls added. The context must be
 * an Activity.
 */
package com.lorvitor.teacher.fragment.learn;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.GetHomePageApi;
import com.lorvitor.teacher.base.BaseCompatAdapter;
import com.lorvitor.teacher.component.ExpandableGridView;
import com.lorvitor.teacher.component.ExpandableListView;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class LayoutViewNews extends RelativeLayout
{
    private TextView tvContentTitle;
    private TextView tvContentMore;
    private ExpandableListView expandableListView;
    private ExpandableGridView expandableGridView;

    private ListViewAdapter listViewAdapter;
    private GridViewAdapter gridViewAdapter;

    private GetHomePageApi.Results resultObject;

    /**
     * These lists are shared by reference with the adapters. They must be changed in place,
     * because assigning a new list would leave the adapters showing the old one.
     */
    private List<GetHomePageApi.Results.Result> listViewData;
    private List<GetHomePageApi.Results.Result> gridViewData;

    private Context context;

    public LayoutViewNews(Context context)
    {
        super(context);
        iniComponent(context);
    }

    public LayoutViewNews(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iniComponent(context);
    }

    public LayoutViewNews(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    private void iniComponent(Context context)
    {
        this.context = context;
        View root = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_view_news, this, true);

        tvContentTitle = (TextView)root.findViewById(R.id.tvContentTitle);
        tvContentMore = (TextView)root.findViewById(R.id.tvContentMore);
        expandableListView = (ExpandableListView)root.findViewById(R.id.expandableListView);
        expandableGridView = (ExpandableGridView)root.findViewById(R.id.expandableGridView);

        listViewData = new ArrayList<>();
        gridViewData = new ArrayList<>();

        // Both adapters start over empty lists, so the section renders with no items until
        // setDataSource is called.
        listViewAdapter = new ListViewAdapter(context, listViewData);
        gridViewAdapter = new GridViewAdapter(context, gridViewData);

        expandableListView.setAdapter(listViewAdapter);
        expandableGridView.setAdapter(gridViewAdapter);
    }

    public void setDataSource(GetHomePageApi.Results result)
    {
        if(result != null)
        {
            resultObject = result;
            tvContentTitle.setText(result.displayTitle);
            // Each call installs a new listener that replaces the previous one. The news page is
            // opened with only the context.
            tvContentMore.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UIUtils.startNewsPageActivity(context);
                }
            });

            // result.articles must be non-null here, since size is called on it directly.
            for(int i=0; i<result.articles.size(); i++)
            {
                GetHomePageApi.Results.Result tmpResult = result.articles.get(i);
                // Null entries are skipped, so neither adapter receives a null item from this
                // method.
                if(tmpResult != null)
                {
                    if(tmpResult.articleType == 2) // 传统样式
                    {
                        listViewData.add(tmpResult);
                    }
                    else if(tmpResult.articleType == 3) // 方格样式
                    {
                        gridViewData.add(tmpResult);
                    }
                }
            }

            // The adapters are notified once, after all items are added, instead of once per item.
            listViewAdapter.notifyDataSetChanged();
            gridViewAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Binds type-3 articles as grid cells showing the title and the origin text. Tapping a cell
     * opens the article's detail screen under the section title.
     */
    public class GridViewAdapter extends BaseAdapter
    {

        private Context context;
        List<GetHomePageApi.Results.Result> results;
        LayoutInflater inflater;

        public GridViewAdapter(Context context, List<GetHomePageApi.Results.Result> results)
        {
            this.context = context;
            this.results = results;

            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View root = convertView;

            if (root == null)
            {
                root = inflater.inflate(R.layout.layout_grid_view_item_news, null);
            }

            LinearLayout llNews = (LinearLayout)root.findViewById(R.id.llNews);
            TextView tvTitle = (TextView)root.findViewById(R.id.tvTitle);
            TextView tvSource = (TextView)root.findViewById(R.id.tvSource);

            final GetHomePageApi.Results.Result result = results.get(position);
            tvTitle.setText(result.title);
            tvSource.setText(result.articleOrigin);

            llNews.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // resultObject is read at click time. It is non-null here because items only
                    // enter gridViewData through setDataSource, which sets the field first.
                    UIUtils.startArticleDetailActivity(context, result.articleId, resultObject.displayTitle);
                }
            });

            return root;
        }

        @Override
        public int getCount()
        {
            return results.size();
        }

        @Override
        public Object getItem(int position)
        {
            return results.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

    }


    /**
     * Binds type-3 articles? No: binds type-2 articles as list rows with picture, title, outline
     * and view count. The same list is handed to the base class and kept here for binding.
     */
    public class ListViewAdapter extends BaseCompatAdapter
    {
        private Context context;
        List<GetHomePageApi.Results.Result> articles;
        LayoutInflater inflater;

        private int content;

        public ListViewAdapter(Context context, List<GetHomePageApi.Results.Result> articles)
        {
            super(context, articles);
            this.context = context;
            this.articles = articles;

            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View root = convertView;

            if (root == null)
            {
                root = inflater.inflate(R.layout.list_item_news_page, null);
            }

            TextView tvTitle = (TextView)root.findViewById(R.id.tvTitle);
            ImageView ivPicture = (ImageView)root.findViewById(R.id.ivPicture);
            TextView tvContent = (TextView)root.findViewById(R.id.tvContent);
            TextView tvReadPersonCount = (TextView)root.findViewById(R.id.tvReadPersonCount);
            LinearLayout llItem = (LinearLayout)root.findViewById(R.id.llItem);

            // The listener looks up articles.get(position) when tapped, not when bound. It
            // therefore opens whatever article sits at that index at that moment.
            llItem.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A fixed title string is passed here, rather than the section's displayTitle
                    // that the grid cells use.
                    UIUtils.startArticleDetailActivity(context, articles.get(position).articleId, "资讯");
                }
            });

            GetHomePageApi.Results.Result result = articles.get(position);
            if(result != null)
            {
                tvTitle.setText(result.title);
                tvContent.setText(result.outline);
                // scanNum is concatenated with a fixed suffix, so a count of 12 displays as
                // "12浏览".
                tvReadPersonCount.setText(result.scanNum + "浏览");
                String imageUrl = result.articleImgUrl;
                if(imageUrl != null && !imageUrl.isEmpty())
                {
                    Picasso.with(context)
                            .load(imageUrl)
                            .error(R.drawable.bg_load_error)
                            .into(ivPicture);
                }
                else
                {
                    // Cancels any pending load left on the recycled ImageView before showing the
                    // placeholder, so a late image cannot replace it.
                    Picasso.with(context).cancelRequest(ivPicture);
                    ivPicture.setImageResource(R.mipmap.ic_picture);
                }
            }

            return root;
        }
    }
}
