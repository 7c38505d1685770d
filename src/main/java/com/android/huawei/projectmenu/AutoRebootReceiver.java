/*
 * On boot completion, re-enables verbose logging for three MMS log tags when the MMS switch
 * preference is on. These log tag properties do not carry the persist prefix, so the receiver sets
 * them again on each boot.
 */
package com.android.huawei.projectmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.util.Log;

public class AutoRebootReceiver extends BroadcastReceiver {
    private static final String TAG = "AutoRebootReceiver";
    private static final String KEY_MMS_SWITCH = "pref_key_mms_switch";
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // Any other broadcast action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if(prefs != null) {
                // A switch that was never set reads as false, so nothing is changed.
                boolean isMmsCheckOn = prefs.getBoolean(KEY_MMS_SWITCH, false);
                if(isMmsCheckOn) {
                    Log.d(TAG, "Enter set SystemProperties of MMS log");
                    SystemProperties.set("log.tag.Mms:threadcache","VERBOSE");
                    SystemProperties.set("log.tag.Mms:transaction","VERBOSE");
                    SystemProperties.set("log.tag.Mms:app","VERBOSE");
                }
            }
        }
    }
}
