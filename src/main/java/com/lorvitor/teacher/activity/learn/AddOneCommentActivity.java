/*
 * Shows a comment form and posts its text to the server together with an article id, user id,
 * comment type and reply-target id taken from the launching Intent. Cancel, a touch on the
 * background, or a successful post closes the screen. On success the returned comment is broadcast
 * on GrainBus so another screen can receive it. The server's result code decides between closing
 * the screen and showing a toast that names the failure.
 */
package com.lorvitor.teacher.activity.learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.api.learn.AddOneCommentApi;
import com.lorvitor.teacher.api.learn.GetCommentListApi;
import com.lorvitor.teacher.base.BaseActivity;
import com.lorvitor.teacher.manager.NetworkManager;
import com.lorvitor.teacher.network.HttpClient;
import com.lorvitor.teacher.utils.GrainBus;
import com.lorvitor.teacher.utils.L;
import com.lorvitor.teacher.utils.Toaster;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 添加评论
 */
public class AddOneCommentActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * getClass().getName() gives the fully qualified class name, which is used as the log tag.
     */
    private String TAG = getClass().getName();
    /** Layouts */
    private TextView tvCancel ;
    private TextView tvSend ;
    private EditText etComment ;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_one_comment);
        iniComponent();
    }

    private void iniComponent()
    {
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvSend.setOnClickListener(this);
        etComment = (EditText) findViewById(R.id.etComment);

        /** 点击背景，触发事件，退出页面*/
        findViewById(R.id.llBg).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                finish();
                return true;
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tvCancel:
            {
                finish();
                break;
            }
            case R.id.tvSend:
            {
                // The raw text is passed on unchanged; later only a zero-length string is
                // rejected, so text made only of spaces is still sent.
                addOneComment(etComment.getText().toString());
                break;
            }
            case R.id.ivBack:
            {
                finish();
                break;
            }
        }
    }

    /**
     * 从Intent提取评论实体
     */
    private AddOneCommentApi.Comment getCommentObject(String content)
    {
        // Each missing extra falls back to -1, so a caller that leaves out reponseUserId sends -1
        // for it.
        Intent intent = getIntent();
        long articleId = intent.getLongExtra("articleId", -1);
        long userId = intent.getLongExtra("userId", -1);
        int commentType = intent.getIntExtra("commentType", -1);
        long reponseUserId = intent.getLongExtra("reponseUserId", -1);
        return new AddOneCommentApi.Comment(articleId, userId, commentType, content, reponseUserId);
    }

    /**
     * 添加评论
     */
    private void addOneComment(String comment)
    {
        if (comment.isEmpty())
        {
            Toaster.show("请输入评论~");
            return;
        }

        // The connection is checked before the progress dialog is shown, so no dialog is opened
        // when there is no network.
        if (NetworkManager.isConnected())
        {
            super.showDialog();
            AddOneCommentApi service = HttpClient.getInstance(AddOneCommentApi.class);
            // The success type is the comment list api's Result, so the server's answer can be
            // forwarded as-is in the bus event.
            service.postJson(getCommentObject(comment), new retrofit.Callback<GetCommentListApi.Results.Result>()
            {
                @Override
                public void success(GetCommentListApi.Results.Result result, Response response)
                {
                    // 0 添加成功，1 文章不存在，2 用户不存在，3 回复的不存在
                    if (result.error == 0)
                    {
                        // The result is stored under the key "comment" with putSerializable, so
                        // Result must be Serializable; subscribers receive it with event code 4.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("comment", result);
                        GrainBus.getInstance().post(new GrainBus.BusEvent(4, bundle));
                        finish();
                    }
                    else if (result.error == 1)
                    {
                        Toaster.show("该文章不存在");
                    }
                    else if (result.error == 2)
                    {
                        Toaster.show("用户不存在");
                    }
                    else if (result.error == 3)
                    {
                        Toaster.show("您回复的不存在");
                    }
                    // This runs for every error code: for 0 after finish() has already been
                    // called, and for codes outside 0–3, which show no toast.
                    AddOneCommentActivity.super.dismissDialog();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    Toaster.show("请求失败，请重试");
                    // Concatenating with "" turns a null error into the text "null" instead of
                    // throwing.
                    L.e(TAG, "" + error);
                    AddOneCommentActivity.super.dismissDialog();
                }
            });
        }
        else
        {
            NetworkManager.showNetWorkFailToast();
        }
    }
}
