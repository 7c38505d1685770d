/*
 * Drives the two USB screens reached from row 1 of the background menu and checks the system
 * properties and item files behind them. The ro.modem.type property chosen before opening the list
 * decides how many USB modes the mode dialog offers, and sys.usb.state decides which port row
 * starts checked. Clicking a port row writes the config and waits for the state to match it, so
 * one test changes the state from another thread while the click waits.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsbSettingsTest {
    /**
     * The state a helper thread writes while a port click waits; the persisted config must end
     * equal to it.
     */
    private static final String MANUFACTURE = "modem,nmea,mass_storage,adb,diag,default_mode";

    private static USBSettingsList usbList(String modem) throws Exception {
        SystemProperties.set("ro.modem.type", modem);
        BackGroundSetting menu = Phone.start(new Intent("com.android.huawei.BACKGROUNDSETTING"));
        // Each call starts a new menu, so each call also sets a fresh modem type for the list.
        shadowOf(menu.getListView()).performItemClick(1);
        return Phone.startNext();
    }

    /** Opens the mode dialog, checks its row count and picks a mode; returns the result dialog. */
    private static AlertDialog chooseMode(USBSettingsList list, int rows, int which) {
        // Row 1 opens the mode dialog; its row count depends on the modem type, e.g. two for
        // "balong" and three for "MTK,6085".
        shadowOf(list.getListView()).performItemClick(1);
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rows, modes.getListView().getAdapter().getCount());
        shadowOf(modes).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static UsbSetting usbSetting(String state) throws Exception {
        SystemProperties.set("sys.usb.state", state);
        // The port screen is row 0 of a list opened with an empty modem type; the state set before
        // decides its checked row.
        shadowOf(usbList("").getListView()).performItemClick(0);
        return Phone.startNext();
    }

    private static String clickPort(UsbSetting screen, int row) {
        shadowOf(screen.getListView()).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void modeDialogSwitchesTheUsbModeAndShowsEachResult() throws Exception {
        // The usb_mode item is a file in the folder named by PROJECTMENU_DEVICE, so replacing it
        // with a folder makes the write fail.
        File mode = new File(System.getenv("PROJECTMENU_DEVICE"), "usb_mode");
        try {
            USBSettingsList list = usbList("balong");
            assertEquals(list.getString(R.string.common_set_result_success), shadowOf(chooseMode(list, 2, 1)).getTitle());
            assertEquals("1", Phone.item("usb_mode"));
            mode.delete();
            mode.mkdir(); // an item the device cannot write: the switch fails
            assertEquals(list.getString(R.string.common_set_result_failed), shadowOf(chooseMode(list, 2, 0)).getTitle());
            mode.delete();
            chooseMode(usbList("MTK,6085"), 3, 2);
            assertEquals("2", Phone.item("usb_mode"));
        } finally {
            mode.delete();
            Phone.item("usb_mode", "0");
        }
    }

    @Test
    public void portRowWaitsForTheStateToFollowTheConfig() throws Exception {
        // State "mtp,adb" checks row 3 and "mass_storage" checks row 0.
        assertEquals(3, usbSetting("mtp,adb").getListView().getCheckedItemPosition());
        UsbSetting screen = usbSetting("mass_storage");
        assertEquals(0, screen.getListView().getCheckedItemPosition());
        ScheduledExecutorService init = Executors.newSingleThreadScheduledExecutor();
        try {
            // The state changes 100 ms after the click starts waiting, which lets the row 1 switch
            // report success.
            init.schedule(() -> SystemProperties.set("sys.usb.state", MANUFACTURE), 100, TimeUnit.MILLISECONDS);
            assertEquals(screen.getString(R.string.usb_settting_success), clickPort(screen, 1));
        } finally {
            init.shutdownNow();
        }
        assertEquals(MANUFACTURE, SystemProperties.get("persist.sys.usb.config"));
        assertEquals(1, screen.getListView().getCheckedItemPosition());

        // No thread changes the state for row 2, so that switch fails and row 1 stays checked.
        assertEquals(screen.getString(R.string.usb_settting_failed), clickPort(screen, 2));
        assertEquals(1, screen.getListView().getCheckedItemPosition());
        // Row 3 reports the current state and config instead of switching.
        assertEquals("State : " + MANUFACTURE + "\nConfig : modem,nmea,mass_storage,adb,diag", clickPort(screen, 3));
    }
}
