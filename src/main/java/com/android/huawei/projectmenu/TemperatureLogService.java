/*
 * Android service that owns the logger and tracker, keeps the latest battery temperature from
 * battery broadcasts for the collector to read, and re-applies the logging settings each time it
 * is started.
 */
package com.android.huawei.projectmenu;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

public class TemperatureLogService extends Service{
    /**
     * Tenths of a degree Celsius, as sent in the battery broadcast; stays 0 until the first
     * broadcast arrives.
     */
    private int mBatteryTemperature;

    protected TemperatureLogger mLogger;

    protected TemperatureTracker mTemperatureTracker;

    public int getBatteryTemperature()
    {
        return mBatteryTemperature;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setForeground(true);
        mLogger = new TemperatureLogger(this);
        // Built after the logger because it takes the logger and starts its thread at once.
        mTemperatureTracker = new TemperatureTracker(mLogger);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed broadcasts are sticky, so registering delivers the last one straight
        // away.
        registerReceiver(mBatteryChangeReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command re-reads the system properties through toggle, so starting the
        // service again applies changed settings.
        mLogger.toggle();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tracker stops first so no further samples reach the logger. stop() then clears the
        // recording flag, removes the overlay and closes the writer, whatever toggle just did.
        mTemperatureTracker.stop();
        mLogger.toggle();
        mLogger.stop();
        unregisterReceiver(mBatteryChangeReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private BroadcastReceiver mBatteryChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A missing extra yields 0.
                mBatteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            }
        }
    };
}
