package com.taltanix.daijia.driver.didadaijia.update;

/**
 * 解析后的检测结果
 */
public class UpdateInfo extends CheckUpdateResult {
}
