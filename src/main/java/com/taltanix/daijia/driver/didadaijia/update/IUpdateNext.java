/*
 * Single-method hook that is called to continue to the next step.
 */
package com.taltanix.daijia.driver.didadaijia.update;

// 可以让用户决定下一步是否需要更新了
public interface IUpdateNext {
    void next();
}
