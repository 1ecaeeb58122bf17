/*
 * Frame screen for an article list. The toolbar title comes from the "title" extra. The list
 * itself is an ArticleListFragment built from the "content" extra (0 when absent) and 0, and is
 * placed in flFragmentContainer.
 */
package com.lorvitor.teacher.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseActivity;

/**
 * 文章列表，内容由ArticleListFragment加载
 */
public class ArticleListActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_article_list);

        iniComponent();
        // After recreation the fragment manager restores the existing fragment, so the fragment is
        // added only on a fresh start; adding it again would stack a second list.
        if (savedInstanceState == null) {
            int content = getIntent().getIntExtra("content", 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flFragmentContainer, ArticleListFragment.getInstance(content, 0)).commit();
        }
    }

    private void iniComponent() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle.setText(getIntent().getStringExtra("title"));
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
