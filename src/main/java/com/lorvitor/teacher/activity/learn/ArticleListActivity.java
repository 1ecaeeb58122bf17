package com.lorvitor.teacher.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseActivity;

/**
 * 文章列表，内容由ArticleListFragment加载
 */
public class ArticleListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            int content = getIntent().getIntExtra("content", 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flFragmentContainer, ArticleListFragment.getInstance(content, 0)).commit();
        }
    }
}
