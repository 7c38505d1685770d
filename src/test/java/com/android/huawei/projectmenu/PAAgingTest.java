/*
 * Presses the PA aging buttons and, after each press, checks the code written to the device item,
 * the toast, the status line and which button of each On/Off pair is enabled. With ro.modem.type
 * set as in the second test, open(1) gives PAAgingForMate, which writes pa_status_mate instead of
 * pa_status. refused() turns an item into a folder so the write fails. restore() clears the modem
 * type and resets both items to "0", deleting first because a test may have left a folder there.
 */
package com.android.huawei.projectmenu;

import static com.android.huawei.projectmenu.AgingMenuTest.open;
import static com.android.huawei.projectmenu.AgingMenuTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemProperties;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PAAgingTest {
    @After
    public void restore() throws Exception {
        SystemProperties.set("ro.modem.type", "");
        for (String item : new String[] {"pa_status", "pa_status_mate"}) {
            item(item).delete();
            Phone.item(item, "0");
        }
    }

    private static File item(String name) {
        return new File(System.getenv("PROJECTMENU_DEVICE"), name);
    }

    /** The layout's buttons in order, On and Off of each band, after the status text. */
    private static Button button(Activity screen, int i) {
        // Child 0 of the status text's parent is the status text itself, so button i is child i +
        // 1.
        return (Button) ((ViewGroup) screen.findViewById(R.id.pa_current_status).getParent()).getChildAt(i + 1);
    }

    /** Presses each button: its code goes to the item; toast, status text and enabled pair follow. */
    private static void pressAll(Activity screen, String item, String codes) throws Exception {
        String[] code = codes.split(" ");
        for (int i = 0; i < code.length; i++) {
            // i & ~1 clears the low bit to give the On button of i's pair: for i = 3 that is
            // button 2, and i | 1 = 3 is the Off button.
            Button on = button(screen, i & ~1);
            button(screen, i).performClick();
            assertEquals("success", ShadowToast.getTextOfLatestToast());
            assertEquals(code[i], Phone.item(item));
            boolean isOn = i % 2 == 0;
            // The status names the band after the On label, with a leading CDMA rewritten to "PA
            // CDMA ".
            String band = on.getText().toString().replaceFirst("^CDMA", "PA CDMA ");
            assertEquals(isOn ? "Status: " + band : "Status: Close", text(screen, R.id.pa_current_status));
            // After On, On is disabled and Off enabled; after Off, the reverse.
            assertEquals(!isOn, on.isEnabled());
            assertEquals(isOn, button(screen, i | 1).isEnabled());
        }
    }

    /** The native setter refuses, its item being a folder: a "failed" toast and nothing changes. */
    private static void refused(Activity screen, String item, String status) throws Exception {
        item(item).delete();
        item(item).mkdir();
        Button gsm1800 = (Button) screen.findViewById(R.id.pa_Gsm1800_Swtich_On);
        gsm1800.performClick();
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertEquals(status, text(screen, R.id.pa_current_status));
        assertEquals(true, gsm1800.isEnabled());
    }

    @Test
    public void paAgingButtonsSendTheirCodes() throws Exception {
        PAAging screen = open(1);
        assertEquals("Status: Close", text(screen, R.id.pa_current_status));
        pressAll(screen, "pa_status", "1 9 2 0 3 0 4 0");
        // After the last Off, pressing GSM 900 On again sets the status that the refused press
        // must leave untouched.
        screen.findViewById(R.id.pa_Gsm900_Switch_On).performClick();
        refused(screen, "pa_status", "Status: GSM 900 On");
    }

    @Test
    public void paAgingForMateShowsTheNativeStateAndSendsItsCodes() throws Exception {
        SystemProperties.set("ro.modem.type", "6260");
        Phone.item("pa_status_mate", "9");
        // Item 9 shows Close, while item 6 shows WCDMA Band5 On with its On button disabled, so
        // the screen shows the stored state as soon as it opens.
        assertEquals("Status: Close", text(open(1), R.id.pa_current_status));
        Phone.item("pa_status_mate", "6");
        PAAgingForMate screen = open(1);
        assertEquals("Status: WCDMA Band5 On", text(screen, R.id.pa_current_status));
        assertEquals(false, screen.findViewById(R.id.pa_Wcdma_Band5_Swtich_On).isEnabled());
        pressAll(screen, "pa_status_mate", "1 0 4 0 5 0 6 0 7 0 2 0 3 0");
        refused(screen, "pa_status_mate", "Status: Close");
    }
}
