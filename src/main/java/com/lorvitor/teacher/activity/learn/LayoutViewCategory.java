/*
 * Custom view showing one book's title above a three-column grid of its concepts, with divider
 * lines between cells. A tap on a concept is reported to a listener as the view's index and the
 * concept's position. It inflates its layout with the Activity's inflater, so the context must be
 * an Activity. setDataSource builds a new grid adapter each time. The listener is read at click
 * time, so it can be set before or after the data.
 */
package com.lorvitor.teacher.activity.learn;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.GetBookConceptApi;
import com.lorvitor.teacher.component.ExpandableGridView;

import java.util.List;

/**
 * 分类视图：书名标题加三列概念网格
 */
public class LayoutViewCategory extends RelativeLayout {

    private Context context;

    private TextView tvTitle;
    private ExpandableGridView expandableGridView;
    private LinearLayout llParent;

    /**
     * -1 until setIndex is called; it is handed back unchanged in click callbacks so the caller
     * can tell views apart.
     */
    private int index = -1;

    private OnGridItemClick onGridItemClick;

    public LayoutViewCategory(Context context) {
        super(context);
        iniComponent(context);
    }

    public LayoutViewCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public LayoutViewCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniComponent(context);
    }

    private void iniComponent(Context context) {
        this.context = context;
        // Casting to Activity means any other context type fails here. The inflated layout is
        // attached directly to this view.
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_view_category, this, true);
        llParent = (LinearLayout) view.findViewById(R.id.llParent);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        expandableGridView = (ExpandableGridView) view.findViewById(R.id.expandableGridView);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitleDrawable(int drawableId) {
        // The drawable goes on the title's left side at its intrinsic size.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, drawableId), null, null, null);
    }

    public void setDataSource(GetBookConceptApi.Results results) {
        // Null results leave the previous content. Null concepts update the title but keep the old
        // adapter.
        if (results == null) {
            return;
        }

        tvTitle.setText(results.bookTitle);
        List<GetBookConceptApi.Results.Result> concepts = results.concepts;
        if (concepts != null) {
            expandableGridView.setAdapter(new CustomGridAdapter(context, concepts));
        }

    }


    public class CustomGridAdapter extends BaseAdapter {

        private Context context;
        LayoutInflater inflater;
        List<GetBookConceptApi.Results.Result> concepts;

        public CustomGridAdapter(Context context, List<GetBookConceptApi.Results.Result> concepts) {
            this.context = context;
            this.concepts = concepts;

            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_view_category_grid_cell, null);
            }

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

            View lineLeft = convertView.findViewById(R.id.lineLeft);
            View lineRight = convertView.findViewById(R.id.lineRight);
            View lineBottom = convertView.findViewById(R.id.lineBottom);

            tvTitle.setText(concepts.get(position).conceptTitle);
            // A recycled cell shows all its lines again before this position hides some.
            lineLeft.setVisibility(View.VISIBLE);
            lineRight.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);

            // The column is position % 3. For example, position 4 is in the middle column, and
            // position 5 is in the third.
            if (position%3 == 0) {
                // 第一列，隐藏左竖线
                lineLeft.setVisibility(View.INVISIBLE);
            } else if (position % 3 == 1) {
                // 中间列，隐藏左右竖线
                lineLeft.setVisibility(View.INVISIBLE);
                lineRight.setVisibility(View.INVISIBLE);
            } else if (position % 3 == 2) {
                // 第三列，隐藏右竖线
                lineRight.setVisibility(View.INVISIBLE);
            }

            // 判断是否是最后一行
            switch (getCount() % 3) {
                case 0:
                    if (position >= getCount()-3) {
                        lineBottom.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    if (position >= getCount()-1) {
                        lineBottom.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (position >= getCount()-2) {
                        lineBottom.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

            // The click goes on the title view and looks up onGridItemClick only when tapped, so a
            // listener set later still works.
            tvTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGridItemClick != null) {
                        onGridItemClick.onClicked(index, position);
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {

            return concepts.size();
        }

        @Override
        public Object getItem(int position) {
            return concepts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so ids are not stable across data changes.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {

            return true;
        }

        @Override
        public boolean isEnabled(int position) {

            return true;
        }
    }

    public interface OnGridItemClick {
        void onClicked(int index, int position);
    }

    public void setOnGridItemClick(OnGridItemClick onGridItemClick) {
        this.onGridItemClick = onGridItemClick;
    }
}
