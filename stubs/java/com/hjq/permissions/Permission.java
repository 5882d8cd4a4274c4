// Stand-in for Permission of XXPermissions (com.hjq.permissions; not served by any reachable registry).
package com.hjq.permissions;

public final class Permission {
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
}
