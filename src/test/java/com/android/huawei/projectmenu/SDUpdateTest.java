/*
 * Exercises the SD-card update screen through its dialog chain. The battery is set with a sticky
 * ACTION_BATTERY_CHANGED and the card with a mounted removable StorageVolume. Results are read
 * from dialog titles, PowerManager reboot reasons, the recovery command file and item files under
 * the PROJECTMENU_DEVICE directory. Each file a test rewrites is saved first and written back in a
 * finally block, so a failed assertion leaves no changed item behind.
 */
package com.android.huawei.projectmenu;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDUpdateTest {
    private static Path device(String item) {
        // If PROJECTMENU_DEVICE is unset, getenv returns null and Paths.get throws
        // NullPointerException.
        return Paths.get(System.getenv("PROJECTMENU_DEVICE"), item);
    }

    private static void battery(int plugged, int level, int millivolts) {
        // Scale is fixed at 100 so the level reads as a percent; plugged 0 means no charger. Being
        // sticky, the latest state is what the screen reads whenever it asks.
        Phone.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, millivolts));
    }

    private static void mountedCard() {
        shadowOf(Phone.app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sdcard1", new File("/storage/sdcard1"), "SD card", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
    }

    private static String title() {
        // Idles so the dialog from the last click is shown; String.valueOf turns a null title into
        // the text "null".
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Opens SD update, taps its row and returns the dialog's title. */
    private static String tapUpdate() throws Exception {
        SDUpdate update = Phone.start(new Intent("com.android.huawei.SD_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(update.getListView()).performItemClick(0);
        return title();
    }

    private static String yes() {
        // Clicks Yes on the latest dialog and returns the title of the dialog that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return title();
    }

    private static List<String> reboots() {
        return shadowOf(Phone.app().getSystemService(PowerManager.class)).getRebootReasons();
    }

    @Test
    public void chargedWithCardAndPassedMtPtRebootsToRecovery() throws Exception {
        // Saves nv175, the recovery command file, and whether its two parent directories existed,
        // so finally can undo what the update writes.
        byte[] nv175 = Files.readAllBytes(device("nv175"));
        File command = new File("/cache/recovery/command");
        File[] dirs = {command.getParentFile(), command.getParentFile().getParentFile()};
        boolean[] had = {dirs[0].exists(), dirs[1].exists()};
        byte[] saved = command.exists() ? Files.readAllBytes(command.toPath()) : null;
        battery(BATTERY_PLUGGED_AC, 50, 3800);
        mountedCard();
        try {
            assertEquals("Update the system from the SD card?", tapUpdate());
            yes();
            // After confirming, characters 75 to 79 of nv175 read "MM F ".
            assertEquals("MM F ", new String(Files.readAllBytes(device("nv175")), "UTF-8").substring(75, 80));
            assertEquals("--factory_sd_update\n", new String(Files.readAllBytes(command.toPath()), "UTF-8"));
            // The update writes --factory_sd_update as the recovery command and reboots with the
            // reason "recovery".
            assertEquals("[recovery]", reboots().toString());
        } finally {
            Files.write(device("nv175"), nv175);
            command.delete();
            if (saved != null) {
                Files.write(command.toPath(), saved);
            }
            // Removes only directories the update created, the inner one first so the outer one is
            // empty when its delete runs.
            for (int i = 0; i < 2; i++) {
                if (!had[i]) {
                    dirs[i].delete();
                }
            }
        }
    }

    @Test
    public void chargerLowBatteryNoCardAndFailedMtPtDialogs() throws Exception {
        // With plugged 0, the first dialog asks for the charger.
        battery(0, 50, 3800);
        assertEquals("Please connect the charger, then tap Yes to continue.", tapUpdate());
        String low = "The battery level is too low. Charge the phone before updating.";
        // With a charger, level 19 or 3699 mV is refused as too low.
        battery(BATTERY_PLUGGED_USB, 19, 3800);
        assertEquals(low, tapUpdate());
        battery(BATTERY_PLUGGED_USB, 90, 3699);
        assertEquals(low, tapUpdate());
        // Level 20 at 3700 mV passes the battery checks, so Yes then fails on the missing card.
        battery(BATTERY_PLUGGED_AC, 20, 3700);
        tapUpdate();
        assertEquals("Update failed. Please check that an SD card is inserted.", yes());
        mountedCard();
        byte[] nv114 = Files.readAllBytes(device("nv114"));
        String failed = new String(nv114, "UTF-8");
        // Writes "MT F " at characters 65 to 69 of nv114; Yes then asks whether to update anyway,
        // and no reboot happens.
        Files.write(device("nv114"), (failed.substring(0, 65) + "MT F " + failed.substring(70)).getBytes("UTF-8"));
        try {
            tapUpdate();
            assertEquals("MT test has not passed. Update anyway?", yes());
            assertEquals("[]", reboots().toString());
        } finally {
            Files.write(device("nv114"), nv114);
        }
        SDUpdate update = Phone.start(new Intent("com.android.huawei.SD_UPDATE"));
        shadowOf(update.getListView()).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The battery is read again on each tap: after No, a drop to 19% makes the retry show the
        // low-battery dialog.
        battery(BATTERY_PLUGGED_AC, 19, 3700); // the battery drops, then the user retries
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(update.getListView()).performItemClick(0);
        assertEquals(low, title());
    }
}
