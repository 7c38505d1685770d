/*
 * Reacts to boot and storage mount broadcasts using six log switches read from the default shared
 * preferences. On boot, removeTick first clears the separate tcpdump switch, and then the same
 * broadcast goes on to the switch check. If all six switches are off, the process may exit.
 * Otherwise a mount starts each switched-on log through DumpPreferenceActivity, and an unmount
 * calls all six with false. Preferences are read fresh on every broadcast, so changes made in the
 * settings screen apply to the next event.
 */
package com.android.huawei.projectmenu;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * On boot, turns the tcpdump switch off. When none of the dump, modem, sleep, cmux or charge
 * switches is on, ends the process unless this app's package is the top task. Otherwise it starts
 * log services on media mount and stops them on unmount.
 */
public class DumpLogReceiver extends BroadcastReceiver {
    private final static String TAG = "DumpLogReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Each switch defaults to false, so a key that was never written counts as off.
        boolean dump_has_checked = sharedPreferences.getBoolean("pref_key_dump_switch", false);
        boolean modem_has_checked = sharedPreferences.getBoolean("pref_key_modem_switch", false);
        boolean sleep_log_checked = sharedPreferences.getBoolean("pref_key_sleep_log_switch", false);
        boolean cmux_log_checked = sharedPreferences.getBoolean("pref_key_cmux_log_switch", false);
        boolean mtk_cmux_log_checked = sharedPreferences.getBoolean("pref_key_mtk_cmux_log_switch", false);
        boolean charge_log_checked = sharedPreferences.getBoolean("pref_key_charging_switch", false);

        Log.d(TAG, "dump & log has checked=" + dump_has_checked);
        Log.d(TAG, "modem log has checked=" + modem_has_checked);
        Log.d(TAG, "sleep log has checked=" + sleep_log_checked);
        Log.d(TAG, "charge log has checked=" + charge_log_checked);
        try {
            // Runs before the switch check and inside its own try, so a failure here is printed
            // and the rest of onReceive still runs.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Log.d(TAG, "---> The phone has been reboot!");
                removeTick(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tcpdump switch is not part of this test, so on its own it neither keeps the process
        // alive nor starts a log.
        if (!dump_has_checked && !modem_has_checked && !sleep_log_checked && !charge_log_checked
                && !cmux_log_checked && !mtk_cmux_log_checked) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            try {
                // getRunningTasks(1) returns at most the top task, and the package of its
                // topActivity decides whether to exit. An empty list or a missing activity throws,
                // which is caught below and leaves the process running.
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                String packagname = cn.getPackageName();
                Log.d(TAG, "current running task packageName=" + packagname);
                // No log is enabled: end the process unless this app is in the foreground
                if (!"com.android.huawei.projectmenu".equalsIgnoreCase(packagname)) {
                    System.exit(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only switches that are on get started, so a mount never touches logs the user left
            // off.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                if (dump_has_checked) {
                    DumpPreferenceActivity.updataDumpService(true);
                }
                if (modem_has_checked) {
                    DumpPreferenceActivity.updataModemService(true);
                }
                if (sleep_log_checked) {
                    DumpPreferenceActivity.updataSleepLog(true);
                }
                if (cmux_log_checked) {
                    DumpPreferenceActivity.updateCmuxLog(true);
                }
                if (mtk_cmux_log_checked) {
                    DumpPreferenceActivity.updateMtkCmuxLog(true);
                }
                if (charge_log_checked) {
                    DumpPreferenceActivity.updataChargeLog(true);
                }
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                // Unmount calls all six with false regardless of their switches, including the
                // cmux ones that are not logged above.
                DumpPreferenceActivity.updataDumpService(false);
                DumpPreferenceActivity.updataModemService(false);
                DumpPreferenceActivity.updataSleepLog(false);
                DumpPreferenceActivity.updataChargeLog(false);
                DumpPreferenceActivity.updateCmuxLog(false);
                DumpPreferenceActivity.updateMtkCmuxLog(false);
            }
        }
    }

    void removeTick(Context context) {
        Log.d(TAG, " ---> enter removeTick <---");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mSharedPreferencesEdt = sharedPreferences.edit();
        // Because of the contains check, an absent key stays absent rather than being written as
        // false.
        boolean isKeyExist = sharedPreferences.contains("pref_key_tcpdump_switch");
        Log.d(TAG, "isKeyExist ---> " + isKeyExist);
        if (isKeyExist) {
            boolean switchValue = sharedPreferences.getBoolean("pref_key_tcpdump_switch", false);
            Log.d(TAG, "switchValue1 ---> " + switchValue);
            // Writes only when the switch is on. commit saves synchronously, and the next log
            // reads the value back from the same preferences.
            if (switchValue) {
                mSharedPreferencesEdt.putBoolean("pref_key_tcpdump_switch", false);
                mSharedPreferencesEdt.commit();
                Log.d(TAG, "switchValue2 ---> " + sharedPreferences.getBoolean("pref_key_tcpdump_switch", false));
            }
        }
    }
}
