/*
 * Plain public fields for one order announcement: request kind, distance, places, order and detail
 * type.
 */
package com.taltanix.daijia.driver.didadaijia.bean;

/**
 * 订单播报的内容
 */
public class PlayMusicBean {
    public String intentType;
    public String distance;
    public String fromPlace;
    public String toPlace;
    public String orderType;
    public String detailType;
}
