/*
 * Handle passed to an update prompter, carrying the UpdateInfo and the update, ignore and next
 * choices.
 */
package com.taltanix.daijia.driver.didadaijia.update;

public interface IUpdateAgent {
    /**
     * 更新的方法。
     */
    void update();

    /**
     * 不需要更新的方法
     */
    void ignore();

    /**
     * 下一个操作
     */
    void next();

    /**
     * @return 更新过程时的上下文，面板信息
     */
    UpdateInfo getInfo();

}
