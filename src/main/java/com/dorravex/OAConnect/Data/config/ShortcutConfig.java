/*
 * Holds the launcher's install-shortcut broadcast action and a duplicate key, and adds nothing
 * else to BaseConfig.
 */
package com.dorravex.OAConnect.Data.config;

public class ShortcutConfig extends BaseConfig {

    /**
     * 创建桌面捷径
     */
    public static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static final String DUPLICATE_KEY = "duplicate";

}
