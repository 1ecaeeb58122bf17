/*
 * ImageView that also carries a title and an image URL for one slide. The setters only store the
 * strings, and nothing here loads the URL into the view or draws the title, so whoever fills the
 * slide must do both.
 */
package com.lorvitor.teacher.component;

import android.content.Context;
import android.widget.ImageView;

/**
 * 轮播图的一页：标题和图片地址
 */
public class AutoSlippingViewPagerImageView extends ImageView {

    private String title;
    private String imageUrl;

    public AutoSlippingViewPagerImageView(Context context) {
        super(context);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
