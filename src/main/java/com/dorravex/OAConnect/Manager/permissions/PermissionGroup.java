package com.dorravex.OAConnect.Manager.permissions;

public final class PermissionGroup {}
