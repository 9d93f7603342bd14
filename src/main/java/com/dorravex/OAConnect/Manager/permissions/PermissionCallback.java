package com.dorravex.OAConnect.Manager.permissions;

public interface PermissionCallback {}
