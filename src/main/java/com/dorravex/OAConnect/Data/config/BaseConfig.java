/*
 * Declares no members; AppConfig, ChatListConfig and ShortcutConfig extend it.
 */
package com.dorravex.OAConnect.Data.config;

public class BaseConfig {
}
