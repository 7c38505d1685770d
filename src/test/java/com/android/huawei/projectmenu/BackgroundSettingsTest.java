/*
 * Tests the background-settings list and the screens and dialogs its rows open. Each test opens
 * the list by its action after setting the completed flag and ro.modem.type, which together decide
 * whether the list has 11 or 12 rows. After a row click, Robolectric's latest AlertDialog is read
 * and its items chosen. The test then checks stored items, system properties, toasts, broadcasts
 * and started intents. Values changed through Phone.item are put back in finally blocks, and the
 * completed flag is cleared after each test.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSettingsTest {
    /**
     * The list opened last by open; click and the tests act on it.
     */
    private BackGroundSetting screen;

    private BackGroundSetting open(boolean completed, String modem) throws Exception {
        ProjectMenuAct.setCompleted(completed);
        SystemProperties.set("ro.modem.type", modem);
        // Both inputs are set before the screen starts, because the row count depends on them.
        return screen = Phone.start(new Intent("com.android.huawei.BACKGROUNDSETTING"));
    }

    /** Clicks a row with its view (rows below the fold have no child view here). */
    private void click(int row) {
        ListView list = screen.getListView();
        // The row view comes from the adapter, not from the ListView's children; row serves as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Runs the click's posted work, so the dialog or started intent exists before the test
        // checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog choose(int which) {
        // Picks item which in the latest dialog. After idling, the dialog returned may be a new
        // one that the choice opened, such as the log switch's success message.
        shadowOf(dialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog();
    }

    private static String message() {
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing message into "null" instead of throwing, so callers
        // compare plain strings.
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /**
     * Selects a radio, confirms, and returns the message of the dialog that follows. Switching on
     * reports its result at once; switching off is completed through closeWith.
     */
    private static String confirm(ATLockActivity lock, int radio) {
        lock.findViewById(radio).performClick();
        lock.findViewById(R.id.at_lock_btnConfirm).performClick();
        return message();
    }

    private static String closeWith(String password) {
        ((EditText) dialog().findViewById(R.id.lock_at_pwd)).setText(password);
        // Submits the typed password with the positive button, then reads the result dialog's
        // message.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message();
    }

    private static String started() {
        // Throws when nothing was started, so it is used only where a start is expected.
        return Phone.nextStarted().getComponent().getClassName();
    }

    private static int checked() {
        // Preselected item, which shows the state the screen read when the row was clicked.
        return dialog().getListView().getCheckedItemPosition();
    }

    @After
    public void tearDown() {
        // The completed flag is static, so it would otherwise carry into the next test.
        ProjectMenuAct.setCompleted(false);
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // Only completed together with "balong" adds the twelfth row, the modem crash info row at
        // position 11.
        assertEquals(11, open(false, "balong").getListAdapter().getCount());
        assertEquals(11, open(true, "mtk").getListAdapter().getCount());
        assertEquals(12, open(true, "balong").getListAdapter().getCount());
        // Row positions and their expected screens, paired by index. Row 11 is there because the
        // last open used completed with "balong".
        int[] rows = {1, 2, 3, 4, 11};
        Class<?>[] screens = {USBSettingsList.class, DumpPreferenceActivity.class, ATLockActivity.class,
                DMEngSetting.class, ModemCrashInfo.class};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertEquals(screens[i], Phone.startNext().getClass());
        }
    }

    @Test
    public void logSwitchPreselectsTheQueryAndRebootsAfterASwitch() throws Exception {
        try {
            open(false, "");
            click(0);
            // With the stored log_switch state, item 1 is preselected. Choosing item 0 stores "1"
            // and shows the success message.
            assertEquals(1, checked());
            AlertDialog done = choose(0);
            assertEquals("1", Phone.item("log_switch"));
            assertEquals(screen.getString(R.string.log_open_success), shadowOf(done).getMessage());
            // Confirming the success dialog reboots the phone; the shadow PowerManager records the
            // reason instead.
            done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PowerManager power = screen.getSystemService(PowerManager.class);
            assertEquals(Arrays.asList("reboot"), shadowOf(power).getRebootReasons());
            // The dialog now preselects item 0, matching the stored "1".
            click(0);
            assertEquals(0, checked());
            // With the item removed, a freshly opened screen cannot read the state and shows the
            // failure toast.
            Phone.item("log_switch", null);
            open(false, "");
            click(0);
            assertEquals("Failed to get status", ShadowToast.getTextOfLatestToast());
        } finally {
            // Leaves log_switch at "0" whatever point the test reached.
            Phone.item("log_switch", "0");
        }
    }

    @Test
    public void otherAppsAreAskedForAndTheStatusBarRowFlipsTheDebugView() throws Exception {
        open(false, "");
        click(5);
        assertEquals("com.huawei.profilemanager.ProfileViewer", started());
        click(6);
        assertEquals("com.android.settings.AGPSSettings", started());
        // With activity checking on, Robolectric refuses starts that no package resolves. Rows 5
        // and 6 must survive this, and no intent is recorded.
        shadowOf(Phone.app()).checkActivities(true);
        click(5);
        click(6);
        assertNull(Phone.nextStarted());
        // Row 7 flips debug.systemui.stat2 between "1" and "0" and sends a configuration-changed
        // broadcast.
        click(7);
        assertEquals("1", SystemProperties.get("debug.systemui.stat2"));
        assertEquals(Intent.ACTION_CONFIGURATION_CHANGED,
                shadowOf(Phone.app()).getBroadcastIntents().get(0).getAction());
        click(7);
        assertEquals("0", SystemProperties.get("debug.systemui.stat2"));
    }

    @Test
    public void gsmDataSwitchSetsItsPropertyAndCurrentLimitingLacksItsNode() throws Exception {
        open(false, "");
        // Item 0 stores "true", after which the dialog preselects 0; item 1 stores "false".
        click(8);
        assertEquals(1, checked());
        assertEquals(screen.getString(R.string.search_network_switch_open_sucess), shadowOf(choose(0)).getMessage());
        assertEquals("true", SystemProperties.get(BackGroundSetting.GSM_DATA_SWITCH_STR));
        click(8);
        assertEquals(0, checked());
        assertEquals(screen.getString(R.string.search_network_switch_close_sucess), shadowOf(choose(1)).getMessage());
        assertEquals("false", SystemProperties.get(BackGroundSetting.GSM_DATA_SWITCH_STR));
        // Row 9 needs a node that is absent here, so it can only show the failure toast.
        click(9);
        assertEquals("Failed to get status", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeColourIsReadWrittenAndTested() throws Exception {
        try {
            open(false, "");
            click(10);
            // Item 1 is preselected before the test touches theme_color; the negative button just
            // closes the dialog.
            assertEquals(1, checked());
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A stored "Pink" preselects item 0.
            Phone.item("theme_color", "Pink");
            click(10);
            assertEquals(0, checked());
            // Item 2 stores "black" and then starts a colour test in another app.
            choose(2);
            assertEquals("black", Phone.item("theme_color"));
            assertEquals("com.huawei.mmitest2.TpColorTest", started());
            // Without the item, reading fails and the toast shows the fail_read_color_nv string.
            Phone.item("theme_color", null);
            open(false, "");
            click(10);
            assertEquals(screen.getString(R.string.fail_read_color_nv), ShadowToast.getTextOfLatestToast());
        } finally {
            Phone.item("theme_color", "white");
        }
    }

    @Test
    public void atLockRadiosShowTheLockConfirmSwitchesItCancelFinishes() throws Exception {
        try {
            open(false, "");
            click(3);
            ATLockActivity lock = Phone.startNext();
            // at_lock "0" shows On checked. After a switch off it holds "1", and Off is checked.
            assertTrue(((RadioButton) lock.findViewById(R.id.at_lock_rdoOn)).isChecked());
            confirm(lock, R.id.at_lock_rdoOff);
            // A wrong password leaves at_lock at "0"; the right one stores "1".
            assertEquals("failed", closeWith("87654321"));
            assertEquals("0", Phone.item("at_lock"));
            confirm(lock, R.id.at_lock_rdoOff);
            assertEquals("success", closeWith("12345678"));
            assertEquals("1", Phone.item("at_lock"));
            click(3);
            lock = Phone.startNext();
            assertTrue(((RadioButton) lock.findViewById(R.id.at_lock_rdoOff)).isChecked());
            // Switching back on needs no password and stores "0".
            assertEquals("success", confirm(lock, R.id.at_lock_rdoOn));
            assertEquals("0", Phone.item("at_lock"));
            lock.findViewById(R.id.at_lock_btnCancel).performClick();
            assertTrue(lock.isFinishing());
        } finally {
            Phone.item("at_lock", "0");
        }
    }

    @Test
    public void dmRowsBroadcastTheSelfRegisterCommandOrAskForOtherApps() throws Exception {
        open(false, "");
        click(4);
        ListView dm = ((DMEngSetting) Phone.startNext()).getListView();
        // Rows 0 and 1 broadcast the DM command with enable_self_register true and false; rows 2
        // and 3 start other apps.
        shadowOf(dm).performItemClick(0);
        shadowOf(dm).performItemClick(1);
        List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
        assertEquals("com.android.huawei.dmcommand", sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra("enable_self_register", false));
        assertFalse(sent.get(1).getBooleanExtra("enable_self_register", true));
        shadowOf(dm).performItemClick(2);
        assertEquals("com.huawei.ChnCmccAutoReg.RegSettingsActivity", started());
        shadowOf(dm).performItemClick(3);
        assertEquals("com.huawei.profilemanager.ProfileViewer", started());
        // With activity checking on, the unresolvable starts from rows 2 and 3 are dropped without
        // ending the screen.
        shadowOf(Phone.app()).checkActivities(true);
        shadowOf(dm).performItemClick(2);
        shadowOf(dm).performItemClick(3);
        assertNull(Phone.nextStarted());
    }

    @Test
    public void modemCrashInfoListsTheCrashLogsOrShowsNone() throws Exception {
        open(true, "balong");
        click(11);
        ModemCrashInfo info = Phone.startNext();
        assertEquals(View.VISIBLE, info.findViewById(R.id.noCrashEntry).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.crashInfoEntry).getVisibility());
        // Crash logs are read from this folder. The loop keeps the outermost missing folder, so
        // cleanup removes only what the test creates.
        File logs = new File("/data/cp-log");
        File made = null;
        for (File f = logs; f != null && !f.exists(); f = f.getParentFile()) {
            made = f;
        }
        File crash = new File(logs, "modem_Exc_0000_1");
        // Second folder in the log directory; only the crash folder above must be listed.
        File other = new File(logs, "modem_log_1");
        try {
            crash.mkdirs();
            other.mkdirs();
            click(11);
            info = Phone.startNext();
            assertEquals(View.GONE, info.findViewById(R.id.noCrashEntry).getVisibility());
            ListAdapter crashes = ((ListView) info.findViewById(R.id.crashInfoList)).getAdapter();
            assertEquals(1, crashes.getCount());
            String entry = (String) crashes.getItem(0);
            // The time line is matched loosely; the entry's last line is the crash folder's path.
            assertTrue(entry, entry.matches("Modem crash \\(1\\)\nCrash time:\n.+\nCrash Log :\n" + crash.getPath()));
        } finally {
            crash.delete();
            other.delete();
            // Deletes upward and stops after made or at the first folder that will not delete. If
            // every folder already existed, made is null and nothing is removed.
            for (File f = logs; made != null && f.delete() && !f.equals(made); f = f.getParentFile()) {
                // the folders this test made go, innermost first
            }
        }
    }
}
