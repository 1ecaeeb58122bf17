/*
 * Vertical container that turns an article's content list into stacked ArticleContentItem views,
 * one per entry, in the order of the entries' natural sort.
 */
package com.lorvitor.teacher.activity.learn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorvitor.teacher.api.learn.GetArticleDetailApi;

import java.util.Collections;
import java.util.List;

/**
 * 文章内容
 */
public class ArticleContent extends LinearLayout
{
    /** 上下文 */
    private Context context;

    public ArticleContent(Context context)
    {
        super(context);
        iniComponent(context);
    }

    public ArticleContent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iniComponent(context);
    }

    public ArticleContent(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    /** 初始化组件 */
    private void iniComponent(Context context)
    {
        // The vertical orientation places each content item below the one before it.
        this.setOrientation(VERTICAL);
        this.context = context;
    }

    /** 设置数据源，排序后为每条内容添加一个内容 Item */
    public void setDataSource(List<GetArticleDetailApi.Content> contentList)
    {
        if (contentList != null)
        {
            // Sorts the caller's own list in place using Content's compareTo; a null list is
            // skipped and adds no views.
            Collections.sort(contentList);
            for (GetArticleDetailApi.Content content : contentList)
            {
                ArticleContentItem articleContentItem = new ArticleContentItem(context);
                articleContentItem.setDataSource(content);
                // Existing children are never removed here, so a second call adds a second full
                // set after the first.
                addView(articleContentItem);
            }
        }
    }
}
