package com.taltanix.daijia.driver.didadaijia.update;

/**
 * Result of an update check; hasNew and force decide whether and how to update.
 */
public class CheckUpdateResult {
    public int code;
    public String msg;

    public boolean hasNew; //是否有新版本  true 有
    public boolean force;  //是否强制更新

    public String updateInfo;//版本详细信息

    public String version;  //最新版本名称

    public String downloadUrl;  //下载地址

    public long size;   //文件大小


}
