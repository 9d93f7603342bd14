package com.dorravex.OAConnect.Data;

/**
 * Each map provider has an external and an in-app variant.
 */
public enum MapNavigationTypeEnum {
    baidu_external,//百度外部导航
    gaode_external,//高德外部导航
    baidu_znt,//百度内部导航
    gaode_znt,//高德内部导航
}
