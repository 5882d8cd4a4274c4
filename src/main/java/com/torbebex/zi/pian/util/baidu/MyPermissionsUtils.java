/*
 * Wraps XXPermissions in one call for activities and for fragments. The fragment form delegates to
 * the activity form, using its host activity.
 */
package com.torbebex.zi.pian.util.baidu;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * Asks for permissions: when all are granted the listener runs, otherwise the system settings
 * page opens so that the user can grant them.
 */
public class MyPermissionsUtils {

    public interface HavePermissionListener {
        void havePermission();
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so call this
     * only while it is attached.
     */
    public static void requestPermissionsTurn(Fragment fragment, HavePermissionListener listener, String... permissions) {
        requestPermissionsTurn(fragment.requireActivity(), listener, permissions);
    }

    public static void requestPermissionsTurn(Activity activity, HavePermissionListener listener, String... permissions) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // A partial grant, with all false, does not run the listener.
                if (all) {
                    listener.havePermission();
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                // The denied list becomes an array, so the settings page opens for exactly those
                // permissions.
                XXPermissions.startPermissionActivity(activity, denied.toArray(new String[0]));
            }
        });
    }
}
