package com.lorvitor.teacher.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitor.teacher.R;
import com.lorvitor.teacher.base.BaseActivity;

import java.util.ArrayList;

/**
 * 离线下载：列出系统下载管理器中的下载
 */
public class MyDownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);

        ((TextView) findViewById(R.id.tvTitle)).setText("离线下载");
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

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

        ListView lvDownloads = (ListView) findViewById(R.id.lvDownloads);
        lvDownloads.setEmptyView(findViewById(R.id.tvEmpty));
        lvDownloads.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
