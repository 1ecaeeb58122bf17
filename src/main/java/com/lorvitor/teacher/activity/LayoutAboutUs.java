/*
 * RelativeLayout that fills itself with the about-us layout; all three constructors run the same
 * setup, so it can be built from code or from XML.
 */
package com.lorvitor.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorvitor.teacher.R;

public class LayoutAboutUs extends RelativeLayout {
    private Context context;
    public LayoutAboutUs(Context context) {
        super(context);
        iniComponent(context);
    }

    public LayoutAboutUs(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public LayoutAboutUs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniComponent(context);
    }

    /**
     * Casts the context to Activity to use its inflater, so an Activity context is required;
     * attachToRoot adds the inflated views as children.
     */
    private void iniComponent(Context context) {
        this.context = context;
        ((Activity)context).getLayoutInflater().inflate(R.layout.activity_about_us, this, true);
    }
}
