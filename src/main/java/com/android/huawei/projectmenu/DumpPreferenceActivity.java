/*
 * Builds a settings screen of log switches and turns each toggle into a device-side action. An
 * action may start or stop init services through the ctl.start and ctl.stop properties, write
 * sysfs debug values, set log-tag or persist properties, send an AT command string, or run a
 * tcpdump child process. onCreate loads one of two preference XML layouts and caches each switch
 * by its key. onPreferenceTreeClick matches the clicked preference by identity against those
 * fields, reads that switch's stored boolean from the default SharedPreferences and passes it to
 * the matching update method. The two temperature switches share the persist.service.tm2
 * properties, and the tcpdump process handle is held in a static field shared by every instance.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DumpPreferenceActivity extends PreferenceActivity {
    private static final String TAG = "DumpPreferenceActivity";

    // ID of the log control dialog
    private static final int DIALOG_DUMP_OPEN = 0;
    private static final int DIALOG_CHARGING_LOG_FLAG = 1;
    // Key of the log
    private Preference mDumpLogPref;
    private Preference mModemLogPref;
    private Preference mSleepLogPref;
    private Preference mChargingLogPref;
    private Preference mATLogPref;
    private Preference mCmuxLogPref;
    private Preference mMtkCmuxLogPref;
    private Preference mMmsLogPref;
    private Preference mTM2DebugInfoLogPref;
    private Preference mTM2DebugShowLogPref;
    private Preference mTcpdumpLogPref;
    /**
     * Handle of the running tcpdump child process, or null when none was started or the last one
     * was stopped; being static, it outlives any single activity instance.
     */
    private static Process mProcess = null;

    /**
     * Written to this sysfs debug parameter to switch logging on or off, then read back so the log
     * shows the value the kernel actually holds.
     */
    private static final String CMUX_LOG_PATH = "/sys/module/n_gsm_qsc/parameters/debug";
    private static final String CMUX_LOG_OPEN = "255";
    private static final String CMUX_LOG_CLOSE = "0";

    /**
     * Same write-then-read-back scheme as the CMUX constants above, on a different module's debug
     * parameter and with 1 instead of 255 as the on value.
     */
    private static final String MTK_CMUX_LOG_PATH = "/sys/module/n_gsm_mtk/parameters/debug";
    private static final String MTK_CMUX_LOG_OPEN = "1";
    private static final String MTK_CMUX_LOG_CLOSE = "0";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The result picks which of the two preference layouts is loaded; both are looked up with
        // the same keys below.
        if(ProjectMenuAct.isCompleted()) {
            addPreferencesFromResource(R.xml.complete_dump_preferences);
        } else {
            addPreferencesFromResource(R.xml.dump_preferences);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // findPreference returns null for a key absent from the loaded layout, and a null field
        // never equals a clicked preference, so that switch's branch in onPreferenceTreeClick is
        // simply never taken.
        mDumpLogPref = findPreference("pref_key_dump_switch");
        mModemLogPref = findPreference("pref_key_modem_switch");
        mSleepLogPref = findPreference("pref_key_sleep_log_switch");
        mChargingLogPref = findPreference("pref_key_charging_switch");
        mATLogPref = findPreference("pref_key_at_log_switch");
        mCmuxLogPref = findPreference("pref_key_cmux_log_switch");
        mMtkCmuxLogPref = findPreference("pref_key_mtk_cmux_log_switch");
        mMmsLogPref = findPreference("pref_key_mms_switch");
        mTcpdumpLogPref = findPreference("pref_key_tcpdump_switch");
        mTM2DebugInfoLogPref = findPreference("pref_key_tm2debuginfo_switch");
        mTM2DebugShowLogPref = findPreference("pref_key_tm2debugshow_switch");

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mDumpLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean enable = sharedPref.getBoolean("pref_key_dump_switch", false);

            Log.d(TAG, "onPreferenceTreeClick enable is " + enable);
            updataDumpService(enable);
        } else if (preference == mModemLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean enable = sharedPref.getBoolean("pref_key_modem_switch", false);
            if (enable) {
                // The checkbox state is passed on as an int flag: 1 when checked, 0 when
                // unchecked.
                ProjectMenu.setModemLogFlag(1);
            } else {
                ProjectMenu.setModemLogFlag(0);
            }
        } else if (preference == mChargingLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean enable = sharedPref.getBoolean("pref_key_charging_switch", false);
            Log.d(TAG, "charge log enable=" + enable);
            updataChargeLog(enable);
        } else if (preference == mSleepLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean enable = sharedPref.getBoolean("pref_key_sleep_log_switch", false);
            Log.d(TAG, "sleep log enable=" + enable);
            updataSleepLog(enable);
        } else if (preference == mATLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean enable = sharedPref.getBoolean("pref_key_at_log_switch", false);
            Log.d(TAG, "at log enable=" + enable);
            updateATLog(enable);
        } else if (preference == mCmuxLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean enable = sharedPref.getBoolean("pref_key_cmux_log_switch", false);
            Log.d(TAG, "cmux log enable=" + enable);
            updateCmuxLog(enable);
        } else if (preference == mMtkCmuxLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean enable = sharedPref.getBoolean("pref_key_mtk_cmux_log_switch", false);
            Log.d(TAG, "mtk cmux log enable=" + enable);
            updateMtkCmuxLog(enable);
        } else if (preference == mMmsLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Each of the remaining branches skips its update if no SharedPreferences instance is
            // returned.
            if(sharedPref != null) {
                updateMmsLog(sharedPref.getBoolean("pref_key_mms_switch", false));
            }
         } else if (preference == mTcpdumpLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if(sharedPref != null) {
                updateTcpdumpLog(sharedPref.getBoolean("pref_key_tcpdump_switch", false));
            }
        } else if (preference == mTM2DebugInfoLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if(sharedPref != null) {
                updateTemperatureFileLog(sharedPref.getBoolean("pref_key_tm2debuginfo_switch", false));
            }
        } else if (preference == mTM2DebugShowLogPref) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if(sharedPref != null) {
                updateTemperatureScreenLog(sharedPref.getBoolean("pref_key_tm2debugshow_switch", false));
            }
        }
        // The click is still passed to the superclass, so its default handling of the preference
        // tree, such as opening nested screens, keeps working.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DUMP_OPEN:
                dialog = new AlertDialog.Builder(this).setMessage(R.string.check_sdcard_exist)
                        .setPositiveButton(R.string.yes, null).create();
                break;
            case DIALOG_CHARGING_LOG_FLAG:
                dialog = new AlertDialog.Builder(this).setMessage(R.string.charging_log_open_failed)
                        .setPositiveButton(R.string.yes, null).create();
                break;
            default:
                Log.d(TAG, "error dialog id");
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * All three logcat services are started or stopped together, so one switch controls the app,
     * kernel-message and radio logs as a group.
     */
    static void updataDumpService(boolean dumpFlag) {
        Log.e(TAG, "updataDumpService dumpFlag = " + dumpFlag);
        if (dumpFlag) {
            SystemProperties.set("ctl.start", "applogcat");
            SystemProperties.set("ctl.start", "kmsglogcat");
            SystemProperties.set("ctl.start", "rillogcat");
        } else {
            SystemProperties.set("ctl.stop", "applogcat");
            SystemProperties.set("ctl.stop", "kmsglogcat");
            SystemProperties.set("ctl.stop", "rillogcat");
        }
    }

    /**
     * Same start/stop pattern as the other service switches, for the single modemlogcat service.
     */
    static void updataModemService(boolean modemFlag) {
        if(modemFlag) {
            SystemProperties.set("ctl.start", "modemlogcat");
        } else {
            SystemProperties.set("ctl.stop", "modemlogcat");
        }
    }

    static void updataSleepLog(boolean sleepLog) {
         if(sleepLog) {
            SystemProperties.set("ctl.start", "sleeplogcat");
        } else {
            SystemProperties.set("ctl.stop", "sleeplogcat");
        }
    }

    static void updataChargeLog(boolean chargeLog) {
         if(chargeLog) {
            SystemProperties.set("ctl.start", "chargelogcat");
        } else {
            SystemProperties.set("ctl.stop", "chargelogcat");
        }
    }


    /**
     * The on and off command strings differ only in their last field, 01 versus 00;
     * ProjectMenu.setATLogSwitch is what actually sends them.
     */
    static void updateATLog(boolean atLog) {
        Log.e(TAG, "updateATLog = " + atLog);
        Log.i(TAG, "enter function updateATLog");
        if(atLog) {
            ProjectMenu.setATLogSwitch("AT^RWNV=60015,1,01");
        } else {
            ProjectMenu.setATLogSwitch("AT^RWNV=60015,1,00");
        }
    }

    /**
     * The read-back value is only logged, so a write the kernel rejects shows up in the log but
     * not in the UI.
     */
    static void updateCmuxLog(boolean cmuxLog) {
        String str = "";
        if(cmuxLog) {
            FileOpenHelper.writeFileByChar(CMUX_LOG_PATH, CMUX_LOG_OPEN, false);
            str = FileOpenHelper.readFileByChars(CMUX_LOG_PATH);
            Log.i(TAG,"getupdateCmuxLogValue1 " + str);
        } else {
            FileOpenHelper.writeFileByChar(CMUX_LOG_PATH, CMUX_LOG_CLOSE, false);
            str = FileOpenHelper.readFileByChars(CMUX_LOG_PATH);
            Log.i(TAG,"getupdateCmuxLogValue0 " + str);
        }
    }

    static void updateMtkCmuxLog(boolean mtkCmuxLog) {
        String str = "";
        if(mtkCmuxLog) {
            FileOpenHelper.writeFileByChar(MTK_CMUX_LOG_PATH, MTK_CMUX_LOG_OPEN, false);
            str = FileOpenHelper.readFileByChars(MTK_CMUX_LOG_PATH);
            Log.i(TAG,"getupdateMtkCmuxLogValue1 " + str);
        } else {
            FileOpenHelper.writeFileByChar(MTK_CMUX_LOG_PATH, MTK_CMUX_LOG_CLOSE, false);
            str = FileOpenHelper.readFileByChars(MTK_CMUX_LOG_PATH);
            Log.i(TAG,"getupdateMtkCmuxLogValue0 " + str);
        }
    }

    /**
     * Turning the switch on raises three Mms log tags to VERBOSE, so that verbose logging under
     * those tags shows up in logcat.
     */
    static void updateMmsLog(boolean mmsLog) {

        Log.d(TAG, "updateMmsLog dumpFlag = " + mmsLog);

        // Off clears the tags, as a reboot does.
        if (mmsLog) {
            SystemProperties.set("log.tag.Mms:threadcache", "VERBOSE");
            SystemProperties.set("log.tag.Mms:transaction", "VERBOSE");
            SystemProperties.set("log.tag.Mms:app", "VERBOSE");
        } else {
            SystemProperties.set("log.tag.Mms:threadcache", "");
            SystemProperties.set("log.tag.Mms:transaction", "");
            SystemProperties.set("log.tag.Mms:app", "");
        }
    }

    /**
     * mProcess holds the only handle to the capture. It is static, so a later instance of this
     * screen stops the capture an earlier one started. A null mProcess means there is nothing to
     * stop.
     */
    private void updateTcpdumpLog(boolean tcpdumpLog) {
        // Any earlier capture is destroyed before the new exec, so at most one capture tracked by
        // mProcess runs at a time. The flags capture on all interfaces (-i any) without
        // promiscuous mode (-p), keep whole packets (-s 0) and write them to the file getFileName
        // prepares.
        if(tcpdumpLog) {
            Log.d(TAG, "---> open tcpdump log.");
            String cmd = "/system/xbin/tcpdump -p -i any -s 0 -w " + getFileName();
            try {
                if (mProcess != null) {
                    mProcess.destroy();
                }
                mProcess = Runtime.getRuntime().exec(cmd);
            } catch (Exception e) {
                e.printStackTrace();
                // No capture runs, so the switch shows off.
                ((CheckBoxPreference) mTcpdumpLogPref).setChecked(false);
            }

        } else {
            Log.d(TAG, "---> close tcpdump log.");
            if(mProcess != null) {
                mProcess.destroy();
                mProcess = null;
            }
        }
    }

    /**
     * The service runs while either tm2 property is true and stops only when both are false; for
     * example, screen on with file off starts it, while turning the screen off afterwards stops
     * it. The property must be set before this call, as the two callers do.
     */
    private void updateTemperatureLog() {
        if(SystemProperties.getBoolean("persist.service.tm2.stat", false) ||
           SystemProperties.getBoolean("persist.service.tm2.tofile", false)) {
            startService(new Intent(this, TemperatureLogService.class));
        } else {
            stopService(new Intent(this,TemperatureLogService.class));
        }

    }

    /**
     * Sets the on-screen flag first and then re-evaluates the service, so switching off one flag
     * keeps the service running if the file flag is still on.
     */
    public void updateTemperatureScreenLog(boolean screenLog) {
        if(screenLog) {
            SystemProperties.set("persist.service.tm2.stat", "true");
        } else {
            SystemProperties.set("persist.service.tm2.stat", "false");
        }
        updateTemperatureLog();
    }

    public void updateTemperatureFileLog(boolean debuginfoLog) {
        if(debuginfoLog) {
            SystemProperties.set("persist.service.tm2.tofile", "true");
        } else {
            SystemProperties.set("persist.service.tm2.tofile", "false");
        }
        updateTemperatureLog();
    }

    /**
     * Returns true only for the fully mounted state, so storage mounted read-only, unmounted or
     * removed gives false.
     */
    static boolean checkSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces /data/kern_log.conf with the decimal text of onoff, for example 1 becomes the
     * single character "1". An IOException is only printed, so the caller cannot tell whether the
     * file was written.
     */
    static void setDumpLogFile(int onoff) {
        String argument = null;
        File RECOVERY_DIR = new File("/data/");
        File COMMAND_FILE = new File(RECOVERY_DIR, "kern_log.conf");
        RECOVERY_DIR.mkdirs(); // In case it doesn't exist
        COMMAND_FILE.delete();
        argument = String.valueOf(onoff);

        try {
            FileWriter command = new FileWriter(COMMAND_FILE);
            try {
                command.write(argument);
            } finally {
                command.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the current local time fields with underscores and no zero padding. Time.month is
     * zero-based, so the 3rd of March at 14:05:09 gives year_2_3_14_5_9.
     */
    private String getCurrentTime(){

        Time time = new Time();
        time.setToNow();
        int year = time.year;
        int month = time.month;
        int date = time.monthDay;
        int hour = time.hour;
        int minute = time.minute;
        int second = time.second;
       return year +"_"+month +"_"+date+"_"+hour+"_"+minute+"_"+second;

    }

    /**
     * Builds <external storage>/log/data_<time>.pcap, creating the directory and an empty file
     * first; failures are only logged, and the path is returned either way for tcpdump -w. A
     * second capture started within the same second reuses the same name.
     */
    private String getFileName(){
        String strLogDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/log";
        File logDirectory = new File(strLogDirectory);

        if (!logDirectory.exists()){
            boolean bSuccess = logDirectory.mkdirs();
            Log.d(TAG, "bSuccess of mkdirs ---> " + bSuccess);
        }

        File logFile = new File(logDirectory.getAbsolutePath() + "/data_" + getCurrentTime() + ".pcap");
        if (!logFile.exists()){
            try {
                boolean bSuccess = logFile.createNewFile();
                Log.d(TAG, "bSuccess of create ---> " + bSuccess);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, logFile.toString());
        return logFile.toString();
    }

}
