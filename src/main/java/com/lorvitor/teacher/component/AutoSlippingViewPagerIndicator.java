package com.lorvitor.teacher.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvitor.teacher.R;

/**
 * AutoSlippingViewPager的指示点
 *
 * @description: AutoSlippingViewPager的指示点
 */
public class AutoSlippingViewPagerIndicator extends LinearLayout {
    private Context mContext;
    /**
     * -1 marks "count never set"; setCurrentPageIndicator rejects calls until it is set.
     */
    private int indicatorsCount = -1;
    private Drawable indicatorNor;
    private Drawable indicatorSel;


    public AutoSlippingViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoSlippingViewPagerIndicator(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(HORIZONTAL);
        indicatorNor = context.getResources().getDrawable(R.drawable.ic_dot_gray);
        indicatorSel = context.getResources().getDrawable(R.drawable.ic_dot_blue);
    }

    /**
     * set the indicator count
     *
     * @param indicatorsCount the number of the indicator
     */
    public void setIndacatorCount(int indicatorsCount) {
        if (indicatorsCount < 0) {
            throw new IllegalArgumentException("the argument count can not less than 0");
        }
        this.indicatorsCount = indicatorsCount;
        iniIndicators(indicatorsCount);
    }

    public int getIndicatorCount() {
        return indicatorsCount;
    }

    // initialize the indicators according to the indicatorsCount
    private void iniIndicators(int indicatorsCount) {
        if (getChildCount() > 0) {
            // Rebuilds from scratch, so the selected state is lost until setCurrentPageIndicator
            // is called again.
            removeAllViews();
        }
        for (int i = 0; i < indicatorsCount; i++) {
            ImageView ivIndicator = new ImageView(mContext);
            ivIndicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
            ivIndicator.setImageDrawable(indicatorNor);
            addView(ivIndicator);
        }
    }

    /**
     * set the current indicator
     *
     * @param index the index of you want to set. the index value must not be less than 0 and must be less
     *              than allCount value
     */
    public void setCurrentPageIndicator(int index) {
        if (indicatorsCount == -1) {
            throw new IllegalStateException("you must call setIndacatorCount() method first");
        }
        // Valid range is 0 to count-1; with zero dots, every index throws.
        if (index < 0 || index > indicatorsCount - 1) {
            throw new IllegalArgumentException(
                    "the argument index was out of bound,the index value must more than 0 and less than allCount value");
        }
        refreshIndicator(index);
    }

    // refresh the indicator
    private void refreshIndicator(int index) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView ivAd = (ImageView) getChildAt(i);
            if (i == index) {
                // The same two Drawable instances are set on every dot.
                ivAd.setImageDrawable(indicatorSel);
            } else {
                ivAd.setImageDrawable(indicatorNor);
            }
        }
    }

    /**
     * use the custom icon to indicate the item
     *
     * @param indicatorNorRes the drawable id of normal
     * @param indicatorSelRes the drawable id of selected
     */
    public void setIndicatorIcon(int indicatorNorRes, int indicatorSelRes) {
        // Only affects later refreshes; dots already shown keep their images.
        indicatorNor = mContext.getResources().getDrawable(indicatorNorRes);
        indicatorSel = mContext.getResources().getDrawable(indicatorSelRes);
    }

    /**
     * use the custom drawable to indicate the item
     * @param indicatorNor normal drawable
     * @param indicatorSel selected drawable
     */
    protected void setIndicatorIcon(Drawable indicatorNor, Drawable indicatorSel) {
        this.indicatorNor = indicatorNor;
        this.indicatorSel = indicatorSel;
    }

    /**
     * Applies only to dots that already exist; a later setIndacatorCount builds new dots without
     * this padding.
     */
    public void setIndicatorPaddings(int padding) {
        int indicatorCount = getChildCount();
        for (int i = 0; i < indicatorCount; i++) {
            View view = getChildAt(i);
            view.setPadding(padding, 0, padding, 0);
        }
    }
}
