/*
 * Drives the temperature logging feature through the dump screen's two switches, one for an
 * on-screen overlay and one for log files, and checks what the service it starts shows and writes.
 * A stubbed thermal service returns the volatile hot value for CPU readings and 30 for others, and
 * a sticky battery broadcast supplies the battery reading, so each test controls its inputs.
 * switchOn must run before switchOff or stop, since both use the dump list and service controller
 * it stores. tearDown stops a service a test left running, restores the thermal stub and
 * overrides, and removes every log and any folders setUp found missing.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.IThermalService;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.Temperature;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TemperatureLogTest {
    /**
     * The folder the service writes logs to; tests count its files and tearDown empties it.
     */
    private static final File DIR = new File("/data/log/temperaturelog");
    /**
     * Volatile because the test thread writes it while the service's tracker thread reads it
     * through the thermal stub.
     */
    private static volatile int hot;
    /**
     * Null whenever no service is running; tearDown uses that to decide whether to stop one.
     */
    private ServiceController<TemperatureLogService> service;
    /**
     * Kept so switchOff clicks the same dump screen that switchOn opened.
     */
    private ListView dump;
    /**
     * The outermost folder of DIR's path that did not exist before the test; stays null when DIR
     * already existed, so tearDown then removes no folders.
     */
    private File made;

    @Before
    public void setUp() {
        // Walks upward until a folder exists, so the last assignment is the highest missing one,
        // e.g. with only /data present, made ends as /data/log.
        for (File f = DIR; f != null && !f.exists(); f = f.getParentFile()) {
            made = f;
        }
        ShadowServiceManager.addBinderService("thermalservice", IThermalService.class, new IThermalService.Default() {
            @Override
            public Temperature[] getCurrentTemperaturesWithType(int type) {
                // CPU readings follow hot; every other type reads 30, which is why the overlay
                // shows ColdTemp:30.
                int value = type == Temperature.TYPE_CPU ? hot : 30;
                return new Temperature[] {new Temperature(value, type, "t", 0)};
            }
        });
        Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<Long>(),
                new HashSet<Long>(Arrays.asList(144027538L))));
        // EXTRA_TEMPERATURE is in tenths of a degree, so 356 is the reading the screens show as
        // BatteryTemp:35 and log as 35.
        Phone.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 356));
    }

    @After
    public void tearDown() throws Exception {
        // A test that fails before switchOff leaves the service running; resetting the switch
        // property and stopping here keeps its thread and executor from outliving the test.
        if (service != null) {
            SystemProperties.set("persist.service.tm2.stat", "false");
            stop();
        }
        Compatibility.clearOverrides();
        // Puts back a default thermal service so this class's readings do not reach later tests.
        ShadowServiceManager.addBinderService("thermalservice", IThermalService.class, new IThermalService.Default());
        ProjectMenuAct.setCompleted(false);
        File[] logs = DIR.listFiles();
        // listFiles returns null when the folder is missing, so an empty array is used instead.
        for (File f : logs == null ? new File[0] : logs) {
            f.delete();
        }
        // Short-circuit order matters: nothing happens when made is null, delete fails on a folder
        // that still holds files and ends the loop, and the loop stops after deleting made itself.
        for (File f = DIR; made != null && f.delete() && !f.equals(made); f = f.getParentFile()) {
            // the folders this test made go, innermost first
        }
    }

    /** Turns the dump screen's temperature switch on and runs the service it starts. */
    private void switchOn(int row) throws Exception {
        ProjectMenuAct.setCompleted(true);
        // Row 2 of the background menu opens the dump screen; row 9 there is the file switch and
        // row 10 the screen switch.
        BackGroundSetting menu = Phone.start(new Intent("com.android.huawei.BACKGROUNDSETTING"));
        shadowOf(menu.getListView()).performItemClick(2);
        dump = ((DumpPreferenceActivity) Phone.startNext()).getListView();
        dump.performItemClick(null, row, row);
        // The started service is only recorded, so the test builds and starts it itself from that
        // intent.
        Intent started = shadowOf(Phone.app()).getNextStartedService();
        service = Robolectric.buildService(TemperatureLogService.class, started).create().startCommand(0, 1);
    }

    private void switchOff(int row) throws Exception {
        // Clicking the same row again turns the switch off, which must request a stop of the
        // logging service.
        dump.performItemClick(null, row, row);
        assertEquals(TemperatureLogService.class.getName(),
                shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
        stop();
    }

    /** Destroys the service, lets its tracker thread end and ends its save executor. */
    private void stop() throws Exception {
        // The instance is taken before destroy, since the controller field is cleared and the
        // tracker and logger are still needed.
        TemperatureLogService s = service.get();
        service.destroy();
        service = null;
        ((Thread) ReflectionHelpers.getField(s.mTemperatureTracker, "mThread")).join(5000);
        ((ExecutorService) ReflectionHelpers.getField(s.mLogger, "mExecutorService")).shutdownNow();
    }

    /**
     * Views added through the window manager; the overlay is the most recently added one.
     */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(Phone.app().getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
    }

    /**
     * Polls every 100 ms, running main-looper tasks each pass so posted UI updates happen, and
     * returns false once millis have passed without done holding.
     */
    private static boolean waitFor(BooleanSupplier done, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    private static int logs() {
        File[] logs = DIR.listFiles();
        return logs == null ? 0 : logs.length;
    }

    @Test
    public void screenSwitchShowsTheOverlay() throws Exception {
        hot = 42;
        switchOn(10);
        TextView text = (TextView) windows().get(windows().size() - 1);
        assertEquals("HotTemp:42\nColdTemp:30\nBatteryTemp:35\nCurrent:", text.getText().toString());
        hot = 47;
        // The new hot reading must reach the overlay through the tracker within ten seconds.
        assertTrue(waitFor(() -> text.getText().toString().startsWith("HotTemp:47\n"), 10000));
        switchOff(10);
        assertFalse(windows().contains(text));
    }

    @Test
    public void destroyWithTheScreenSwitchOnRemovesTheOverlay() throws Exception {
        hot = 42;
        switchOn(10);
        View text = windows().get(windows().size() - 1);
        // Stops without clicking the switch off, so the property is reset here, after service
        // became null and tearDown will skip it.
        stop();
        SystemProperties.set("persist.service.tm2.stat", "false");
        assertFalse(windows().contains(text));
        assertFalse(TemperatureLogger.mHasShowDebugOnScreen);
    }

    @Test
    public void fileSwitchLogsAJumpOfTheHotReading() throws Exception {
        hot = 30;
        // A GSM RSSI of -60 is what makes the logged signal column read 4.
        shadowOf(Phone.app().getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-60).build())).build());
        switchOn(9);
        // A steady hot reading of 30 writes no log within 2.5 seconds; the jump to 45 must then
        // create one.
        assertFalse(waitFor(() -> logs() > 0, 2500));
        hot = 45;
        assertTrue(waitFor(() -> logs() > 0, 10000));
        File log = DIR.listFiles()[0];
        assertTrue(log.getName().matches("\\d{14}\\.log"));
        switchOff(9);
        List<String> lines = Files.readAllLines(log.toPath());
        assertTrue(lines.get(0).startsWith("Time\t\t\t\tHotT\tColdT\tBatT\tCurrent\t"));
        // Columns 2 to 4 of the first data line are hot, cold and battery readings.
        assertEquals(Arrays.asList("45", "30", "35"), Arrays.asList(lines.get(1).split("\t")).subList(2, 5));
        assertEquals("4", lines.get(1).split("\t")[10]); // the signal level the phone reports
    }

    @Test
    public void hotReadingsAppendToTheNewestOfAtMostFourLogs() throws Exception {
        // Four existing logs, oldest named ...00 and newest ...03, fill the limit before the
        // service starts.
        DIR.mkdirs();
        for (int i = 0; i < 4; i++) {
            Files.write(new File(DIR, "2000010100000" + i + ".log").toPath(), "old\n".getBytes());
        }
        hot = 55;
        switchOn(9);
        // Reaching three files means the oldest log was removed and no new file was made; the
        // reading goes into the newest file after its "old" line.
        assertTrue(waitFor(() -> logs() == 3, 10000));
        assertFalse(new File(DIR, "20000101000000.log").exists());
        switchOff(9);
        List<String> lines = Files.readAllLines(new File(DIR, "20000101000003.log").toPath());
        assertEquals("55", lines.get(1).split("\t")[2]);
    }
}
