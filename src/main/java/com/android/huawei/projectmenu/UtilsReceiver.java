/*
 * Handles two broadcasts. A secret-code broadcast opens ManagerInfoActivity only when the data URI
 * is present, the ro.build.diplay.nonprojectmenu property reads "true", the scheme equals
 * HW_SECRET_CODE and the URI string ends with MANAGER_INFO_SECRET_NUMBER. An upgrade broadcast
 * calls ProjectMenu.updateModemAndApp only if ro.config.do_sdcard_upgrade is true, and the outcome
 * is only logged.
 */
package com.android.huawei.projectmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

public class UtilsReceiver extends BroadcastReceiver {

    private static final String ACTION_CALL_SECRET="android.provider.Telephony.SECRET_CODE";

    private static final String ACTION_MANAGER_INFO = "com.android.huawei.projectmenu.MANAGERINFO";

    private static final String HW_SECRET_CODE = "hw_secret_code";//SECRET CODE

    private static final String MANAGER_INFO_SECRET_NUMBER = "94932580";//SECRET NUMBER
    private static final String ACTION_UPGRADE_SYSTEM       = "com.android.huawei.projectmenu.ACTION_UPGRADE_SYSTEM";

    private static final String TAG = "UtilsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CALL_SECRET.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            String uriStr = uri.toString();
            String scheme = uri.getScheme();

            // Defaults to "false", so the manager screen stays unreachable unless the property is
            // exactly "true".
            String isDisplay = SystemProperties.get("ro.build.diplay.nonprojectmenu", "false");
            Log.d(TAG, "getData=" + uriStr + " getScheme=" + scheme + " nonprojectmenu=" + isDisplay);
            if ("true".equals(isDisplay)
                    && HW_SECRET_CODE.equals(scheme)
                    && uriStr.endsWith(MANAGER_INFO_SECRET_NUMBER)) {
                Intent i = new Intent(ACTION_MANAGER_INFO);
                i.setClass(context, ManagerInfoActivity.class);
                // A receiver context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else if (ACTION_UPGRADE_SYSTEM.equals(action))
        {
            boolean doUpgrade = SystemProperties.getBoolean("ro.config.do_sdcard_upgrade", false);
            // Stays false when the upgrade property is off, so the log then shows result false
            // with no attempt made.
            boolean result = false;
            if (doUpgrade)
            {
                result = ProjectMenu.updateModemAndApp();
            }

            Log.d(TAG, "===== doUpgrade is " + doUpgrade + " result is " + result);
        }
    }
}
