// Stand-in for XXPermissions (com.hjq.permissions; not served by any reachable registry): reports the real grant state, shows no dialog.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    public static final int REQUEST_CODE = 1025;
    private final Context context;
    private final List<String> list = new ArrayList<>();

    private XXPermissions(Context c) {
        context = c;
    }

    public static XXPermissions with(Context c) {
        return new XXPermissions(c);
    }

    public XXPermissions permission(String... p) {
        list.addAll(Arrays.asList(p));
        return this;
    }

    public void request(OnPermissionCallback cb) {
        List<String> g = new ArrayList<>(), d = new ArrayList<>();
        for (String p : list) (isGranted(context, p) ? g : d).add(p);
        if (d.isEmpty()) {
            cb.onGranted(g, true);
            return;
        }
        if (!g.isEmpty()) cb.onGranted(g, false);
        // The never flag is always false in this stub, whereas XXPermissions sets it when a
        // permission was denied permanently.
        cb.onDenied(d, false);
    }

    public static boolean isGranted(Context c, String... p) {
        for (String s : p) {
            boolean ok = !Permission.MANAGE_EXTERNAL_STORAGE.equals(s) ? has(c, s)
                    : Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())
                    : has(c, Manifest.permission.READ_EXTERNAL_STORAGE) && has(c, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!ok) return false;
        }
        return true;
    }

    private static boolean has(Context c, String p) {
        return c.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
    }

    public static void startPermissionActivity(Activity a, String... p) {
        boolean all = Build.VERSION.SDK_INT >= 30 && Arrays.asList(p).contains(Permission.MANAGE_EXTERNAL_STORAGE);
        Intent i = new Intent(all ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION : Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + a.getPackageName()));
        a.startActivityForResult(i, REQUEST_CODE);
    }
}
