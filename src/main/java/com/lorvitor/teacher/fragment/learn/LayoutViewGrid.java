/*
 * Shows one home-page section as a title, a "more" link and a grid of article cells. The
 * constructors inflate the section layout into this view and wire the "more" link. setDataSource
 * stores the section and builds a fresh CustomGridAdapter over its articles. A cell tap opens that
 * article's detail screen under the section title. The "more" tap opens the section's article
 * list. The context passed in must be an Activity, because inflation casts it to one.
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
import com.lorvitor.teacher.component.ExpandableGridView;
import com.lorvitor.teacher.utils.UIUtils;

import java.util.List;

public class LayoutViewGrid extends RelativeLayout implements View.OnClickListener
{
    private TextView tvContentTitle;
    private TextView tvContentMore;
    private ExpandableGridView expandableGridView;

    /**
     * Stays null until setDataSource receives non-null data. onClick ignores taps until then, and
     * the cell click handlers read displayTitle from it.
     */
    private GetHomePageApi.Results resultObject;

    private Context context;

    public LayoutViewGrid(Context context)
    {
        super(context);
        iniComponent(context);
    }

    public LayoutViewGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iniComponent(context);
    }

    public LayoutViewGrid(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    private void iniComponent(Context context)
    {
        this.context = context;
        // Casting to Activity throws ClassCastException for any other Context. With attachToRoot
        // set to true the inflated children are added to this view, so the lookups below search
        // those children.
        View root = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_view_grid, this, true);

        tvContentTitle = (TextView)root.findViewById(R.id.tvContentTitle);
        tvContentMore = (TextView)root.findViewById(R.id.tvContentMore);
        expandableGridView = (ExpandableGridView)root.findViewById(R.id.expandableGridView);

        tvContentMore.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        // Before any data arrives there is no content id to open, so the tap is dropped.
        if(resultObject == null)
            return;

        switch (v.getId())
        {
            case R.id.tvContentMore:
                int content = resultObject.content;
                // A content value of -1 means there is no article list to open, so the tap does
                // nothing.
                if(content != -1)
                    UIUtils.startArticleListActivity(context, content, resultObject.displayTitle);
                break;

            default:
                break;

        }
    }

    public void setDataSource(GetHomePageApi.Results result)
    {
        if(result != null)
        {
            resultObject = result;
            tvContentTitle.setText(result.displayTitle);
            // A new adapter is built on every call and replaces the old one. result.articles must
            // be non-null, because getCount calls size on it.
            expandableGridView.setAdapter(new CustomGridAdapter(context, result.articles));
        }
    }



    /**
     * Binds one article per grid cell. Its click handlers read the enclosing view's resultObject,
     * so it is only built after that field has been set.
     */
    public class CustomGridAdapter extends BaseAdapter
    {

        private Context context;
        List<GetHomePageApi.Results.Result> results;
        LayoutInflater inflater;

        public CustomGridAdapter(Context context, List<GetHomePageApi.Results.Result> results)
        {
            this.context = context;
            this.results = results;

            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View root = convertView;

            // A recycled cell is reused, and every field below is rebound, so old content does not
            // leak into the new position.
            if (root == null)
            {
                root = inflater.inflate(R.layout.layout_grid_view_item, null);
            }

            LinearLayout llContainer = (LinearLayout)root.findViewById(R.id.llContainer);
            TextView tvTitle = (TextView)root.findViewById(R.id.tvTitle);
            ImageView ivPicture = (ImageView)root.findViewById(R.id.ivPicture);

            final GetHomePageApi.Results.Result result = results.get(position);
            tvTitle.setText(result.title);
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
                // A recycled ImageView may still have a pending Picasso load for its previous URL.
                // Cancelling it stops that image from later overwriting the placeholder.
                Picasso.with(context).cancelRequest(ivPicture);
                ivPicture.setImageResource(R.mipmap.ic_picture);
            }

            // A new listener is attached on each bind so that it captures the article now shown in
            // this cell, not the one shown before recycling.
            llContainer.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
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
            // The position doubles as the id, so ids are only stable while the list is unchanged.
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
}
