/*
 * Title and remark pair; remark starts as an empty string, so it is non-null unless set to null.
 */
package com.dorravex.OAConnect.Model.pig;

public class PigSearchModel {
    public String title;
    public String remark = "";
}
