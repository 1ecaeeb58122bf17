/*
 * Renders one article content entry as text, a picture, a video cover or a long-picture preview,
 * chosen by its displayType (1 to 4). setDataSource fills the inflated layout and starts any image
 * load. For video and long pictures the bitmap arrives through TargetImpl, which sizes the picture
 * container from the bitmap's aspect ratio before showing it. Tapping the picture area opens the
 * video player or the long-picture viewer for types 3 and 4, using the entry stored by
 * setDataSource.
 */
package com.lorvitor.teacher.activity.learn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.GetArticleDetailApi;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.utils.ScreenUtil;
import com.lorvitor.teacher.utils.UIUtils;

/**
 * 内容项
 */
public class ArticleContentItem extends LinearLayout
{
    /** 数据源 */
    private GetArticleDetailApi.Content content ;
    /** 上下文 */
    private Context context ;
    /** Layouts */
    private LinearLayout llPictureOrVideo;
    private RelativeLayout rlPictureContainer ;
    private ImageView ivVideoCover;
    private TextView tvLongPictureIndicator;
    private AdjustableImageView ivImage;
    private TextView tvPictureExplain;
    private TextView tvContent;
    /** Held here, since Picasso keeps a Target only weakly. */
    private TargetImpl target ;

    public ArticleContentItem(Context context)
    {
        super(context);
        iniComponent(context);
    }

    public ArticleContentItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iniComponent(context);
    }

    public ArticleContentItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    /** 初始化组件 */
    private void iniComponent(Context context)
    {
        this.context = context ;
        // The context is cast to Activity to reach its inflater, so building this view with any
        // other kind of Context throws ClassCastException.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        // Inflating with a null root drops the root element's layout_ attributes; addView below
        // then gives it this LinearLayout's default params.
        View layoutView = layoutInflater.inflate(R.layout.layout_content_item, null, false);
        tvContent = (TextView) layoutView.findViewById(R.id.tvContent);
        llPictureOrVideo = (LinearLayout) layoutView.findViewById(R.id.llPictureOrVideo);
        rlPictureContainer = (RelativeLayout) layoutView.findViewById(R.id.rlPictureContainer);
        ivImage = (AdjustableImageView) layoutView.findViewById(R.id.ivImage);
        ivVideoCover = (ImageView) layoutView.findViewById(R.id.ivVideoCover);
        tvLongPictureIndicator = (TextView) layoutView.findViewById(R.id.tvLongPictureIndicator);
        tvPictureExplain = (TextView) layoutView.findViewById(R.id.tvPictureExplain);

        llPictureOrVideo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // content stays null until setDataSource runs, and types 1 and 2 match no case, so
                // taps on those entries do nothing.
                if (NetworkManager.isConnected())
                {
                    if (content != null)
                    {
                        switch (content.displayType)
                        {
                            case 3:
                            {
                                UIUtils.startVideoPlayerActivity(context, content.realUrl);
                                break;
                            }
                            case 4:
                            {
                                UIUtils.startDisplayLongPictureActivity(context, content.realUrl);
                                break;
                            }
                        }
                    }
                }
                else
                {
                    NetworkManager.showNetWorkFailToast();
                }
            }
        });
        addView(layoutView);
    }

    /**
     * 设置数据源
     */
    public void setDataSource(GetArticleDetailApi.Content content)
    {
        // 1.文本，2.图片，3.视频，4.长图
        if (content != null)
        {
            // The entry is stored only when it is non-null, so a null call leaves the previous
            // entry and its views in place.
            this.content = content ;
            tvContent.setText(content.content);
            tvPictureExplain.setText(content.imgTitle);
            switch (content.displayType)
            {
                // 文本
                case 1:
                {
                    // Text entries hide the whole picture or video block and keep the text
                    // visible.
                    llPictureOrVideo.setVisibility(GONE);
                    break;
                }
                // 图片
                case 2:
                {
                    // Picture entries hide the text and show only the image, which loads straight
                    // into ivImage with the error drawable as fallback; the container keeps its
                    // inflated size.
                    tvContent.setVisibility(GONE);
                    if (content.imgUrl != null &&!content.imgUrl.isEmpty())
                        Picasso.with(context).load(content.imgUrl).error(R.drawable.bg_load_error).into(ivImage);
                    break;
                }
                // 视频
                case 3:
                {
                    // Video entries keep both the text and the picture block and add the cover;
                    // the image goes through TargetImpl so the container is resized.
                    ivVideoCover.setVisibility(VISIBLE);
                    if (content.imgUrl != null &&!content.imgUrl.isEmpty())
                        Picasso.with(context).load(content.imgUrl).into(target = new TargetImpl());
                    break;
                }
                // 长图
                case 4:
                {
                    // Long pictures show an indicator, and their image is sized through TargetImpl
                    // the same way as a video cover.
                    tvLongPictureIndicator.setVisibility(VISIBLE);
                    if (content.imgUrl != null &&!content.imgUrl.isEmpty())
                        Picasso.with(context).load(content.imgUrl).into(target = new TargetImpl());
                    break;
                }
            }
        }
    }

    /**
     * Target 的实现
     */
    private class TargetImpl implements Target
    {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1)
        {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // 计取图片展示的新宽度
            int newWidth = ScreenUtil.getWidth()-ScreenUtil.getWidth()*120/375;
            int newHeight ;
            // 计算图片展示的新高度
            if (bitmapHeight >= bitmapWidth)
            {
                newHeight = (int) (((float) bitmap.getHeight() / bitmap.getWidth()) * newWidth) ;
            }
            else
            {
                newHeight = (int)(newWidth/(((float)bitmap.getWidth())/bitmap.getHeight())) ;
            }

            // 重设 rlPictureContainer 整体宽高
            rlPictureContainer.setLayoutParams(new LinearLayout.LayoutParams(newWidth,newHeight));
            // 设置图片源
            ivImage.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable arg0)
        {

        }
    }
}
