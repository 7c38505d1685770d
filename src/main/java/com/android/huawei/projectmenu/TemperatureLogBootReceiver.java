/*
 * On boot completion, starts TemperatureLogService if either of two persisted boolean properties
 * is true; both count as false when unset.
 */
package com.android.huawei.projectmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

public class TemperatureLogBootReceiver extends BroadcastReceiver{
    private static final String TAG = "TemperatureLogBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            if (SystemProperties.getBoolean("persist.service.tm2.stat", false) || 
                    SystemProperties.getBoolean("persist.service.tm2.tofile", false)) {
                try {
                    context.startService(new Intent(context, TemperatureLogService.class));
                } catch (Exception e) {
                    Log.e(TAG, "Can't start TemperatureMonitor2.MainService", e);
                }
            }
        }
    }
}
