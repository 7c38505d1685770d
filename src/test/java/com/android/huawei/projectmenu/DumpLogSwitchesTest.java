/*
 * Drives the dump-log preference screen, reached from the background-setting menu, and checks what
 * each switch row writes. Service switches write start and stop requests to system properties, the
 * modem and AT log switches write device items, and one row runs a tcpdump process. open() sets
 * the completed flag before starting the menu, and that flag decides how many switches the screen
 * shows. click() taps rows of the list that open() stored. tearDown clears the flag and both log
 * items, so each test starts from the short screen with no log flags set.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DumpLogSwitchesTest {
    /**
     * The list of the screen last opened by open(); click() taps rows of this list, so open() must
     * run first.
     */
    private ListView list;

    /**
     * Sets the completed flag, starts the menu through the manifest, taps its third row (index 2)
     * and starts the activity that tap asked for. With completed false that screen holds 4
     * preferences; with true it holds 11.
     */
    private DumpPreferenceActivity open(boolean completed) throws Exception {
        ProjectMenuAct.setCompleted(completed);
        BackGroundSetting menu = Phone.start(new Intent("com.android.huawei.BACKGROUNDSETTING"));
        shadowOf(menu.getListView()).performItemClick(2);
        DumpPreferenceActivity screen = Phone.startNext();
        list = screen.getListView();
        return screen;
    }

    /**
     * Builds the row's view from the adapter and clicks it with position and id both equal to the
     * row, then idles the main looper so any posted work runs before the asserts read properties
     * or items.
     */
    private void click(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        ProjectMenuAct.setCompleted(false);
        Phone.item("setModemLogFlag", null);
        Phone.item("setATLogSwitch", null);
    }

    @Test
    public void shortScreenSwitchesTheLogServicesAndTheModemLog() throws Exception {
        assertEquals(4, open(false).getPreferenceScreen().getPreferenceCount());
        click(0);
        // The first tap on a service row requests a start through ctl.start; a second tap on the
        // same row requests a stop through ctl.stop.
        assertEquals("rillogcat", SystemProperties.get("ctl.start"));
        click(0);
        assertEquals("rillogcat", SystemProperties.get("ctl.stop"));
        click(1);
        // Row 1 toggles the modem log item between "1" and "0".
        assertEquals("1", Phone.item("setModemLogFlag"));
        click(1);
        assertEquals("0", Phone.item("setModemLogFlag"));
        click(2);
        assertEquals("sleeplogcat", SystemProperties.get("ctl.start"));
        click(3);
        assertEquals("chargelogcat", SystemProperties.get("ctl.start"));
    }

    @Test
    public void completeScreenAddsTheAtCmuxMmsAndTcpdumpSwitches() throws Exception {
        // The complete screen keeps the four rows of the short one and adds more from index 4 on.
        assertEquals(11, open(true).getPreferenceScreen().getPreferenceCount());
        click(4);
        // Row 4 toggles the AT log switch: the command sent ends in 01 when turned on and 00 when
        // turned off.
        assertEquals("AT^RWNV=60015,1,01", Phone.item("setATLogSwitch"));
        click(4);
        assertEquals("AT^RWNV=60015,1,00", Phone.item("setATLogSwitch"));
        // Rows 5 and 6 are only tapped, with no result checked; row 7 sets the Mms log tag to
        // VERBOSE.
        click(5);
        click(6);
        click(7);
        assertEquals("VERBOSE", SystemProperties.get("log.tag.Mms:app"));
        // Two taps on row 8 start and then stop the capture; nothing is asserted here.
        click(8);
        click(8);
    }

    @Test
    public void tcpdumpStartedFromOneScreenIsStoppedFromTheNext() throws Exception {
        // Puts a script at /system/xbin/tcpdump that only sleeps 60 seconds, giving the screen a
        // long-lived process to start; the had flags record which folders already existed, so
        // finally removes only what this test made.
        File xbin = new File("/system/xbin");
        boolean hadSystem = xbin.getParentFile().exists();
        boolean hadXbin = xbin.exists();
        File tcpdump = new File(xbin, "tcpdump");
        xbin.mkdirs();
        Files.write(tcpdump.toPath(), "#!/bin/sh\nexec sleep 60\n".getBytes(StandardCharsets.UTF_8));
        tcpdump.setExecutable(true);
        Process capture = null;
        try {
            DumpPreferenceActivity first = open(true);
            click(8);
            // The capture process the first screen started, read from its private field.
            capture = ReflectionHelpers.getField(first, "mProcess");
            assertTrue(capture.isAlive());
            // A second screen is opened, and its tap on row 8 must end the process the first
            // screen started, within 5 seconds.
            open(true);
            click(8);
            assertTrue(capture.waitFor(5, TimeUnit.SECONDS));
        } finally {
            // Kills the script if the second tap did not end it, so it cannot outlive the test.
            if (capture != null) {
                capture.destroy();
            }
            tcpdump.delete();
            if (!hadXbin) {
                xbin.delete();
            }
            if (!hadSystem) {
                xbin.getParentFile().delete();
            }
        }
    }
}
