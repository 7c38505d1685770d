/*
 * Checks how the SECRET_CODE receiver routes dialed codes and what the project menu rows do.
 * fullMenu dials 2846579159 and starts the ProjectMenuAct that results. Row targets are checked by
 * resolving the started intent through the manifest, and rows that only show a dialog start
 * nothing. ProjectMenuAct started directly by class shows a two-row menu.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecretCodeTest {
    private static Intent secret(String uri) {
        // A null uri gives an intent with no data.
        return new Intent("android.provider.Telephony.SECRET_CODE", uri == null ? null : Uri.parse(uri));
    }

    private static ProjectMenuAct fullMenu() throws Exception {
        Phone.deliver(secret("android_secret_code://2846579159"));
        return Phone.startNext();
    }

    /**
     * Returns the started activity, or null when the row started nothing, as rows that only show a
     * dialog do.
     */
    private static Activity click(ProjectMenuAct menu, int row) throws Exception {
        ListView list = menu.getListView();
        shadowOf(list).performItemClick(row);
        Intent next = Phone.nextStarted();
        return next == null ? null : Phone.start(next);
    }

    @Test
    public void fullMenuRowsOpenTheirScreens() throws Exception {
        ProjectMenuAct menu = fullMenu();
        assertEquals(9, menu.getListAdapter().getCount());
        List<Class<?>> screens = Arrays.<Class<?>>asList(HardWareDetectFunction.class, RadioTest.class,
                MachineCredibilitytTest.class, AgingTestActivity.class, BackGroundSetting.class,
                VeneerInfoQuery.class, NetSetting.class, null, SDUpdate.class);
        for (int row = 0; row < 9; row++) {
            // Row 7 starts no activity, so its entry is null; the next test covers it.
            if (row == 7) {
                continue;
            }
            shadowOf(menu.getListView()).performItemClick(row);
            Intent next = Phone.nextStarted();
            assertEquals("row " + row, screens.get(row).getName(),
                    menu.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        }
    }

    @Test
    public void restoreRowResetsTheFactorySettingsAndReboots() throws Exception {
        ProjectMenuAct menu = fullMenu();
        // Cleared first so the 1 asserted below comes from this click.
        Phone.item("setATRecFactorySetting", null);
        assertNull(click(menu, 7));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming writes 1 to setATRecFactorySetting and reboots with the reason
        // "resetfactory".
        assertEquals("1", Phone.item("setATRecFactorySetting"));
        PowerManager power = (PowerManager) menu.getSystemService(Activity.POWER_SERVICE);
        assertEquals(Arrays.asList("resetfactory"), shadowOf(power).getRebootReasons());
    }

    @Test
    public void withoutTheExtraTheShortMenuMapsOntoRestoreAndUpdate() throws Exception {
        ProjectMenuAct menu = Phone.start(new Intent(Phone.app(), ProjectMenuAct.class));
        assertEquals(Arrays.asList("Restore Factory Settings", "SD Card Update"),
                Phone.rows(menu.getListAdapter()));
        // Row 1 of the short menu opens SDUpdate and row 0 shows the restore dialog, like rows 8
        // and 7 of the full menu.
        assertTrue(click(menu, 1) instanceof SDUpdate);
        assertNull(click(menu, 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void searchNetworkCodeOpensTheSwitch() throws Exception {
        Phone.deliver(secret("android_secret_code://4364926"));
        assertTrue(Phone.startNext() instanceof SearchNetWorkSet);
    }

    @Test
    public void otherCodesOrNoDataOpenNothing() throws Exception {
        Phone.deliver(secret("android_secret_code://1234"));
        // Calls the receiver directly with an intent that has no data; neither this nor code 1234
        // starts an activity.
        new ProjectMenuReceiver().onReceive(Phone.app(), secret(null));
        assertNull(Phone.nextStarted());
    }
}
