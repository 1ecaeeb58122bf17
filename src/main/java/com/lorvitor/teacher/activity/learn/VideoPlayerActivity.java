/*
 * Plays a video from the URL in the "videoUrl" intent extra in a VideoView, with a spinner shown
 * until the player is prepared. An attached MediaController also shows and hides the top bar with
 * the back button. The activity finishes when back is tapped or when playback completes.
 */
package com.lorvitor.teacher.activity.learn;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseActivity;

public class VideoPlayerActivity extends BaseActivity {

    private String videoUrl;
    private Uri uri;
    private VideoView vpVideoPlayer;
    private ProgressBar pbLoading;
    private RelativeLayout rlActionBar;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        iniComponent();
    }

    private void iniComponent() {
        rlActionBar = (RelativeLayout) findViewById(R.id.rlActionBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.VISIBLE);
        vpVideoPlayer = (VideoView) findViewById(R.id.vpVideoPlayer);
        videoUrl = getIntent().getStringExtra("videoUrl");
        // The intent must carry videoUrl; Uri.parse throws NullPointerException on a null string.
        uri = Uri.parse(videoUrl);

        vpVideoPlayer.setVideoURI(uri);
        vpVideoPlayer.requestFocus();
        // VideoView holds this start request until the media is prepared, then begins playback.
        vpVideoPlayer.start();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerActivity.this.finish();
            }
        });

        // Overriding show and hide keeps the action bar in step with the playback controls, so the
        // back button is visible only while they are.
        vpVideoPlayer.setMediaController(new MediaController(this) {
            @Override
            public void show() {
                super.show();
                rlActionBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void hide() {
                super.hide();
                rlActionBar.setVisibility(View.GONE);
            }
        });

        // Preparation is the point at which playback can begin, so the loading spinner is hidden
        // then.
        vpVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pbLoading.setVisibility(View.GONE);
            }
        });

        // Finishing on completion returns to the previous screen instead of leaving a stopped
        // player.
        vpVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }
}
