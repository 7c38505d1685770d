/*
 * Opens screens directly by class instead of through a menu, performs their actions and checks
 * both the dialog text they show and the value Phone.item then holds. The shown helper idles the
 * main looper first, so dialogs posted by a click exist before they are read. Each test saves or
 * resets the items, phone type and compatibility overrides it changes in a finally block, so one
 * test's device state does not leak into another.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.compat.Compatibility;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {
    /**
     * An explicit intent to the class, so no menu row is involved.
     */
    private static <T extends Activity> T start(Class<T> screen) throws Exception {
        return Phone.start(new Intent(Phone.app(), screen));
    }

    private static String shown() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = shadowOf(dialog).getMessage();
        // Falls back to the title for dialogs with an empty or missing message; String.valueOf
        // gives "null" if the title is missing too.
        return String.valueOf(message == null || message.length() == 0 ? shadowOf(dialog).getTitle() : message);
    }

    private static String click(ListActivity screen, int row) {
        shadowOf(screen.getListView()).performItemClick(row);
        return shown();
    }

    /** Taps Lock, fills the dialog's fields and presses Yes; returns what follows. */
    private static String lock(LockFrequency screen, int[] ids, String... values) {
        click(screen, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shown();
    }

    @Test
    public void networkModeSetSendsTheChosenMode() throws Exception {
        String mode = Phone.item("network_mode");
        try {
            start(NetworkModeSet.class);
            // Idles so the mode choice dialog is showing before its item 2 is clicked.
            shown();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals("Network mode set successfully.", shown());
            assertEquals("2", Phone.item("network_mode"));
        } finally {
            Phone.item("network_mode", mode);
        }
    }

    @Test
    public void lockFrequencyLocksGsmDigitsOrCdmaBandsAndStops() throws Exception {
        int[] entry = {R.id.entry_data};
        int[] fields = {R.id.band_class, R.id.cdma_freq, R.id.sid, R.id.nid, R.id.evdo_band_class, R.id.evdo_freq};
        try {
            LockFrequency screen = start(LockFrequency.class);
            assertEquals("Frequency locked successfully.", lock(screen, entry, "123456789"));
            assertEquals("123456789", Phone.item("lock_freq"));
            // After refusal both lock and stop fail, as the two next dialogs show.
            Phone.refuse("lock_freq"); // each result dialog shows the call just made
            assertEquals("Failed to lock the frequency.", lock(screen, entry, "1"));
            assertEquals("Failed to stop the frequency lock.", click(screen, 1));
            // Once the item is set again the stop below succeeds, while the empty and ten-digit
            // inputs are turned down by the screen with their own messages.
            Phone.item("lock_freq", "1");
            assertEquals("The input cannot be empty.", lock(screen, entry, ""));
            assertEquals("Invalid input. Enter digits only.", lock(screen, entry, "1234567890"));
            assertEquals("Frequency lock stopped successfully.", click(screen, 1));
            assertEquals("0", Phone.item("lock_freq"));
            // A CDMA phone type makes the newly started screen ask for six fields instead of one.
            shadowOf(TelephonyManager.getDefault()).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
            screen = start(LockFrequency.class);
            assertEquals("CDMA frequency locked successfully.", lock(screen, fields, "1", "2", "3", "4", "5", "999999"));
            assertEquals("enable=1 band_class=1 cdma_freq=2 sid=3 nid=4 evdo_band_class=5 evdo_freq=999999",
                    Phone.item("lock_cdma_freq"));
            // Stopping a CDMA lock writes every field back as 0 with enable=0.
            click(screen, 1);
            assertEquals("enable=0 band_class=0 cdma_freq=0 sid=0 nid=0 evdo_band_class=0 evdo_freq=0",
                    Phone.item("lock_cdma_freq"));
        } finally {
            shadowOf(TelephonyManager.getDefault()).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
            Phone.item("lock_freq", "0");
            Phone.item("lock_cdma_freq", null);
        }
    }

    @Test
    public void queryPlmnRowsListTheirTypesOrNoPlmn() throws Exception {
        QueryPLMN_IDs query = start(QueryPLMN_IDs.class);
        // Row 0 lists every PLMN; rows 1 and 2 each list only matching entries.
        assertEquals("46000 : CMCC\n46001 : CHN-UNICOM\n46002 : CMCC\n", click(query, 0));
        assertEquals("46001 : CHN-UNICOM\n", click(query, 1));
        assertEquals("46000 : CMCC\n", click(query, 2));
        String plmn = Phone.item("plmn");
        try {
            // With no plmn item every row reports No PLMN.
            Phone.item("plmn", null);
            query = start(QueryPLMN_IDs.class);
            for (int row = 0; row < 3; row++) {
                assertEquals("No PLMN", click(query, row));
            }
        } finally {
            Phone.item("plmn", plmn);
        }
    }

    /**
     * Idles first so location updates and timeouts posted to the main looper have reached the
     * text.
     */
    private static String info(GPSTestActivity gps) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) gps.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void gpsTestShowsFixesAndTimesOut() throws Exception {
        Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<Long>(),
                new HashSet<Long>(Arrays.asList(144027538L)))); // BLOCK_GPS_STATUS_USAGE off, as for this target
        LocationManager location = Phone.app().getSystemService(LocationManager.class);
        try {
            shadowOf(location).setLocationEnabled(false);
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            GPSTestActivity gps = start(GPSTestActivity.class);
            assertEquals("Open GPS first!", info(gps));
            // Both buttons stay disabled while GPS is off.
            assertFalse(gps.findViewById(R.id.btnStart).isEnabled() || gps.findViewById(R.id.btnStop).isEnabled());
            shadowOf(location).setLocationEnabled(true);
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            new Instrumentation().callActivityOnPause(gps);
            new Instrumentation().callActivityOnResume(gps); // back from turning GPS on
            gps.findViewById(R.id.btnStart).performClick();
            assertTrue(gps.findViewById(R.id.btnStop).isEnabled());
            gps.findViewById(R.id.btnStop).performClick();
            // A fresh screen is started after the first start and stop before a fix is simulated.
            gps = start(GPSTestActivity.class);
            gps.findViewById(R.id.btnStart).performClick();
            assertTrue(gps.findViewById(R.id.btnStop).isEnabled());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(116.5);
            fix.setLatitude(39.75);
            shadowOf(location).simulateLocation(fix);
            // The fix is shown with a platform line separator after the label and no separators
            // between fields, e.g. Longitude:116.5 then Latitude:39.75.
            String shown = "Information:" + System.lineSeparator() + "Satellite:0Longitude:116.5Latitude:39.75";
            assertEquals(shown, info(gps));
            gps.findViewById(R.id.btnStop).performClick();
            // Stopping after a fix cancels the search timeout, so six idle minutes leave the text
            // unchanged.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
            assertEquals(shown, info(gps));
            gps.findViewById(R.id.btnStart).performClick();
            // A new search with no fix times out within five minutes and disables Stop again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            assertEquals("search failed: time out", info(gps));
            assertFalse(gps.findViewById(R.id.btnStop).isEnabled());
        } finally {
            Compatibility.clearOverrides();
        }
    }
}
