// Stand-in for Umeng social's global switches (com.umeng.socialize.Config).
package com.umeng.socialize;

public class Config {
    public static boolean IsToastTip = true;
    public static boolean dialogSwitch = true;
}
