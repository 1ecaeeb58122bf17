/*
 * Starts Android DownloadManager downloads into the public Downloads folder and logs their
 * progress from a background thread. One shared instance keeps the DownloadManager taken from the
 * first context it is given. startDownload enqueues a request, shows the new id in a toast, then
 * starts a thread that polls that id until the download succeeds, fails or disappears.
 */
package com.lorvitor.teacher.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadUtil {

    /**
     * The shared instance. getInstance creates it once and never replaces it.
     */
    private static DownloadUtil downloadUtil;
    private String TAG = this.getClass().getName();
    private DownloadManager downloadManager = null;
    /**
     * Id of the most recently enqueued download. Every startDownload call overwrites it, and it
     * stays -1 until the first one.
     */
    private long downloadId = -1;

    private DownloadUtil(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context = context;
    }

    private Context context;

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static DownloadUtil getInstance(Context context) {

        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil(context);
        }
        return downloadUtil;
    }

    public void startDownload(String url, String title) {

        // A null or empty url enqueues nothing and starts no polling thread.
        if (url == null || url.isEmpty()) {
            return;
        }

        Uri uri = Uri.parse(url);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        // Every download is saved under the same file name in public Downloads and is hidden from
        // the notification shade. It may run on mobile or Wi-Fi, but not while roaming.
        downloadId = downloadManager.enqueue(new DownloadManager.Request(uri)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setAllowedOverRoaming(false)
                        .setTitle(title)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                        .setDescription("")
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "downloadtest.mp4")

        );

        Toaster.show("id:" + downloadId);
        // Copied into a final local so the thread keeps polling its own download even if a later
        // call replaces downloadId.
        final long id = downloadId;
        // Poll the download status and log progress until it completes, fails or is removed
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(id);
                    Cursor cursor = downloadManager.query(q);
                    // No row for the id means DownloadManager no longer knows the download, so
                    // polling stops.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Clearing the flag does not leave the loop at once. The rest of the body
                    // still runs, so the final status is logged once before the thread ends.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }

                    // The value is widened to long before multiplying so large files don't
                    // overflow int. For example, 30,000,000 of 60,000,000 bytes gives
                    // 3,000,000,000 / 60,000,000 = 50, while int arithmetic would overflow on the
                    // product.
                    final int dl_progress = (int) ((long) bytes_downloaded * 100 / bytes_total);

                    Log.d(TAG, id + "progress:" + dl_progress);
                    cursor.close();
                }

            }
        }).start();
    }


    /**
     * Maps the status column of the cursor's current row to a message. Any code other than the
     * five listed gives the default text.
     */
    private String statusMessage(Cursor c) {
        String msg;

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!";
                break;

            default:
                msg = "Download is nowhere in sight";
                break;
        }


        return (msg);
    }

}
