/*
 * Shows one picture, loaded from the URL in the launching intent's "imageUrl" extra, with a
 * loading dialog while it downloads. Tapping the back button or the picture closes the screen.
 * onCreate wires the views before starting the load, so the loader callback can write into
 * ivPicture. With a missing or empty URL nothing is requested and no dialog appears.
 */
package com.lorvitor.teacher.activity.learn;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;

public class DisplayLongPictureActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = getClass().getName();

    private String imageUrl;
    private ImageView ivBack;
    private AdjustableImageView ivPicture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_long_picture);
        iniComponent();

        imageUrl = getIntent().getStringExtra("imageUrl");
        L.e(TAG, "url:"+imageUrl);

        // A null or empty URL skips loading entirely, so the picture stays blank and there is no
        // dialog to dismiss.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            super.showDialog("正在加载大图...");
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The shared ImageLoader singleton is given a default configuration here before use.
            // loadImage is not bound to a view, so the bitmap has to be set by hand in the
            // listener.
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            // Each of the three callbacks that end a load dismisses the dialog opened above, so it
            // closes however loading ends; only a failure also shows a toast.
            imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ivPicture.setImageBitmap(loadedImage);
                    // The qualified super call reaches BaseActivity's dismissDialog from inside
                    // the anonymous listener.
                    DisplayLongPictureActivity.super.dismissDialog();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Toaster.show("获取数据失败，请重试");
                    DisplayLongPictureActivity.super.dismissDialog();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    DisplayLongPictureActivity.super.dismissDialog();
                }
            });
        }

    }

    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivPicture = (AdjustableImageView) findViewById(R.id.ivPicture);
        ivBack.setOnClickListener(this);
        ivPicture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and the image itself close the screen.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivPicture:
                finish();
                break;
            default:
                break;
        }
    }
}
