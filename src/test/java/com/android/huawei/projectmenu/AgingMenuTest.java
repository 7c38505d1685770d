/*
 * Drives the aging-test menu under Robolectric. It opens the menu by its intent action, clicks
 * rows, and checks which activity each row's intent resolves to. It also checks the quick-shutdown
 * row's choice dialog. DeviceAgingTest imports the static helpers and reaches its screens through
 * open. Both system properties are set back to empty after each test.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AgingMenuTest {
    /**
     * Expected activity for each of the 16 rows, indexed by row. Null marks a row that starts no
     * activity; row 11 opens a dialog instead. Rows 5 and 6 open the same class and differ only in
     * their key_type extra.
     */
    private static final Class<?>[] SCREENS = {LCDTest.class, PAAging.class, null, LCDThreeLightTest.class,
            LCDBackgroundLightTest.class, MicAging.class, MicAging.class, VibratorAgingTest.class,
            FlashLightTest.class, SensorTest.class, GyroscopeTest.class, null, LEDAgingTest.class,
            SDCardTest.class, FlashTorchAgingTest.class, KeyCountAgingTest.class};

    /** Opens the aging menu as the main menu does. */
    static AgingTestActivity menu() throws Exception {
        return Phone.start(new Intent("com.android.huawei.AGING_TEST"));
    }

    /** The intent the menu's row starts, or null. */
    static Intent click(AgingTestActivity menu, int row) {
        // The click only records the started intent. The next line reads it back, so null means
        // the row started nothing.
        shadowOf(menu.getListView()).performItemClick(row);
        return Phone.nextStarted();
    }

    /** Opens the menu, clicks the row and starts the screen it asks for. */
    static <T extends Activity> T open(int row) throws Exception {
        return Phone.start(click(menu(), row));
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every delayed message due in that
        // span. idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String target(Intent intent) {
        // Maps an action-based or explicit intent to its activity class name, so it can be
        // compared with SCREENS. A null intent gives null, matching the null entries.
        return intent == null ? null : Phone.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @After
    public void restore() {
        SystemProperties.set("ro.modem.type", "");
        SystemProperties.set("persist.sys.quick", "");
    }

    @Test
    public void rowsOpenTheScreensTheirConstantsName() throws Exception {
        AgingTestActivity menu = menu();
        assertEquals(16, menu.getListAdapter().getCount());
        for (int row = 0; row < 16; row++) {
            assertEquals("row " + row, SCREENS[row] == null ? null : SCREENS[row].getName(), target(click(menu, row)));
        }
        assertEquals("mater", click(menu, 5).getStringExtra("key_type"));
        assertEquals("second", click(menu, 6).getStringExtra("key_type"));
        SystemProperties.set("ro.modem.type", "mtk6260");
        assertEquals(PAAgingForMate.class.getName(), target(click(menu(), 1)));
    }

    @Test
    public void quickShutdownDialogIsPreselectedAndStoresTheChoice() throws Exception {
        // Runs once per stored value, so both preselections and both directions of the switch are
        // covered.
        for (String now : new String[] {"true", "false"}) {
            SystemProperties.set("persist.sys.quick", now);
            assertNull(click(menu(), 11));
            ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
            // Choice 0 stands for "true" and choice 1 for "false". With "true" stored, row 0 is
            // checked, and clicking row 1 must store "false".
            int row = now.equals("true") ? 0 : 1;
            assertEquals(row, choices.getCheckedItemPosition());
            shadowOf(choices).performItemClick(1 - row);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(now.equals("true") ? "false" : "true", SystemProperties.get("persist.sys.quick"));
        }
    }
}
