/*
 * Public fields for one service, with no methods; serviceVersion is a float, and the booleans and
 * serviceLevel start false and 0.
 */
package com.dorravex.OAConnect.Model;

public class ServiceModel {
    public String serviceId;
    public String serviceName;
    public String serviceIcon;
    public String serviceUrl;
    public String serviceDesp;
    public float serviceVersion;
    public String imgRate;
    public boolean isLogin;
    public boolean isNative;
    public int serviceLevel;
    public String serviceType;
}
