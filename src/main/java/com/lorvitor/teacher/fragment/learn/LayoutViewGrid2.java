/*
 * Shows one book as a titled block with its concepts in a three-column grid. Divider lines are
 * drawn only between cells, never on the outer edges. The host calls setIndex to tag which block
 * this is, and setOnGridItemClick to receive taps. Taps on a concept title report that tag
 * together with the concept's position. The context must be an Activity, because inflation casts
 * it.
 */
package com.lorvitor.teacher.fragment.learn;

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

public class LayoutViewGrid2 extends RelativeLayout
{
    private LinearLayout llParent;
    private TextView tvTitle;
    private ExpandableGridView expandableGridView;

    private Context context;

    /**
     * Stays -1 until setIndex is called, and is passed unchanged as parentIndex to the click
     * callback.
     */
    private int index = -1;

    private OnGridItemClick onGridItemClick;

    public LayoutViewGrid2(Context context)
    {
        super(context);
        iniComponent(context);
    }

    public LayoutViewGrid2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iniComponent(context);
    }

    public LayoutViewGrid2(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    private void iniComponent(Context context)
    {
        this.context = context;
        View root = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_view_category, this, true);
        llParent = (LinearLayout)root.findViewById(R.id.llParent);
        tvTitle = (TextView)root.findViewById(R.id.tvTitle);
        expandableGridView = (ExpandableGridView)root.findViewById(R.id.expandableGridView);
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setTitleDrawable(int drawable)
    {
        // The drawable resource id is placed to the left of the title at its intrinsic size. The
        // other three sides are cleared.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, drawable), null, null, null);
    }

    public void setDataSource(GetBookConceptApi.Results obj)
    {
        if(obj != null)
        {
            tvTitle.setText(obj.bookTitle);
            List<GetBookConceptApi.Results.Result> items = obj.concepts;
            // If concepts is null, no adapter is set, so the grid keeps whatever adapter it had
            // before, or none.
            if(items != null)
            {
                expandableGridView.setAdapter(new CustomGridAdapter(context, items));
            }
        }
    }

    public void setOnGridItemClick(OnGridItemClick onGridItemClick)
    {
        this.onGridItemClick = onGridItemClick;
    }

    public class CustomGridAdapter extends BaseAdapter
    {

        private Context context;
        List<GetBookConceptApi.Results.Result> concepts;
        LayoutInflater inflater;

        public CustomGridAdapter(Context context, List<GetBookConceptApi.Results.Result> concepts)
        {
            this.context = context;
            this.concepts = concepts;

            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View root = convertView;

            if (root == null)
            {
                root = inflater.inflate(R.layout.layout_view_category_grid_cell, null);
            }

            TextView tvTitle = (TextView)root.findViewById(R.id.tvTitle);
            View lineLeft = root.findViewById(R.id.lineLeft);
            View lineRight = root.findViewById(R.id.lineRight);
            View lineBottom = root.findViewById(R.id.lineBottom);
            tvTitle.setText(concepts.get(position).conceptTitle);
            // All three lines are reset to visible first. A recycled cell still carries the
            // visibility its previous position left behind.
            lineLeft.setVisibility(VISIBLE);
            lineRight.setVisibility(VISIBLE);
            lineBottom.setVisibility(VISIBLE);

            // The arithmetic assumes three cells per row. Column 0 keeps its right line and column
            // 2 keeps its left line, so exactly one line sits between neighbours. The middle
            // column draws none.
            if(position%3 == 0)// 0, 3, 6, 9.... 第一列
            {
                lineLeft.setVisibility(INVISIBLE);
            }
            else if(position%3 == 1) // 1, 4, 7, 10... 中间列
            {
                lineLeft.setVisibility(INVISIBLE);
                lineRight.setVisibility(INVISIBLE);
            }
            else if(position%3 == 2) // 2, 5, 8, 11... 最后一列
            {
                lineRight.setVisibility(INVISIBLE);
            }

            // Hides the bottom line on the last row only. For example, 7 concepts give 7 % 3 = 1,
            // so only position 6 loses it. 6 concepts give 0, so positions 3, 4 and 5 lose it.
            switch (getCount()%3)
            {
                case 0: // 最后一行有三个
                    if(position >= getCount() - 3)
                    {
                        lineBottom.setVisibility(INVISIBLE);
                    }
                    break;

                case 1: // 最后一行有一个
                    if(position >= getCount() - 1)
                    {
                        lineBottom.setVisibility(INVISIBLE);
                    }

                    break;

                case 2: // 最后的一行有两个
                    if(position >= getCount() - 2)
                    {
                        lineBottom.setVisibility(INVISIBLE);
                    }

                    break;

                default:
                    break;
            }

            // Only the title text is clickable, not the whole cell. The final position is captured
            // per bind, so a recycled cell reports its current position.
            tvTitle.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a registered callback the tap is ignored.
                    if(onGridItemClick != null)
                        onGridItemClick.onClicked(index, position);
                }
            });

            return root;
        }

        @Override
        public int getCount()
        {
            return concepts.size();
        }

        @Override
        public Object getItem(int position)
        {
            return concepts.get(position);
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
     * parentIndex is the value given to setIndex. childIndex is the concept's position in the list
     * passed to setDataSource.
     */
    public interface OnGridItemClick
    {
        void onClicked(int parentIndex, int childIndex);
    }
}
