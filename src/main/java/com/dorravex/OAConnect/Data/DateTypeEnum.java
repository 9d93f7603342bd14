package com.dorravex.OAConnect.Data;

/**
 * The units run from largest to smallest in declaration order.
 */
public enum DateTypeEnum {

    year,//年
    month,//月
    day, //日
    hour,//时
    min//分
}
