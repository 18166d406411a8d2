// Stand-in for the permissions library's OnPermissionCallback, which no reachable registry
// serves.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    // The granted permissions; all is true when every one asked for is granted.
    void onGranted(List<String> permissions, boolean all);

    // The denied permissions.
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
