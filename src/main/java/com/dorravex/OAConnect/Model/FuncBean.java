/*
 * Plain holder of eight public fields with no methods; callers read and write them directly.
 */
package com.dorravex.OAConnect.Model;

public class FuncBean {
    public String accountid;
    public String title;
    public String iconPath;
    public String serviceUrl;
    public String attachMenu;
    public int type;
    public int isforce;
    public boolean isNative;
}
