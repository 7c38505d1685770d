/*
 * Checks the hardware-function menu and the battery and audio screens it leads to. Battery state
 * reaches BatteryCharge only through sticky ACTION_BATTERY_CHANGED broadcasts sent by battery().
 * Those broadcasts use a scale of 200, so each level shows as half its value. The audio screen
 * reads /data/audio_dumplog.txt, which audio tests write; removeDump deletes the file after each
 * test, and deletes /data too when it did not exist before.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HardwareCheckTest {
    private static final File DUMP = new File("/data/audio_dumplog.txt");
    /**
     * Read when the test instance is built, before any test creates /data, so removeDump deletes
     * the folder only if this run made it.
     */
    private final boolean dataExisted = DUMP.getParentFile().exists();

    @After
    public void removeDump() {
        DUMP.delete();
        if (!dataExisted) {
            DUMP.getParentFile().delete();
        }
    }

    private static HardWareDetectFunction menu() throws Exception {
        return Phone.start(new Intent("com.android.huawei.HARDWARE_FUNCTION"));
    }

    private static void battery(int level, int status) {
        // 375 tenths of a degree, shown as 37.5°C.
        battery(level, status, 375);
    }

    private static void battery(int level, int status, int tenths) {
        // The broadcast is sticky, so a screen started later still gets the last state; idling the
        // looper lets registered receivers update their views before the caller reads them.
        Phone.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryRowWithoutThePresentNodeOnlyToasts() throws Exception {
        // Without the battery's present node, tapping row 0 starts no activity and only shows a
        // toast.
        shadowOf(menu().getListView()).performItemClick(0);
        assertNull(Phone.nextStarted());
        assertEquals("Battery is not get ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryChargeShowsLevelTemperatureAndTitleByLevel() throws Exception {
        battery(100, BatteryManager.BATTERY_STATUS_CHARGING);
        BatteryCharge charge = Phone.start(new Intent("com.android.huawei.BATTERYINFO"));
        // The screen shows this capacity toast on start, even though a battery broadcast is
        // already stuck.
        assertEquals("Battery capacity can not be gained, pls check it!", ShadowToast.getTextOfLatestToast());
        // Level 100 on scale 200 shows as 50.
        assertEquals("Battery Level: 50", text(charge, R.id.batteryLvl));
        assertEquals("Battery Temperature: 37.5\u00B0C", text(charge, R.id.temperature));
        // While charging at 50 % the title reads Charging…; the next two discharging broadcasts
        // change the title by level alone.
        assertEquals("Charging\u2026", text(charge, R.id.title));
        battery(110, BatteryManager.BATTERY_STATUS_DISCHARGING); // 55 %: the kept minimum
        assertEquals("Please connect the charger.", text(charge, R.id.title));
        battery(120, BatteryManager.BATTERY_STATUS_DISCHARGING); // 60 %: in between
        assertEquals("Charge complete.", text(charge, R.id.title));

        battery(150, BatteryManager.BATTERY_STATUS_CHARGING); // 75 %
        // A new screen started after a 75 % charging broadcast reads Charge complete at once, from
        // the sticky broadcast.
        BatteryCharge again = Phone.start(new Intent("com.android.huawei.BATTERYINFO"));
        assertEquals("Charge complete.", text(again, R.id.title));
        // Negative tenths keep their sign: -25 shows -2.5, and -5 shows -0.5, so the sign survives
        // even when the whole-degree part is zero.
        battery(150, BatteryManager.BATTERY_STATUS_CHARGING, -25);
        assertEquals("Battery Temperature: -2.5\u00B0C", text(again, R.id.temperature));
        battery(150, BatteryManager.BATTERY_STATUS_CHARGING, -5);
        assertEquals("Battery Temperature: -0.5\u00B0C", text(again, R.id.temperature));
    }

    @Test
    public void batteryChargeListensOnlyWhileShown() throws Exception {
        // setup() creates, starts and resumes. While the screen is shown, one BatteryCharge
        // receiver is registered; a pause then resume still leaves one, and a pause alone drops
        // the count to zero.
        ActivityController<BatteryCharge> charge = Robolectric.buildActivity(BatteryCharge.class,
                new Intent("com.android.huawei.BATTERYINFO")).setup();
        assertEquals(1, receivers());
        charge.pause().resume();
        assertEquals(1, receivers());
        charge.pause();
        assertEquals(0, receivers());
        charge.stop().destroy();
    }

    private static long receivers() {
        // Matches on the class name prefix, which covers BatteryCharge and any nested or anonymous
        // receiver classes inside it.
        return shadowOf(Phone.app()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getBroadcastReceiver().getClass().getName().startsWith(
                        BatteryCharge.class.getName())).count();
    }

    @Test
    public void audioRowShowsTheDumpInTabsOf24Lines() throws Exception {
        DUMP.getParentFile().mkdirs();
        StringBuilder dump = new StringBuilder();
        for (int i = 1; i <= 50; i++) {
            dump.append("line ").append(i).append('\n');
        }
        Files.write(DUMP.toPath(), dump.toString().getBytes("UTF-8"));
        shadowOf(menu().getListView()).performItemClick(1);
        AudioInfoQuery audio = Phone.startNext();
        ActionBar bar = audio.getActionBar();
        assertEquals(3, bar.getTabCount());
        String[] lines = dump.toString().split("\n");
        int[] firstLines = {0, 24, 48};
        for (int tab = 0; tab < 3; tab++) {
            bar.selectTab(bar.getTabAt(tab));
            // Idling after each selection lets the tab's fragment attach before its text is read.
            shadowOf(Looper.getMainLooper()).idle();
            String shown = ((TextView) audio.findViewById(R.id.fragment_content).findViewById(R.id.text))
                    .getText().toString();
            int end = Math.min(firstLines[tab] + 24, 50);
            assertEquals(String.join("\n", java.util.Arrays.copyOfRange(lines, firstLines[tab], end)) + "\n", shown);
        }
        // Turning the phone builds the tabs anew from the dump.
        ActivityController<AudioInfoQuery> turned = Robolectric.buildActivity(AudioInfoQuery.class,
                new Intent("com.android.huawei.AUDIOINFO")).setup().recreate();
        assertEquals(3, turned.get().getActionBar().getTabCount());
    }

    @Test
    public void noAudioDumpGivesNoTabs() throws Exception {
        // Deleting first keeps the result independent of test order; with no dump the action bar
        // gets no tabs at all.
        DUMP.delete();
        AudioInfoQuery audio = Phone.start(new Intent("com.android.huawei.AUDIOINFO"));
        assertEquals(0, audio.getActionBar().getTabCount());
    }
}
