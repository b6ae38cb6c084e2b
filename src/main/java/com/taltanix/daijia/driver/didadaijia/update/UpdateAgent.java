/*
 * Runs the in-app update flow on one object: check() fetches the update URL on an OkHttp worker
 * thread, setInfo parses the JSON on the main thread, and the result either raises a dialog or
 * skips to the next step. The dialog's buttons call update, ignore or next; update streams the
 * package into the cache directory behind a percentage dialog, then opens the installer through a
 * FileProvider URI. Results, progress and failures are posted to the main looper; failures end in
 * a toast. update and ignore rely on mInfo set by a successful setInfo.
 */
package com.taltanix.daijia.driver.didadaijia.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.taltanix.daijia.driver.didadaijia.App;
import com.taltanix.daijia.driver.didadaijia.R;
import com.taltanix.daijia.driver.didadaijia.utils.ToastUtil;
import com.taltanix.daijia.driver.didadaijia.widget.ProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检测、解析、提示、下载安装的整个更新流程
 */
public class UpdateAgent implements ICheckAgent, IUpdateAgent, IDownloadAgent {
    /**
     * Preference key holding the one version the driver chose to skip; a later ignore overwrites
     * it.
     */
    private static final String KEY_IGNORE_VERSION = "ignoreVersion";

    private final Context mContext;
    private final String mUrl;
    /**
     * Main-looper handler that moves OkHttp callback results to the UI thread, where the dialogs
     * and toasts run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();
    private final IUpdateChecker mChecker = new DefaultChecker();
    private final IUpdateParser mParser = new DefaultParser();
    private final IUpdatePrompter mPrompter = new DefaultPrompter();
    private final IUpdateDownloader mDownloader = new DefaultDownloader();
    private final OnFailureListener mOnFailureListener = new DefaultFailureListener();
    /**
     * Optional continuation run by next(); when null the flow simply ends.
     */
    private IUpdateNext mUpdateNext;
    /**
     * Set only by a successful setInfo; mApkFile is set by update and mProgress by onStart.
     */
    private UpdateInfo mInfo;
    private File mApkFile;
    private ProgressHUD mProgress;

    public UpdateAgent(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public void setUpdateNext(IUpdateNext updateNext) {
        mUpdateNext = updateNext;
    }

    public void check() {
        mChecker.check(this, mUrl);
    }

    @Override
    public void setInfo(String json) {
        try {
            mInfo = mParser.parse(json);
        } catch (Exception e) {
            // A parse failure reports CHECK_PARSE with the check-failed text followed by the
            // exception message, and returns before any prompt.
            setError(new UpdateError(UpdateError.CHECK_PARSE, mContext.getString(R.string.update_check_failed) + e.getMessage()));
            return;
        }
        // 强制更新总是提示，否则跳过已忽略的版本
        String ignoreVersion = App.me().getSharedPreferences().getString(KEY_IGNORE_VERSION, null);
        // Example: version "2.1", hasNew true, force false and stored ignore value "2.1" skip the
        // dialog and go to next; the same info with force true prompts anyway. hasNew false always
        // goes to next. A null stored value never equals a non-null version, so that case prompts.
        if (mInfo.hasNew && (mInfo.force || !mInfo.version.equals(ignoreVersion))) {
            mPrompter.prompt(this);
        } else {
            next();
        }
    }

    @Override
    public void setError(UpdateError error) {
        // The progress dialog exists only after onStart, so check-phase errors find it null and go
        // straight to the listener.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mOnFailureListener.onFailure(error);
    }

    @Override
    public UpdateInfo getInfo() {
        return mInfo;
    }

    @Override
    public void update() {
        // The same file name in the cache directory is used each time, so every download
        // overwrites the previous file.
        mApkFile = new File(mContext.getCacheDir(), "update.apk");
        mDownloader.download(this, mInfo.downloadUrl, mApkFile);
    }

    @Override
    public void ignore() {
        // apply writes in the background; the stored version is what later setInfo calls compare
        // against.
        App.me().getSharedPreferences().edit().putString(KEY_IGNORE_VERSION, mInfo.version).apply();
        next();
    }

    @Override
    public void next() {
        if (mUpdateNext != null) {
            mUpdateNext.next();
        }
    }

    @Override
    public void onStart() {
        // Not cancellable, so the driver cannot close the dialog while the download runs; it opens
        // at 0%.
        mProgress = ProgressHUD.show(mContext, "0%", false, false, null);
    }

    @Override
    public void onProgress(int progress) {
        // Reached only through main-thread posts, and only when the whole-number percentage
        // changes.
        mProgress.setMessage(progress + "%");
    }

    @Override
    public void onFinish() {
        mProgress.dismiss();
        //安装下载的包
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mApkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and GRANT_READ_URI_PERMISSION
        // gives it read access to the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    // 子线程出的错交回主线程
    private void postError(int code, String text) {
        // Chooses the message prefix by code: 3001 gets the download-failed string, while 2001,
        // 2002 and any other code get the check-failed string.
        int prefix = code == UpdateError.DOWNLOAD_FAILED ? R.string.update_download_failed : R.string.update_check_failed;
        // The error is built on the worker thread; only setError is posted, because it dismisses a
        // dialog and shows a toast.
        final UpdateError error = new UpdateError(code, mContext.getString(prefix) + text);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setError(error);
            }
        });
    }

    /**
     * 在子线程里请求检测地址，结果交回主线程
     */
    private class DefaultChecker implements IUpdateChecker {
        @Override
        public void check(final ICheckAgent agent, String url) {
            // enqueue runs the request on OkHttp's dispatcher threads, so both callbacks below run
            // off the main thread.
            mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postError(UpdateError.CHECK_NETWORK, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply becomes CHECK_HTTP_STATUS with text such as "HTTP 500"
                        // after the prefix, and its body is never read.
                        postError(UpdateError.CHECK_HTTP_STATUS, "HTTP " + response.code());
                        return;
                    }
                    // The body is read fully on the worker thread; only the string crosses to the
                    // main thread, where parsing and any dialog happen.
                    final String json = response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            agent.setInfo(json);
                        }
                    });
                }
            });
        }
    }

    private static class DefaultParser implements IUpdateParser {
        @Override
        public UpdateInfo parse(String json) {
            // Gson returns null for an empty reply; throwing here sends that case through the same
            // CHECK_PARSE path in setInfo as malformed JSON.
            UpdateInfo info = new Gson().fromJson(json, UpdateInfo.class);
            if (info == null) {
                throw new JsonParseException("empty reply");
            }
            return info;
        }
    }

    private class DefaultPrompter implements IUpdatePrompter {
        @Override
        public void prompt(final IUpdateAgent agent) {
            UpdateInfo info = agent.getInfo();
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Positive downloads, negative records the version as ignored, and the neutral
                    // button just continues to next without recording anything.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        agent.update();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        agent.ignore();
                    } else {
                        agent.next();
                    }
                }
            };
            // A forced update cannot be dismissed by back or an outside touch and gets only the
            // update-now button, so this dialog offers no way to skip it.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(info.version)
                    .setMessage(info.updateInfo)
                    .setCancelable(!info.force)
                    .setPositiveButton(R.string.update_now, listener);
            if (!info.force) {
                builder.setNegativeButton(R.string.update_ignore, listener)
                        .setNeutralButton(R.string.update_next, listener);
            }
            builder.show();
        }
    }

    /**
     * 在子线程里把安装包写进文件，进度（百分比）和结果交回主线程
     */
    private class DefaultDownloader implements IUpdateDownloader {
        @Override
        public void download(final IDownloadAgent agent, String url, final File file) {
            // onStart runs on the caller's thread before the request is queued, so the percentage
            // dialog already exists when progress posts arrive.
            agent.onStart();
            mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postError(UpdateError.DOWNLOAD_FAILED, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        postError(UpdateError.DOWNLOAD_FAILED, "HTTP " + response.code());
                        return;
                    }
                    // try-with-resources closes both streams even when a read or write throws;
                    // that failure is reported as DOWNLOAD_FAILED and returns before onFinish.
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        // The larger of the header length and the size in the update info is the
                        // denominator; contentLength is -1 when the header is absent, so the info
                        // size takes over. Example: 5,000,000 from the header and 4,800,000 in the
                        // info gives 5,000,000.
                        long total = Math.max(response.body().contentLength(), agent.getInfo().size);
                        long done = 0;
                        int last = -1;
                        int count;
                        byte[] buffer = new byte[8192];
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            done += count;
                            // Computed in long, so done * 100 cannot overflow for large files.
                            // Example: done 2,510,000 of total 5,000,000 gives 251,000,000 /
                            // 5,000,000 = 50.
                            final int progress = (int) (done * 100 / total);
                            // Posting only when the value changes sends at most one post per
                            // distinct percentage instead of one per 8 KB chunk.
                            if (progress != last) {
                                last = progress;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        agent.onProgress(progress);
                                    }
                                });
                            }
                        }
                    } catch (IOException e) {
                        postError(UpdateError.DOWNLOAD_FAILED, e.toString());
                        return;
                    }
                    // Posted after the streams close, so the installer is opened on a fully
                    // written file.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            agent.onFinish();
                        }
                    });
                }
            });
        }
    }

    private class DefaultFailureListener implements OnFailureListener {
        @Override
        public void onFailure(UpdateError error) {
            // Every failure ends as a short toast showing the prefixed message.
            ToastUtil.showMessage(mContext, error.message);
        }
    }
}
