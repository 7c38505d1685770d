/*
 * Runs a background thread, started by the constructor, that loops about once a second until stop.
 * While file logging is on, it reads the first CPU and skin temperatures and asks the logger to
 * write a line when they look notable, at most one line per 2 seconds. While the overlay is shown,
 * it refreshes it on every pass.
 */
package com.android.huawei.projectmenu;

import android.os.IThermalService;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.Temperature;
import android.util.Log;

public final class TemperatureTracker {
    private static final String TAG = "TemperatureTracker";

    private static final int HOT_LOG_CRITICAL = 50;
    private static final int COLD_LOG_CRITICAL = 45;
    private static final int HOT_DIFF = 10;

    private TemperatureLogger mLogger = null;
    private CheckerThread mThread = null;
    /**
     * Milliseconds slept between passes.
     */
    private int mSamplingInterval = 1000;

    private class CheckerThread extends Thread {
        /**
         * volatile so the flag cleared by stop is seen by the running thread.
         */
        private volatile boolean mRunning = true;

        public CheckerThread() {
            super("TemperatureCheckerThread");
        }

        @Override
        public void run() {
            int iColdTemp = -1;

            IThermalService mThermal = IThermalService.Stub.asInterface(ServiceManager
                    .getService("thermalservice"));

            int iLastHotTemp = -1;
            int iHotTemp = -1;
            long mLastWriteTime = -1;
            while (mRunning) {
                try {
                    if (TemperatureLogger.mRecordLog) {
                        long now = System.currentTimeMillis();
                        // mLastWriteTime changes only on a write, so readings are taken on every
                        // pass but skipped for 2 s after each written line.
                        if ((now - mLastWriteTime) >= 2000) {
                            if (mThermal != null) {
                                iHotTemp = (int) mThermal.getCurrentTemperaturesWithType(Temperature.TYPE_CPU)[0].getValue();
                                iColdTemp = (int) mThermal.getCurrentTemperaturesWithType(Temperature.TYPE_SKIN)[0].getValue();
                            }
                            // The first reading only sets the baseline. After that, a line is
                            // written when the CPU reading passes 50, moves more than 10 from the
                            // last one, or the skin reading passes 45 and exceeds the CPU one. For
                            // example, 38 then 49 writes, as does skin 46 with CPU 44. Without the
                            // thermal service both readings stay -1 and nothing is written.
                            if ((iLastHotTemp > 0)
                                    && ((iHotTemp > HOT_LOG_CRITICAL)
                                    || (Math.abs(iLastHotTemp - iHotTemp) > HOT_DIFF)
                                    || (iColdTemp > COLD_LOG_CRITICAL && iColdTemp > iHotTemp))) {
                                mLogger.writeAllLogToFile();
                                mLastWriteTime = now;
                            }
                            iLastHotTemp = iHotTemp;
                        }
                    }
                    if (TemperatureLogger.mHasShowDebugOnScreen) {
                        mLogger.updateDebugOnScreen();
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Error reading temperature", e);
                } catch (Exception e) {
                    Log.e(TAG, "Error reading or parsing temperature", e);
                }

                try {
                    Thread.sleep(mSamplingInterval);
                } catch (InterruptedException e) {
                }
            }
        }

        public void stopCheckerThread() {
            mRunning = false;
        }
    }

    public TemperatureTracker(TemperatureLogger logger) {
        mLogger = logger;
        mThread = new CheckerThread();
        mThread.start();
    }

    public void stop() {
        mThread.interrupt();
        mThread.stopCheckerThread();
    }
}
