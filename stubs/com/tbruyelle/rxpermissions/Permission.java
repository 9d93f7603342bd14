// Stand-in for RxPermissions' result (com.tbruyelle.rxpermissions.Permission, 0.9.x).
package com.tbruyelle.rxpermissions;

/**
 * Unlike the library's class, it overrides no equals, hashCode or toString.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
