/*
 * Opens the system details page; the package: Uri built from this app's package name makes that
 * page show this app.
 */
package com.dorvonix.mys.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

    /**
     * 打开本应用的设置页，让用户手动开启权限
     */
    public static void toSettingIntent(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
