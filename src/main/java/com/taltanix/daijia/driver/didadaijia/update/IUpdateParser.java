package com.taltanix.daijia.driver.didadaijia.update;

/**
 * 这个是更新接口的解析
 */
public interface IUpdateParser
{
    /**
     * 解析json
     * @param json
     */
    UpdateInfo parse(String json) throws Exception;
}
