/*
 * Shows the titles of the downloads that the system DownloadManager reports, in a plain one-line
 * list. The query runs once, in iniComponent, so the list does not refresh while the screen is
 * open. When there are no downloads, ListView shows the tvEmpty view instead.
 */
package com.lorvitor.teacher.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseActivity;

import java.util.ArrayList;

/**
 * 离线下载：列出系统下载管理器中的下载
 */
public class MyDownloadActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivBack;
    private ListView lvDownloads;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_download);

        iniComponent();
    }

    private void iniComponent() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lvDownloads = (ListView) findViewById(R.id.lvDownloads);
        tvTitle.setText("离线下载");
        ivBack.setOnClickListener(this);
        lvDownloads.setEmptyView(findViewById(R.id.tvEmpty));
        lvDownloads.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getDownloadTitles()));
    }

    /**
     * An empty Query has no id or status filter, so the cursor covers every download this app can
     * see. The title column index is looked up once before the loop. A null cursor yields an empty
     * list, and the cursor is closed after its rows are copied.
     */
    private ArrayList<String> getDownloadTitles() {
        ArrayList<String> titles = new ArrayList<>();
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        if (cursor != null) {
            int titleIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(titleIndex));
            }
            cursor.close();
        }
        return titles;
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
