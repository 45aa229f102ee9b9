/*
 * Downloads an APK over HTTP into the app's external downloads folder, or into its cache folder,
 * and opens the system installer on it. showDownloadProgressDialog builds a non-cancelable
 * progress dialog on the UI thread and starts a worker thread. download streams the body to disk
 * and posts whole-percent progress. It then either dismisses the dialog and installs, or deletes
 * the partial file and shows a toast. The singleton holds no state, so overlapping downloads each
 * get their own dialog and thread.
 */
package com.sdk.douyou.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载APK（带进度框），下载完成后调起安装
 * 调用方是网页JS接口，不在UI线程，界面操作都经runOnUiThread
 */
public class DownloadApkTool {
    private static DownloadApkTool instance;

    private DownloadApkTool() {
    }

    public static synchronized DownloadApkTool getInstance() {
        if (instance == null) {
            instance = new DownloadApkTool();
        }
        return instance;
    }

    public void showDownloadProgressDialog(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle("正在下载");
                progressDialog.setMax(100);
                // Back and outside touches cannot close the dialog, so it closes only through the
                // success or failure path in download.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(activity, url, progressDialog);
                    }
                }).start();
            }
        });
    }

    private void download(final Activity activity, String url, final ProgressDialog progressDialog) {
        // getExternalFilesDir returns null when external storage is unavailable, so the cache dir
        // is the fallback.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // getLastPathSegment ignores the query, so ".../game.apk?v=2" saves as "game.apk", and
        // anything not ending in .apk gets a millisecond-timestamp name. A repeat download of the
        // same name overwrites the file.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || !name.endsWith(".apk")) {
            name = System.currentTimeMillis() + ".apk";
        }
        final File apkFile = new File(FileUtil.checkDirPath(dir.getPath()), name);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length; the total > 0 check then
            // leaves the bar at 0 until the download ends.
            final long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Computed in long so that done * 100 cannot overflow on large files; for
                        // a 50,000,000-byte file, 500,000 bytes read gives 1. Only a change of
                        // percent posts to the UI, which keeps the posts to about 100.
                        final int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setProgress(percent);
                                }
                            });
                        }
                    }
                }
            }
            // Posted after try-with-resources has closed the output stream, so the installer sees
            // the complete file.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    installApk(activity, apkFile);
                }
            });
        } catch (Exception e) {
            LogUtil.debug("下载失败：" + e);
            // Removes the partial file left by a failed transfer.
            apkFile.delete();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 调起系统安装，Android 7.0以上经FileProvider提供Uri
     */
    private void installApk(Activity activity, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the chosen folder; otherwise getUriForFile throws IllegalArgumentException. The read
            // grant lets the installer open the content Uri.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
