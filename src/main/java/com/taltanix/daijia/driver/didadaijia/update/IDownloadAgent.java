/*
 * Adds the current UpdateInfo and error reporting to the start, progress and finish download
 * callbacks.
 */
package com.taltanix.daijia.driver.didadaijia.update;

public interface IDownloadAgent extends OnDownloadListener {

    /**
     * @return 更新过程时的上下文，面板信息
     */
    UpdateInfo getInfo();

    /**
     * error
     *
     * @param error
     */
    void setError(UpdateError error);
}
