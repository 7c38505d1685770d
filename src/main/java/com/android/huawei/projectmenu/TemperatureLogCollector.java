/*
 * Gathers one snapshot of device readings for the temperature log: CPU and skin temperatures from
 * the thermal service, battery temperature from the owning service, battery current and CPU, GPU
 * and DDR frequencies from sysfs files, screen brightness, cellular level, Wi-Fi RSSI, an ipps
 * policy byte and per-satellite GPS SNR. Each getter turns its reading into a string. The two
 * public builders join those strings, tab-separated for the log file or as four labelled lines for
 * the on-screen overlay. The only state kept between calls is the time of the last top run, which
 * limits that output to once per 30 seconds.
 */
package com.android.huawei.projectmenu;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IThermalService;
import android.os.ServiceManager;
import android.os.Temperature;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TemperatureLogCollector {
    private static final String CURRENT_PATH = "/sys/class/power_supply/Battery/current_now";
    private static final String CPU_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
    private static final String GPU_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_gpu_cur_freq";
    private static final String DDR_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_ddr_cur_freq";
    private static final String IPPS_POLICY_PATH = "/dev/ipps_policy";

    private ContextWrapper mContext = null;

    private IThermalService mThermal = null;
    /**
     * Starts at -1 so the first getLogInfoForFile call always appends top output, since now minus
     * -1 exceeds 30,000 ms.
     */
    private long mLastTopCmdTime = -1;

    public TemperatureLogCollector(ContextWrapper context) {
        mContext = context;
        // asInterface yields null when no service is registered under that name; the temperature
        // getters check for null and keep -1.
        mThermal = IThermalService.Stub.asInterface(ServiceManager.getService("thermalservice"));
    }

    private String getHotTempInfo() {
        // Stays -1 when the thermal service is missing, has no reading or the call throws.
        int iHotTemp = -1;

        try {
            if(mThermal != null) {
                // Uses only the first CPU-type entry and truncates its float, so 41.7 gives 41; an
                // empty array throws inside the try and leaves -1.
                iHotTemp = (int) mThermal.getCurrentTemperaturesWithType(Temperature.TYPE_CPU)[0].getValue();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "" + iHotTemp;
    }

    private String getColdTempInfo() {
        int iColdTemp = -1;
        try {
            if (mThermal != null) {
                // Same pattern with the first skin-type entry, which fills the cold column.
                iColdTemp = (int) mThermal.getCurrentTemperaturesWithType(Temperature.TYPE_SKIN)[0].getValue();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "" + iColdTemp;
    }

    private String getCurrent() {
        return "" + FileOpenHelper.readFileFirstLine(CURRENT_PATH);
    }

    private String getBatteryTempInfo() {
        // mContext must be a TemperatureLogService or the cast throws. The service stores the
        // battery broadcast's temperature in tenths of a degree Celsius, and integer division
        // drops the fraction, so 356 gives 35.
        return "" + ((TemperatureLogService)mContext).getBatteryTemperature()/10;
    }

    private String getCPUFreqInfo() {
        return "" + FileOpenHelper.readFileFirstLine(CPU_FREQ_PATH);
    }

    private String getGPUFreqInfo() {
        return ""+ FileOpenHelper.readFileFirstLine(GPU_FREQ_PATH);
    }

    private String getDdrFreqInfo() {
        return ""+ FileOpenHelper.readFileFirstLine(DDR_FREQ_PATH);

    }

    private String getLcdBrightness() {
        // Falls back to 255 when the brightness setting is absent.
        return "" + Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    private String getSignalStrength() {
        SignalStrength mSignalStrength = ((TelephonyManager) mContext.getSystemService(
                Context.TELEPHONY_SERVICE)).getSignalStrength();
        if (null == mSignalStrength) {
            return "error";
        }

        // getLevel reports a coarse bar level from 0 to 4, not a value in dBm.
        return "" + mSignalStrength.getLevel();
    }

    private String getWifiLevel() {
        WifiManager mWifiService = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        WifiInfo mWifiInfo = mWifiService.getConnectionInfo();
        if (null == mWifiInfo) {
            return "error";
        }

        // RSSI in dBm, for example -55.
        return "" + mWifiInfo.getRssi();
    }

    private String getGpsLevel() {
        LocationManager lm  = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        GpsStatus  gpsstatus = lm.getGpsStatus(null);
        if (null == gpsstatus)
            return "error";

        Iterable<GpsSatellite> allSatellites = gpsstatus.getSatellites();
        if(null == allSatellites)
            return "error";

        ArrayList<Float> snr = new ArrayList<Float>();
        for(GpsSatellite gs : allSatellites) {
            snr.add(gs.getSnr());
        }
        // Prints the SNR list in ArrayList form, such as "[23.0, 31.5]", or "[]" when no
        // satellites are reported.
        return "" + snr.toString();
    }

    private String getIppsPolicy() {
        return ""+ FileOpenHelper.readFileOneByte(IPPS_POLICY_PATH);

    }

    /**
     * Runs the command without a shell and returns its standard output with each line ended by
     * '\n'. It returns "error" when the process cannot start, the reader cannot be made or a read
     * fails, and any partial output read before a failure is dropped.
     */
    private String execCommand(String command) {
        Runtime runtime = Runtime.getRuntime();
        Process proc;
        try {
            proc = runtime.exec(command);
        } catch (Exception e) {
            return "error";
        }
        InputStream inputstream = proc.getInputStream();
        InputStreamReader inputstreamreader;
        try {
            inputstreamreader = new InputStreamReader(inputstream, "UTF-8");
        } catch (Exception e) {
            return "error";
        }
        BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
        String line = "";
        StringBuilder sb = new StringBuilder(line);
        try {
            while ((line = bufferedreader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (Exception e) {
            return "error";
        } finally {
            if (bufferedreader != null) {
                try {
                    bufferedreader.close();
                } catch (IOException e) {
                }
            }
            proc.destroy();
        }
        return sb.toString();
    }

    public String getLogInfoForFile() {
        StringBuilder sbDebug = new StringBuilder();
        // Tab-separated, in the same column order as LOG_TITLE. The hot and cold readings fall
        // back to -1 and the signal, Wi-Fi and GPS readings to "error", so those columns stay
        // filled.
        sbDebug.append(getHotTempInfo()).append("\t")
                .append(getColdTempInfo()).append("\t")
                .append(getBatteryTempInfo()).append("\t")
                .append(getCurrent()).append("\t")
                .append(getCPUFreqInfo()).append("\t")
                .append(getGPUFreqInfo()).append("\t")
                .append(getDdrFreqInfo()).append("\t")
                .append(getLcdBrightness()).append("\t")
                .append(getSignalStrength()).append("\t")
                .append(getWifiLevel()).append("\t")
                .append(getIppsPolicy()).append("\t")
                .append(getGpsLevel());

        long now = System.currentTimeMillis();
        // Appends one top run only if more than 30 s have passed since the last run; calls at 0 s,
        // 20 s and 35 s give top output on the first and third only.
        if ((now - mLastTopCmdTime) > 30 * 1000) {  //30s top 5 log
            // The top output follows the GPS column with no tab or newline between them, and its
            // own lines end with '\n', so log entries that carry it span several lines.
            sbDebug.append(execCommand("top -m 5 -n 1"));
            mLastTopCmdTime = now;
        }
        return sbDebug.toString();
    }

    public String getLogInfoForScreen() {
        StringBuilder sbCommon = new StringBuilder();

        // Only the two thermal readings, battery temperature and current go to the overlay, one
        // labelled line each.
        sbCommon.append("HotTemp:").append(getHotTempInfo()).append("\n")
                .append("ColdTemp:").append(getColdTempInfo()).append("\n")
                .append("BatteryTemp:").append(getBatteryTempInfo()).append("\n")
                .append("Current:").append(getCurrent());
        return sbCommon.toString();
    }
}
