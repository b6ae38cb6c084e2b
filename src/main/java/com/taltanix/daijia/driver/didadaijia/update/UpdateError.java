/*
 * Immutable error pairing a numeric code with a ready-to-show message; 2xxx codes belong to the
 * check phase and 3001 to the download phase, which UpdateAgent uses to pick the message prefix.
 */
package com.taltanix.daijia.driver.didadaijia.update;

public class UpdateError {
    public static final int CHECK_NETWORK = 2001;     //检测时网络出错
    public static final int CHECK_HTTP_STATUS = 2002; //检测时服务器返回错误
    public static final int CHECK_PARSE = 2003;       //检测结果解析失败
    public static final int DOWNLOAD_FAILED = 3001;   //下载失败

    public final int code;
    public final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
