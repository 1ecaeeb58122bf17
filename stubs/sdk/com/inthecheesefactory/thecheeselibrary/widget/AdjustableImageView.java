// Stand-in for the adjustable image view library: an ImageView whose height follows its width
// so the image keeps its aspect ratio, also when it is scaled up.
package com.inthecheesefactory.thecheeselibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdjustableImageView extends ImageView {

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? drawable.getIntrinsicWidth() + horizontalPadding
                : MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = Math.max(0, width - horizontalPadding);
        int height = (int) ((long) contentWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }
}
