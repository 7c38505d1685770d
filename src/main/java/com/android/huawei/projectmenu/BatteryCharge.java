/*
 * Shows the battery level and temperature from battery-change broadcasts and uses the level to
 * switch the charger on or off. While the activity is resumed, the receiver compares each level
 * percentage against BATTERY_LEVEL_MIN and BATTERY_LEVEL_MAX. The minimum is chosen in
 * setBatteryLevelMin from a capacity node. At or above the maximum the receiver disables charging
 * through a sysfs node, and it marks completion once the level is above the minimum. onPause
 * unregisters the receiver and re-enables charging, and it clears the window flags when completion
 * was reached.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BatteryCharge extends Activity {
    private static final String TAG = "BatteryCharge";
    private TextView mTitle;
    private TextView mBatteryLevel;
    private TextView mTemperature;
    private TextView mTipsText;
    private IntentFilter mIntentFilter;
    /**
     * Reset in each onResume and set by the receiver once the level passes the minimum; onPause
     * reads it to decide whether to clear the window flags.
     */
    private boolean mIsChargeComplete = false;
    /**
     * Set true in each onResume and cleared after the completion screen is first shown, so the
     * wake-up and green title happen once per resume.
     */
    private boolean mIsExitActivity = false;
    /**
     * The node text is expected to carry four characters before the number, which
     * getBatteryCapacity strips.
     */
    private static String BATTERY_CAPACITY_NODE = "/sys/kernel/debug/boardid/common/gas_gauge/capacity_2m";

    /**
     * The upper bound is fixed. The lower bound starts at 55 and is recomputed on every resume
     * from the battery capacity.
     */
    private static final int BATTERY_LEVEL_MAX = 70;
    private int BATTERY_LEVEL_MIN = 55;

    /*************************** Charge API *************************/
    private static final String DEV_CHARGE_PATH = "sys/bus/i2c/devices/1-006b/enable_charger";
    /**
     * Written as one byte by FileOutputStream.write(int).
     */
    private static final char ENABLE_CHARGE = '1';
    private static final char UNENABLE_CHARGE = '0';/*************************** Charge API *************************/

    private Window window = null;
    private PowerManager.WakeLock wakelock = null;

    /**
     * Window attributes captured in onCreate and passed back to setAttributes in cleanFlags.
     */
    private WindowManager.LayoutParams mCurrent = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.battery_charge);

        mTitle = (TextView) findViewById(R.id.title);
        mBatteryLevel = (TextView) findViewById(R.id.batteryLvl);
        mTemperature = (TextView) findViewById(R.id.temperature);
        mTipsText = (TextView) findViewById(R.id.tips);
        mTipsText.setText(R.string.battery_charge_tips);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        window = getWindow();
        mCurrent = window.getAttributes();
        Log.e(TAG, "mCurrent = " + mCurrent);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsExitActivity = true;

        addFlags();

        mIsChargeComplete = false;
        setBatteryLevelMin();

        // Registered after the minimum is set. ACTION_BATTERY_CHANGED is sticky, so the receiver
        // gets the current state as soon as it is registered.
        registerReceiver(mIntentReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mIntentReceiver);
        // Charging is turned back on at every pause, whether or not this activity turned it off.
        chargeCtl(ENABLE_CHARGE);

        Log.e(TAG, "onPause  mIsChargeComplete = " + mIsChargeComplete);
        if (mIsChargeComplete) {
            cleanFlags();
        }

        Log.e(TAG, "onPause!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestory!");
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            int mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int mBatteryCurrentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Converts to a percentage; for example, level 45 on scale 50 gives 90.
            int batteryLevelPer = (mBatteryCurrentLevel * 100) / mBatteryScale;
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                Log.e(TAG, "batterylevel = " + batteryLevelPer);
            }

            String sTemperature = getResources().getString(R.string.battery_charge_temperature) + " "
                    + tenthsToFixedString(temperature) + getResources().getString(R.string.battery_charge_temperature_units);

            mBatteryLevel.setText(getResources().getString(R.string.battery_info_level_label) + batteryLevelPer);
            mTemperature.setText(sTemperature);

            Log.e(TAG, "action = " + action);
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                Log.d(TAG, "BATTERY_LEVEL_MIN ---> " + BATTERY_LEVEL_MIN);
                // With the minimum at 50: a level of 50 stays incomplete and prompts charging, 60
                // marks completion, and 75 disables the charger as well.
                if (batteryLevelPer <= BATTERY_LEVEL_MIN) {
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        mTitle.setText(R.string.battery_charge_charging);
                        mTitle.setTextColor(Color.RED);
                    } else {
                        mTitle.setText(R.string.battery_charge_connect_charger);
                        mTitle.setTextColor(Color.WHITE);
                    }
                } else if (batteryLevelPer >= BATTERY_LEVEL_MAX) {
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        chargeCtl(UNENABLE_CHARGE);
                    }
                    mIsChargeComplete = true;
                } else if ((batteryLevelPer > BATTERY_LEVEL_MIN) && (batteryLevelPer < BATTERY_LEVEL_MAX)) {
                    mIsChargeComplete = true;
                }
                Log.e(TAG, "mIsExitActivity = " + mIsExitActivity);
                if ((true == mIsChargeComplete) && (true == mIsExitActivity)) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // The wake lock is acquired only to turn the screen on and is released
                    // straight away. FLAG_KEEP_SCREEN_ON then keeps the screen on until
                    // cleanFlags.
                    wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                    wakelock.acquire();
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    wakelock.release();

                    mIsExitActivity = false;
                    mTitle.setText(R.string.battery_charge_completely);
                    mTitle.setTextColor(Color.GREEN);
                }
            }
        }
    };

    /**
     * Formats tenths of a degree. 253 gives "25.3" and -25 gives "-2.5". For -5 the integer part
     * is 0, so the "-" is added explicitly, giving "-0.5".
     */
    private final String tenthsToFixedString(int x) {
        int tens = x / 10;
        return (x < 0 && tens == 0 ? "-" : "") + tens + "." + Math.abs(x - 10 * tens);
    }

    /**
     * Opens the node fresh each time, overwriting it, and writes a single character. Open or write
     * failures are only logged.
     */
    private void chargeCtl(char chargeMode) {
        FileOutputStream os1 = null;
        try {
            os1 = new FileOutputStream(DEV_CHARGE_PATH, false);
            try {
                os1.write(chargeMode);
            } catch (IOException e) {
                Log.e(TAG, "can not write");
                e.printStackTrace();
            } finally {
                try {
                    os1.close();
                } catch (IOException e) {
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A capacity up to 3200 gives 55, up to 4100 gives 50, and above that 45; for example, 4000
     * gives 50.
     */
    public void setBatteryLevelMin() {
        int batteryCapacity = this.getBatteryCapacity();
        // -121 is the sentinel getBatteryCapacity returns for an empty read; it leaves the
        // previous minimum in place. For example, a capacity of 4000 gives 50.
        if (-121 == batteryCapacity) {
            Toast.makeText(this, "Battery capacity can not be gained, pls check it!", Toast.LENGTH_SHORT).show();
        } else if (batteryCapacity <= 3200) {
            BATTERY_LEVEL_MIN = 55;
        } else if (batteryCapacity <= 4100) {
            BATTERY_LEVEL_MIN = 50;
        } else {
            BATTERY_LEVEL_MIN = 45;
        }
    }

    /**
     * Returns -121 when the node reads empty. Otherwise it trims the text, turns newlines into
     * spaces, drops the first four characters and parses the rest as an int.
     */
    public int getBatteryCapacity() {
        String BatteryCapacity = FileOpenHelper.readFileByChars(BATTERY_CAPACITY_NODE);
        if (BatteryCapacity.equals("")) {
            return -121;
        } else {
            Log.d(TAG, "BatteryCapacity ---> " + BatteryCapacity);
            String StrBatterytmp = BatteryCapacity.trim().replace("\n", " ").substring(4);
            Log.d(TAG, "BatteryCapacity value ---> " + Integer.parseInt(StrBatterytmp));
            return Integer.parseInt(StrBatterytmp);
        }
    }

    /**
     * Lets the activity appear over the lock screen and dismiss the keyguard while it is resumed.
     */
    private void addFlags() {
        /* show over the lock screen */
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Called only from onPause after completion was reached. It removes the keep-on and
     * lock-screen flags and then reapplies the attributes captured in onCreate.
     */
    private void cleanFlags() {
        /* clear light up */
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.setAttributes(mCurrent);
    }

}
