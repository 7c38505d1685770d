/*
 * Checks the broadcast receivers and the screens they open: the search-network and manager-info
 * secret codes, the upgrade broadcast, boot and shutdown handling, and the media broadcasts that
 * start and stop logs. Switch state lives in the default SharedPreferences, which switches()
 * rewrites before each step. Effects are read back from SystemProperties, Phone items, started
 * services, the drop-count screen and the log. Broadcasts are idled through the main looper so
 * receivers have run before the asserts.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static final String SECRET = "android.provider.Telephony.SECRET_CODE";
    /**
     * Read to preselect the search-network dialog and rewritten by the choice: empty or "false"
     * preselects row 0, "true" preselects row 1.
     */
    private static final String ENGMODE = "persist.sys.hw.engmode";
    /**
     * Log tag properties set to VERBOSE at boot only when the MMS switch is on.
     */
    private static final String[] MMS_TAGS = {"log.tag.Mms:threadcache", "log.tag.Mms:transaction",
        "log.tag.Mms:app"};

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Phone.app());
    }

    /** Boot and media broadcasts reach DumpLogReceiver too: a log switch on keeps it off its exit branch. */
    private static void switches(String... on) {
        // clear() comes first, so any switch not named is absent and reads as its default.
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (String key : on) {
            editor.putBoolean(key, true);
        }
        editor.commit();
    }

    /** A broadcast without data, sent as the system sends it. */
    private static void send(String action) {
        Phone.app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Media broadcasts carry the card path as a file URI in their data, unlike the bare broadcasts
     * from send().
     */
    private static void media(String action) throws Exception {
        Phone.deliver(new Intent(action, Uri.parse("file:///sdcard")));
    }

    /**
     * Dials code 4364926 with the property set to value and returns the activity the receiver
     * started, typed as SearchNetWorkSet.
     */
    private static SearchNetWorkSet engmode(String value) throws Exception {
        SystemProperties.set(ENGMODE, value);
        Phone.deliver(new Intent(SECRET, Uri.parse("android_secret_code://4364926")));
        return Phone.startNext();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchNetworkSwitchStoresTheInvertedChoice() throws Exception {
        SearchNetWorkSet set = engmode("");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Row 1 stores "true" and reports the switch closed; later, row 0 stores "false" and
        // reports it opened.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("true", SystemProperties.get(ENGMODE));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(set.getString(R.string.search_network_switch_close_sucess),
                shadowOf(done).getMessage());
        // Confirming the result dialog finishes the screen.
        click(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(set.isFinishing());

        set = engmode("true");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("false", SystemProperties.get(ENGMODE));
        assertEquals(set.getString(R.string.search_network_switch_open_sucess),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void searchNetworkCancelChangesNothing() throws Exception {
        SearchNetWorkSet set = engmode("false");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Cancel leaves the property at "false" and still finishes the screen.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("false", SystemProperties.get(ENGMODE));
        assertTrue(set.isFinishing());
    }

    /**
     * Inflates each row and joins its title and content texts as title=content, so the whole list
     * compares as strings.
     */
    private static List<String> managerRows(ListActivity activity) {
        ListAdapter adapter = activity.getListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + "="
                    + ((TextView) row.findViewById(R.id.content)).getText());
        }
        return rows;
    }

    @Test
    public void managerInfoCodeShowsImeiVersionAndBoard() throws Exception {
        // The screen opens only while this property is "true"; the build id and the device id fill
        // its first two rows.
        SystemProperties.set("ro.build.diplay.nonprojectmenu", "true");
        SystemProperties.set("ro.build.display.id", "BUILD-1");
        TelephonyManager telephony = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("123456789012345");
        Phone.deliver(new Intent(SECRET, Uri.parse("hw_secret_code://94932580")));
        ManagerInfoActivity info = Phone.startNext();
        // The hardware row shows the readHWBoardID item, so the expected value is read from that
        // same item.
        assertEquals(Arrays.asList("1. IMEI=123456789012345", "2. Software Version=BUILD-1",
                "3. Hardware Version=" + Phone.item("readHWBoardID")), managerRows(info));
    }

    @Test
    public void managerInfoCodeNeedsTheNonProjectMenuBuildAndItsNumber() throws Exception {
        // Neither delivery opens a screen: 94932580 is sent with the property false, and 94932581
        // with it true.
        SystemProperties.set("ro.build.diplay.nonprojectmenu", "false");
        Phone.deliver(new Intent(SECRET, Uri.parse("hw_secret_code://94932580")));
        SystemProperties.set("ro.build.diplay.nonprojectmenu", "true");
        Phone.deliver(new Intent(SECRET, Uri.parse("hw_secret_code://94932581")));
        assertNull(Phone.nextStarted());
    }

    @Test
    public void upgradeSystemAsksTheModemUpdateOnlyWhenSdcardUpgradeIsOn() throws Exception {
        // Cleared before and after so only this test's broadcast can have set the item.
        Phone.item("updateModemAndApp", null);
        try {
            send("com.android.huawei.projectmenu.ACTION_UPGRADE_SYSTEM");
            assertNull(Phone.item("updateModemAndApp"));
            // Only once ro.config.do_sdcard_upgrade is "true" does the upgrade broadcast write 1
            // to updateModemAndApp.
            SystemProperties.set("ro.config.do_sdcard_upgrade", "true");
            send("com.android.huawei.projectmenu.ACTION_UPGRADE_SYSTEM");
            assertEquals("1", Phone.item("updateModemAndApp"));
        } finally {
            Phone.item("updateModemAndApp", null);
        }
    }

    @Test
    public void bootSetsTheMmsLogTagsOnlyWithTheMmsSwitch() throws Exception {
        switches("pref_key_dump_switch");
        send(Intent.ACTION_BOOT_COMPLETED);
        for (String tag : MMS_TAGS) {
            // Without the MMS switch, the three tags stay unset.
            assertEquals("", SystemProperties.get(tag));
        }
        switches("pref_key_dump_switch", "pref_key_mms_switch");
        send(Intent.ACTION_BOOT_COMPLETED);
        for (String tag : MMS_TAGS) {
            assertEquals("VERBOSE", SystemProperties.get(tag));
        }
    }

    @Test
    public void bootStartsTheTemperatureLogOnlyWhenAStatPropertyIsOn() throws Exception {
        switches("pref_key_dump_switch");
        send(Intent.ACTION_BOOT_COMPLETED);
        // No temperature service starts while neither stat property is "true".
        assertNull(shadowOf(Phone.app()).getNextStartedService());
        // Each property alone, with the other forced to "false", is enough to start
        // TemperatureLogService at boot.
        for (String property : new String[] {"persist.service.tm2.stat", "persist.service.tm2.tofile"}) {
            SystemProperties.set("persist.service.tm2.stat", "false");
            SystemProperties.set("persist.service.tm2.tofile", "false");
            SystemProperties.set(property, "true");
            send(Intent.ACTION_BOOT_COMPLETED);
            assertEquals(TemperatureLogService.class.getName(),
                    shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
        }
    }

    /**
     * Opens the drop-count screen and returns its SD line: the sdcard_count label followed by the
     * count.
     */
    private static String sdLine() throws Exception {
        DropCount drop = Phone.start(new Intent("com.android.huawei.DROPCOUNT"));
        return ((TextView) drop.findViewById(R.id.sdcount)).getText().toString();
    }

    @Test
    public void sdEjectCountsOneDropAfterBootAndMount() throws Exception {
        switches("pref_key_dump_switch");
        String label = Phone.app().getString(R.string.sdcard_count);
        // Boot, mount, then eject counts one drop.
        send(Intent.ACTION_BOOT_COMPLETED);
        media(Intent.ACTION_MEDIA_MOUNTED);
        media(Intent.ACTION_MEDIA_EJECT);
        assertEquals(label + "1", sdLine());
        // An eject straight after another eject adds none, and neither does an eject after
        // shutdown, even though a mount came first; the count stays 1.
        media(Intent.ACTION_MEDIA_EJECT);
        media(Intent.ACTION_MEDIA_MOUNTED);
        send(Intent.ACTION_SHUTDOWN);
        media(Intent.ACTION_MEDIA_EJECT);
        assertEquals(label + "1", sdLine());
    }

    @Test
    public void bootTurnsTheTcpdumpSwitchOff() throws Exception {
        // The modem switch is on only so the boot broadcast is handled; the tcpdump switch saved
        // as on is written off.
        switches("pref_key_modem_switch", "pref_key_tcpdump_switch");
        send(Intent.ACTION_BOOT_COMPLETED);
        assertFalse(prefs().getBoolean("pref_key_tcpdump_switch", true));
    }

    @Test
    public void mediaStartsTheLogsOfTheSwitchesOnAndUnmountStopsThem() throws Exception {
        switches("pref_key_dump_switch");
        media(Intent.ACTION_MEDIA_MOUNTED);
        // With the dump switch, mounting sets ctl.start to rillogcat; with the modem switch it
        // sets modemlogcat.
        assertEquals("rillogcat", SystemProperties.get("ctl.start"));
        switches("pref_key_modem_switch");
        media(Intent.ACTION_MEDIA_MOUNTED);
        assertEquals("modemlogcat", SystemProperties.get("ctl.start"));
        media(Intent.ACTION_MEDIA_UNMOUNTED);
        // ctl.stop holds only the last value written, so this checks that chargelogcat is the last
        // service unmount stops.
        assertEquals("chargelogcat", SystemProperties.get("ctl.stop"));
        // The cmux switch alone keeps the receiver off its exit branch: mounting opens the cmux log.
        switches("pref_key_cmux_log_switch");
        media(Intent.ACTION_MEDIA_MOUNTED);
        // The cmux effect is seen only in the log, as a DumpPreferenceActivity message starting
        // with getupdateCmuxLogValue1.
        assertTrue(ShadowLog.getLogsForTag("DumpPreferenceActivity").stream()
                .anyMatch(log -> log.msg.startsWith("getupdateCmuxLogValue1")));
    }
}
