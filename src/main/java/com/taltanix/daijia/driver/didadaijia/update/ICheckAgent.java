/*
 * Callback through which an update check returns the raw JSON or an error.
 */
package com.taltanix.daijia.driver.didadaijia.update;

/**
 * 这是检测的接口
 *
 */
public interface ICheckAgent
{

    void setInfo(String json);

    void setError(UpdateError error);
}
