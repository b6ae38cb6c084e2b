/*
 * Gson fills code from the reply JSON; only code is read back.
 */
package com.taltanix.daijia.driver.didadaijia.http;

/**
 * 服务器的回复，如 {"code":0,"msg":"ok"}
 */
public class EmBaseBody {
    private int code;

    public int getCode() {
        return code;
    }
}
