/*
 * Collects the Java entry points into the native library "projectmenu", which is loaded once when
 * the class is initialized. Most members are static native methods called without an instance. The
 * constructor matters for the light call, which passes back the handle from init_native_test, and
 * for resetting the shared PLMN list. Constants and public static fields keep values at class
 * level, shared by every caller.
 */
package com.android.huawei.projectmenu;

import java.util.ArrayList;

public class ProjectMenu {
    /**
     * Single-bit values (1, 2, 4, 8, 16), so several can be OR-ed into one int and tested
     * separately with &.
     */
    public static final int CAMERA_PREVIEW = 0x1;
    public static final int CAMERA_FLASH = 0x2;
    public static final int VIBRATOR_FLAG = 0x4;
    public static final int SPEAKER_FLAG = 0x8;
    public static final int LCD_LIGHT = 0x10;

    public static final int LIGHT_FLASH_NONE = 0x0;
    public static final int LIGHT_FLASH_MAX = 0x3;

    /**
     * Static and shared by all instances, yet each constructor replaces it with a new empty list.
     * A list obtained earlier through getPlmnNode is then no longer the one this field refers to.
     */
    public static ArrayList<StringBuilder> mListPlmn;
    public static String m_nv114;
    public static String m_nvcolor;
    public static int m_getUSBPort;
    public static String m_imei;
    public static String m_hw_ver;

   /**
    * Value returned by init_native_test. The Java code only stores it and passes it back to
    * setLight_native_test.
    */
   private int mNativePointer;

   static {
        // Runs at class initialization, before any native method or the constructor can be used.
        // If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError and the
        // class cannot be used.
        System.loadLibrary("projectmenu");
    }

    public ProjectMenu(){
	// 50 is only an initial capacity, so the list can grow past it.
	mListPlmn = new ArrayList<StringBuilder>(50);
      	mNativePointer =init_native_test();
    }

    private static native int init_native_test();
    private static native void setLight_native_test(int nativePointer, int light, int color, int flashMode, int onMs, int offMs, int brightnessMode);
    /**
     * Package-private and non-static, because it needs this instance's mNativePointer. Only the
     * low 8 bits of brightness are kept, so 300 becomes 300 & 255 = 44 and level 0x80 gives colour
     * 0xff808080. Flash mode and both timing arguments are passed as 0.
     */
    void setLightBrightness_UNCHECKED_test(int light, int brightness, int brightnessMode) {
	    int level = 255 & brightness;
	    // opaque grey with the brightness level in every colour channel
	    setLight_native_test(mNativePointer, light, 0xff000000 | level << 16 | level << 8 | level, 0, 0, 0, brightnessMode);
	}
    public static native boolean setModemLogFlag(int flag);
    public static native void setLightTest(int type);
    public static native int getPAStatus();
    public static native boolean setPAStatus(int status);
    public static native String getSignalQuality(String radioType);
    public static native boolean ctrlUSBSwitch(int mode);
    public static native String getSHVersion(int flag);
    public static native String getNetworkStatus(String radioType);
    public static native int getQfuseStatus();
    public static native boolean setNetworkMode(int mode);
    public static native boolean setStateByBalongAt(String command);
    public static native int serviceDomainGetting();
    public static native String getHSPAInfo(String type);
    public static native int getNetWorkMode();
    public static native String readHWBoardID();

    public static native int getWakeFlag();

    public static native String readMemType();
    public static native String getBoardInfo();
    public static native boolean writeNV175(String time, int staout, int endout);
    public static native String readLCDID();
    public static native boolean diagLock();
    public static native boolean updateModemAndApp();
    public static native String get_oeminfo(int physOffset);
    public static native boolean set_oeminfo(int id,int offset,String set_data);
    public static native String get_sninfo();
    public static native boolean updateCompass();
    public static native boolean InitNVBkInfo();
    public static native boolean initPLMN();
    /**
     * Returns the shared static list itself, not a copy, so changes made through it are seen by
     * every holder of the field.
     */
    public ArrayList<StringBuilder> getPlmnNode()
    {
    	return mListPlmn;
    }

    public static native boolean readNVThemeColor();
    public static native boolean writeNVThemeColor(String color);
    public static native boolean lockFreq(int freq);
    public static native boolean readNv114();
    public static native boolean setWakeFlag(int wakeflag);

    public static native int getATLockStatus();
    public static native boolean  setATLockOpen();
    public static native boolean setChangingFlag(int type);
    public static native int getChargingFlag();
    public static native boolean  stopCharge();

    public static native boolean logOnOff(int value);
    public static native boolean logPrioritySetting(int value);
    public static native int logSwitchQuery();
    public static native boolean  setATRecFactorySetting();
    public static native String getATLogSWitchValue();
    public static native boolean setATLogSwitch(String switchValue);
    public static native boolean serviceDomainSetting(int value);
    public static native int getCardMode(String modem);
    public static native boolean setCardMode(String mode);
    public static native boolean setATLockClose(String password);

    public static native boolean diagLockStateQuery();
    public static native boolean diagUnLock(String pwd);
    public static native String getCompassInfo();
    public static native String getGsensorInfo();
    public static native String getCamSensorInfo();

    public static native String getTouchScreenVersion();
    public static native String getTouchScreenTypeInfo();

    public static native int getUSBMode();
    public static native int getSimLockStatus();

    public static native int getPAStatusForMate();
    public static native boolean setPAStatusForMate(int status);
    public static native boolean setUSBMode(int factoryFlag);

    public static native int touchScreenFirmwareUpgrade();
    public static native int export_OTP_QCN();

    public static native String get_simoffline(int type);

    public static native int getLteRoamStatus();

    public static native boolean innerSdCardOnly(String innerSupportOnly);
    public static native boolean lockCdmaFreq(String band);
    public static native String readBoardID();
    public static native String readFlashID();
    public static native String  getSHVersionWapper(int type,String modem);

    public static native String  getTouchScreenID();
}
