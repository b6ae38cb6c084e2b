package com.taltanix.daijia.driver.didadaijia.update;

/**
 * 用户实现检测动作
 *
 */
public interface IUpdateChecker {

    /**
     * 调用检测的请求
     */
    void check(ICheckAgent agent, String url);
}
