package com.taltanix.daijia.driver.didadaijia.update;

import java.io.File;

/**
 * 这是下载的接口，实现此接口完成下载
 */
public interface IUpdateDownloader {
    /**
     * 下载请求
     *
     * @param agent 下载的代理
     * @param url   下载的链接地址
     */
    void download(IDownloadAgent agent, String url, File file);
}
