/*
 * Writes temperature snapshots to rotating log files and shows a small overlay, each switched on
 * or off by a persistent system property that toggle re-reads. The tracker thread calls
 * writeAllLogToFile and updateDebugOnScreen, and the static flags mRecordLog and
 * mHasShowDebugOnScreen, shared with that thread, decide whether it samples and refreshes. File
 * output opens lazily on the first write, reusing the newest log or starting a new one. Each line
 * gets a size and count check first, and a scheduled task flushes the writer every 33 seconds.
 * stop removes the overlay, closes the writer and shuts down the scheduler.
 */
package com.android.huawei.projectmenu;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TemperatureLogger {
    private static final String TAG = "TemperatureDebugLogger";
    /**
     * Message code for overlay text updates, matched in the handler.
     */
    private static final int UPDATE = 20000;
    /**
     * Seconds between scheduled flushes of the log writer.
     */
    private static final long SAVE_PERIOD = 33;
    private SimpleDateFormat mVerboseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Static so the tracker thread can read it through the class; set only through
     * setHasShowDebugOnScreen.
     */
    static boolean mHasShowDebugOnScreen = false;
    /**
     * True while file logging is on; set by startSaveThread once scheduling succeeds and cleared
     * by stopSaveThread.
     */
    static boolean mRecordLog = false;

    private ScheduledExecutorService mExecutorService = null;
    private ContextWrapper mContext = null;
    private TextView mDebugText = null;

    private TemperatureLogCollector mDebugCollector = null;

    private ScheduledFuture mScheduledFuture = null;
    private BufferedWriter mWriter = null;

    private File logFile = null;

    private static final String LOG_DIR = "/data/log/temperaturelog";
    /**
     * When this many or more .log files are found before a write, the oldest by name is deleted.
     */
    private static final int LOG_FILE_NUM_LIMIT = 4;
    /**
     * In bytes; once the current file's on-disk length passes this, a new file is started.
     */
    private static final int LOG_FILE_SIZE_LIMIT = 5000000;
    /**
     * Column order matches getLogInfoForFile; the extra tabs after Time line up with the two tabs
     * that follow each timestamp.
     */
    private static final String LOG_TITLE = "Time\t\t\t\tHotT\tColdT\tBatT\tCurrent\tCpufreq\tGpufreq\tDDRfreq\tLcd\tSignal\tWifi\tIpps\tGps";

    public TemperatureLogger(ContextWrapper context) {
        mContext = context;
        mDebugCollector = new TemperatureLogCollector(context);
        try {
            // If creating the pool throws, the field stays null and file logging can never start,
            // since startSaveThread requires it.
            mExecutorService = Executors.newScheduledThreadPool(1);
        } catch (Exception e) {
        }
    }

    public void toggle() {
        if (SystemProperties.getBoolean("persist.service.tm2.stat", false)) {
            // The flag keeps repeated toggles from adding a second overlay view.
            if (!mHasShowDebugOnScreen) {//show log on screen
                mDebugText = new TextView(mContext);
                mDebugText.setTextSize(10);
                mDebugText.setTextColor(Color.GREEN);
                mDebugText.setShadowLayer(4, 0, 0, Color.BLACK);
                // The text is set once here; later refreshes come from updateDebugOnScreen.
                mDebugText.setText(mDebugCollector.getLogInfoForScreen());
                // A system overlay that takes neither focus nor touches, so input passes through
                // to the windows below.
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.setTitle("TM2");
                ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                        .addView(mDebugText, params);
                setHasShowDebugOnScreen(true);
            }
        } else {
            if (mHasShowDebugOnScreen) {//remove log from screen
                // The flag is cleared before removeView so the tracker stops posting refreshes; a
                // refresh already queued finds mDebugText null and is ignored.
                setHasShowDebugOnScreen(false);
                ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                        .removeView(mDebugText);
                mDebugText = null;
            }
        }
		
        // Both start and stop check mRecordLog, so calling toggle again with unchanged settings
        // changes nothing.
        if (SystemProperties.getBoolean("persist.service.tm2.tofile", false)) {//save log to file
            startSaveThread();
        } else {//stop saving log
            stopSaveThread();
        }
    }

    private File getFileObject(String file) {
        return new File(file);

    }

    /**
     * Returns true only if the log directory exists, holds at least one .log file and the newest
     * of them opens for appending; no header is written to a reopened file.
     */
    private boolean openLogFile() {
        File dir = getFileObject(LOG_DIR);

        boolean bSuccess = false;
        if (dir.exists()) {
            FileFilter logFilter = new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".log");
                }
            };

            File[] fileList = dir.listFiles(logFilter);
            if (0 != getFileNum(fileList)) {
                logFile = new File(
                        dir.getAbsolutePath() + "/" + getNewestLogFile(fileList));
                try {
                    mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true),"UTF-8"));
                    bSuccess = true;
                } catch (IOException e) {
                }
            }
        }
        return bSuccess;
    }

    private void createFile(ContextWrapper context) {
        File dir = getFileObject(LOG_DIR);
        if (!dir.exists()) {
            boolean bSuccess = dir.mkdirs();
            if (!bSuccess) {
                Log.e(TAG, "Error creating log directory");
            }
        }

        // Fourteen digits of local time down to the second, so file names sort by creation time as
        // plain strings, which getNewestLogFile and removeOldestFile rely on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new java.util.Date(System.currentTimeMillis()));
        logFile = new File(dir.getAbsolutePath() + "/"
                + String.format("%s.log", date));

        try {
            Log.i(TAG, String.format("Creating log file %s", logFile.getAbsolutePath()));
            // The previous writer is flushed and closed first so its buffered lines reach the old
            // file before the field is replaced.
            if(mWriter != null){
                mWriter.flush();
                mWriter.close();
            }
            // Opens without append and writes the column header, so each new file starts with the
            // title line.
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile),"UTF-8"));
            mWriter.append(LOG_TITLE);
            mWriter.newLine();
        } catch (IOException e) {
            Log.e(TAG, String.format("Error creating log file %s", logFile.getAbsolutePath()), e);
        }
    }

    protected void startSaveThread() {
        if (!mRecordLog && mExecutorService != null) {
            try {
                // Only the flush task is scheduled, first after 33 s and then every 33 s; the
                // lines themselves are written by saveLog on the tracker thread.
                mScheduledFuture = mExecutorService.scheduleAtFixedRate(mSaveTask,
                        SAVE_PERIOD, SAVE_PERIOD, TimeUnit.SECONDS);
                // Set only after scheduling succeeds, so a failure leaves logging off and the
                // tracker not sampling.
                mRecordLog = true;
            } catch (Exception e) {
                Log.e(TAG, "Error schedule save log file", e);
            }
        }
    }

    protected void stopSaveThread() {
        if (mRecordLog) {
            mRecordLog = false;
            if (mScheduledFuture != null) {
                // Passing false lets a flush already running finish. The writer stays open, and
                // the next saveLog after a restart keeps using it.
                mScheduledFuture.cancel(false);
                mScheduledFuture = null;
            }
        }
    }

    private void saveLog(String info) {
        if (mRecordLog) {
            if (mWriter == null) {//no writer yet: reopen the newest log or create a new one
                if (!openLogFile()) {
                    createFile(mContext);
                }
            }
            try {
                // The checks run before every line, so a line goes to a fresh file once the
                // current one has grown past the size limit.
                limitLogFile();
                mWriter.append(info);
                mWriter.newLine();
            } catch (IOException e) {
                Log.e(TAG, "Error writing log file", e);
            }
        }

    }

    /**
     * Only flushes; between runs, lines stay in the writer's buffer unless it fills.
     */
    private Runnable mSaveTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mWriter != null) {
                    mWriter.flush();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error flushing log file", e);
            }
        }
    };

    public void stop() {
        stopSaveThread();
        if (mExecutorService != null) {
            // shutdown lets no new runs start; the flush task has already been cancelled by
            // stopSaveThread.
            mExecutorService.shutdown();
        }
        if (mHasShowDebugOnScreen) {
            setHasShowDebugOnScreen(false);
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                    .removeView(mDebugText);
            mDebugText = null;
        }
        // A final flush and close so buffered lines are not lost.
        if (mWriter != null) {
            try {
                mWriter.flush();
                mWriter.close();
            } catch (IOException e) {
            }
        }
    }

    private double getFileSize(File file) {
        return file.length();
    }

    private int getFileNum(File[] fileList) {
        return fileList.length;
    }

    /**
     * Returns the name that sorts last as a string, which with timestamp names is the most recent
     * file. fileList must be non-empty, as openLogFile ensures.
     */
    private String getNewestLogFile(File[] fileList) {
        String newestName = fileList[0].getName();
        for (int num = 0; num < fileList.length; num++) {
            String name = fileList[num].getName();
            int res = name.compareTo(newestName);
            if (res > 0) {
                newestName = name;
            }
        }
        return newestName;
    }

    /**
     * Finds the name that sorts first, then deletes the first regular file with that name. Returns
     * whether a file was deleted, false when none matched or the delete failed; limitLogFile
     * ignores the result.
     */
    private boolean removeOldestFile(File[] fileList) {
        String oldestName = fileList[0].getName();
        boolean deleted = false;
        for (int num = 0; num < fileList.length; num++) {
            String name = fileList[num].getName();
            int res = name.compareTo(oldestName);
            if (res < 0) {
                oldestName = name;
            }
        }

        for (int num = 0; num < fileList.length; num++) {
            if (fileList[num].getName().equals(oldestName)) {
                if (fileList[num].isFile()) {
                    if (fileList[num].exists()) {
                        deleted = fileList[num].delete();
                        break;
                    }
                }
            }
        }

        return deleted;
    }

    private void limitLogFile() {
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".log");
            }
        };
        // Counts .log files in the current file's directory; with four such files the oldest is
        // removed, leaving three before this line is written.
        File[] fileList = logFile.getParentFile().listFiles(fileFilter);

        if (getFileNum(fileList) >= LOG_FILE_NUM_LIMIT) {
            removeOldestFile(fileList);
        }

        // length reports bytes already on disk, so data still in the writer's buffer is not
        // counted until flushed.
        if (getFileSize(logFile) > LOG_FILE_SIZE_LIMIT) {
            createFile(mContext);
        }
    }

    private static void setHasShowDebugOnScreen(boolean show) {
        mHasShowDebugOnScreen = show;
    }

    //write log to file
    public void writeAllLogToFile() {
        String info = mDebugCollector.getLogInfoForFile();
        String date = mVerboseFormat.format(new java.util.Date(System.currentTimeMillis()));
        // Each line is the millisecond timestamp, two tabs, then the tab-separated readings.
        saveLog(String.format("%s\t\t%s",date, info));
    }

    /**
     * Called from the tracker thread. The text travels in a message so the TextView is only
     * touched on the thread that created this logger, whose looper the handler uses.
     */
    public void updateDebugOnScreen() {
        String debugString = mDebugCollector.getLogInfoForScreen();
        Message msg = Message.obtain(null, UPDATE, debugString);
        handler.sendMessage(msg);
    }

    /**
     * Bound to the looper of the thread running the constructor, so that thread must have one.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE: {
                    // Null once the overlay has been removed, in which case queued updates are
                    // dropped.
                    if (mDebugText != null) {
                        mDebugText.setText((String)msg.obj);
                    }
                }
                break;
            }
        }

    };
}
