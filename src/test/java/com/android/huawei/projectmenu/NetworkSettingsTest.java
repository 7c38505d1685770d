/*
 * Exercises the network settings list and its data-and-tethering screen. Rows open alert dialogs,
 * and choices in single-choice dialogs write modem items in the folder named by
 * PROJECTMENU_DEVICE. Results come back as dialog messages or toasts. Failures are forced by
 * replacing an item file with a folder, so writes to it fail. Each test saves the items and
 * properties it changes and restores them in finally. net() sets the completed flag before
 * starting, and that flag decides which rows the list shows.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {
    private static NetSetting net(boolean completed) throws Exception {
        ProjectMenuAct.setCompleted(completed);
        return Phone.start(new Intent("com.android.huawei.NETSETING"));
    }

    private static String message() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles the looper so the outcome dialog is shown, then returns its message;
        // String.valueOf turns a missing message into "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String click(ListActivity screen, int row) {
        shadowOf(screen.getListView()).performItemClick(row);
        return message();
    }

    /** Taps a row, then an item of its single-choice dialog; returns the outcome. */
    private static String choose(ListActivity screen, int row, int item) {
        // The tap opens the single-choice dialog; clicking an item makes the screen show an
        // outcome dialog, and message() returns that message.
        click(screen, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return message();
    }

    private static File device(String item) {
        return new File(System.getenv("PROJECTMENU_DEVICE"), item);
    }

    @Test
    public void completedMenuRowsSetAndQueryTheModem() throws Exception {
        String mode = Phone.item("network_mode");
        File domain = device("service_domain");
        NetSetting net = net(true);
        click(net, 0);
        // The service-domain dialog opens with item 2 checked.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        assertEquals("Service domain set successfully.", choose(net, 0, 0));
        // Item 0 stores "0" in service_domain.
        assertEquals("0", Phone.item("service_domain"));
        Phone.item("sim_lock_status", "5");
        try {
            domain.delete();
            domain.mkdir(); // the modem cannot store it
            assertEquals("Failed to set the service domain.", choose(net, 0, 1));
            // Row 1 reports the lock state from sim_lock_status as a name, not as the stored
            // number.
            assertEquals("SIM Lock State: NW_SP_LOCKED", click(net, 1));
            // Row 3 with item 2 stores 2, while row 4 with item 1 stores 4, so the two rows map
            // positions to different mode codes.
            assertEquals("Network mode set successfully.", choose(net, 3, 2));
            assertEquals("2", Phone.item("network_mode"));
            choose(net, 4, 1);
            assertEquals("4", Phone.item("network_mode"));
        } finally {
            domain.delete();
            // Once the folder is removed, choosing item 2 puts back the domain that was checked at
            // the start.
            choose(net, 0, 2);
            Phone.item("sim_lock_status", "0");
            Phone.item("network_mode", mode);
        }
        // Row 5 opens DataAndTetheringSet.
        click(net, 5);
        assertTrue(Phone.startNext() instanceof DataAndTetheringSet);
    }

    @Test
    public void reducedListOperatorFileAndSprdCodes() throws Exception {
        String thmodem = SystemProperties.get("ro.thmodem.type");
        String mode = Phone.item("network_mode");
        File custom = new File("/data/custom.bin");
        boolean hadData = custom.getParentFile().exists();
        // Keeps any existing file bytes and whether /data existed, so finally can put both back.
        byte[] saved = custom.exists() ? Files.readAllBytes(custom.toPath()) : null;
        custom.delete();
        try {
            NetSetting reduced = net(false);
            // Without the completed flag only four rows show, and the operator row is at index 0
            // instead of index 2 as in the full list.
            assertEquals(Arrays.asList("Operator and Country", "Network Mode", "Network Mode for Test",
                    "Data and Tethering"), Phone.rows(reduced.getListAdapter()));
            assertEquals("The info file does not exist.", click(reduced, 0));
            custom.getParentFile().mkdirs();
            Files.write(custom.toPath(), "China Mobile/CN\n".getBytes("UTF-8"));
            // The part before the slash is shown as the operator and the rest as the country; with
            // no slash, the operator is empty and the whole line is the country.
            assertEquals("Operator: China Mobile\nCountry: CN", click(net(true), 2));
            Files.write(custom.toPath(), "CN\n".getBytes("UTF-8"));
            assertEquals("Operator: \nCountry: CN", click(net(true), 2));
            // With this modem type the reduced list has six rows, and row 4's items 0 and 1 store
            // 7 and 8.
            SystemProperties.set("ro.thmodem.type", "sprd");
            assertEquals(6, net(false).getListAdapter().getCount());
            choose(net(true), 4, 0);
            assertEquals("7", Phone.item("network_mode"));
            choose(net(true), 4, 1);
            assertEquals("8", Phone.item("network_mode"));
        } finally {
            SystemProperties.set("ro.thmodem.type", thmodem);
            Phone.item("network_mode", mode);
            custom.delete();
            if (saved != null) {
                Files.write(custom.toPath(), saved);
            } else if (!hadData) {
                custom.getParentFile().delete();
            }
        }
    }

    @Test
    public void dataAndTetheringBoxesAndRoamCommand() throws Exception {
        String roam = Phone.item("lte_roam_status");
        File at = device("at_commands"); // the stand-in's log of AT commands
        at.delete();
        SystemProperties.set("persist.sys.isDataOffForbidLTE", "true");
        try {
            DataAndTetheringSet set = Phone.start(new Intent("com.android.huawei.DATAANDTETHERING"));
            shadowOf(Looper.getMainLooper()).idle();
            for (int row = 0; row < 3; row++) { // forbid LTE (true), roaming (status 1), provisioning (unset)
                assertEquals(row == 0, ((CheckBoxPreference) set.getListView().getItemAtPosition(row)).isChecked());
            }
            // Row 2 turns provisioning off by setting net.tethering.noprovisioning to true.
            shadowOf(set.getListView()).performItemClick(2);
            assertEquals("true", SystemProperties.get("net.tethering.noprovisioning"));
            // Tapping row 1 sends the roaming AT command, stores 0 in lte_roam_status and asks
            // about a reboot; the positive button reboots with reason "reboot".
            assertEquals("Set successfully. Reboot the phone now for it to take effect?", click(set, 1));
            assertEquals("AT^CLTEROAMALLOW=0", Phone.item("at_commands"));
            assertEquals("0", Phone.item("lte_roam_status"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[reboot]", shadowOf(set.getSystemService(PowerManager.class)).getRebootReasons().toString());
            at.delete();
            at.mkdir(); // the modem refuses the command
            // A refused command leaves only a toast.
            shadowOf(set.getListView()).performItemClick(1);
            assertEquals("AT command failed.", ShadowToast.getTextOfLatestToast());
        } finally {
            at.delete();
            Phone.item("lte_roam_status", roam);
            // The originals of these two properties were not read, so they are cleared to empty
            // strings.
            SystemProperties.set("persist.sys.isDataOffForbidLTE", "");
            SystemProperties.set("net.tethering.noprovisioning", "");
        }
    }
}
