/*
 * Callbacks for the start, the progress value and the completion of a download.
 */
package com.taltanix.daijia.driver.didadaijia.update;

public interface OnDownloadListener
{

    /**
     *
     * 开始下载
     */
    void onStart();


    /**
     *  下载进度
     */
    void onProgress(int progress);
    /**
     * 下载完毕
     */
    void onFinish();
}
