/*
 * ListView that measures itself as tall as all its rows, so it can be placed inside a scrolling
 * parent and show every row without inner scrolling.
 */
package com.lorvitor.teacher.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在滚动页面中显示全部行的ListView
 */
public class ExpandableListView extends ListView {

    public ExpandableListView(Context context) {
        super(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode lives in the two high bits of a MeasureSpec, so shifting Integer.MAX_VALUE
        // right by two gives the largest allowed size. AT_MOST with that size lets the list take
        // its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
