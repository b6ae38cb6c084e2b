/*
 * Holds the logged-in driver's token, the one field DriverApp fills from preferences.
 */
package com.taltanix.daijia.driver.didadaijia.bean;

public class DriverInfo {
    public String employToken;
}
