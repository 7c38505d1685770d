/*
 * Covers each screen opened from the veneer info query menu, reading their rows as label=value
 * text and their error dialogs. Row 0 works in the background behind a progress dialog and starts
 * the version screen later, so its test polls for the started intent; the other rows start their
 * screen at once and open returns it. Tests that change an item, an item file, the phone type or a
 * static flag restore it in a finally block.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VeneerInfoTest {
    private static <T extends ListActivity> T open(int row) throws Exception {
        VeneerInfoQuery menu = Phone.start(new Intent("com.android.huawei.VENEERINFOQUERY"));
        shadowOf(menu.getListView()).performItemClick(row);
        // Row 0 starts nothing right away, so null is returned and the caller polls for the
        // intent.
        return row == 0 ? null : Phone.<T>startNext();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** "label=value" of a two-column row. */
    private static String row(ListActivity screen, int i) {
        View row = screen.getListAdapter().getView(i, null, screen.getListView());
        return text(row, R.id.mark) + "=" + text(row, R.id.version);
    }

    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void versionRowOpensVersionInfoWithEightOrTenRows() throws Exception {
        open(0);
        Intent next = null;
        // Polls for up to 500 passes of 10 ms, about five seconds, idling the looper each pass so
        // the background result can start the version screen.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = Phone.nextStarted();
        }
        // The progress dialog must be closed once the version screen has been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        VersionInfo info = Phone.start(next);
        assertEquals(8, info.getListAdapter().getCount());
        assertEquals("Fastboot Version=BOOTLOADER-V1.0.3", row(info, 0));
        assertEquals("CP Version=NO CP VERSION", row(info, 6));
        // A product of C9800D with a second CP version gives ten rows instead of eight, the extra
        // CP row showing LTG.
        Bundle bundle = new Bundle();
        bundle.putString("product", "C9800D");
        bundle.putString("HW_CP_VERSION2", "LTG");
        try {
            info = Phone.start(new Intent("com.android.huawei.SHVERSION").putExtra("shBundle", bundle));
            assertEquals(10, info.getListAdapter().getCount());
            assertEquals("MTK 6085 CP Version=LTG", row(info, 8));
        } finally {
            // The static flag is put back to false so later version screens get eight rows again.
            ReflectionHelpers.setStaticField(VersionInfo.class, "multiModem", false);
        }
    }

    @Test
    public void apparatusTypeQueryRowsAndErrors() throws Exception {
        ApparatusTypeQuery query = open(1);
        assertEquals(11, query.getListAdapter().getCount());
        assertEquals("Camera= main: IMX135 13M\n\nfront: OV2720 2M", row(query, 1));
        assertEquals("Proximity Sensor= ", row(query, 10));
        String camera = Phone.item("getCamSensorInfo");
        try {
            Phone.item("getCamSensorInfo", "IMX135");
            // An item holding only a sensor name gives an error row instead of the main and front
            // lines.
            assertEquals("Camera=get cameraInfo error", row(open(1), 1));
            // With no item at all the whole query fails and only a dialog is shown.
            Phone.item("getCamSensorInfo", null);
            open(1);
            assertEquals("Failed to query the apparatus types.", message());
        } finally {
            Phone.item("getCamSensorInfo", camera);
        }
    }

    @Test
    public void manufacturerSlicesAndNv114Failure() throws Exception {
        Manufacturer manufacturer = open(2);
        assertEquals("Board Info=021NMB1037001234", row(manufacturer, 0));
        assertEquals("PT=PT P ", row(manufacturer, 7));
        assertEquals("MMIT Auto=MM   ", row(manufacturer, 9));
        // nv114 is a file in the PROJECTMENU_DEVICE folder; it is deleted to make NV reads fail
        // and its bytes are written back afterwards.
        Path nv114 = Paths.get(System.getenv("PROJECTMENU_DEVICE"), "nv114");
        byte[] saved = Files.readAllBytes(nv114);
        try {
            Files.delete(nv114);
            open(2);
            assertEquals("Failed to read NV.", message());
            // The SN on the other query screen comes from the same NV data, so it also fails and
            // shows an empty SN.
            OtherQuery other = open(3);
            assertEquals("Failed to read the SN.", message());
            assertEquals("SN: ", other.getListAdapter().getItem(1));
        } finally {
            Files.write(nv114, saved);
        }
    }

    @Test
    public void otherQueryImeiOrMeidSnAndStatisticsRow() throws Exception {
        TelephonyManager phone = Phone.app().getSystemService(TelephonyManager.class);
        // The lower-case 'a' is shown upper-cased in both the IMEI and MEID rows.
        shadowOf(phone).setDeviceId("86012345678901a");
        OtherQuery other = open(3);
        assertEquals(Arrays.asList("IMEI/ESN: 86012345678901A", "SN: N7K6R13612000123"),
                Phone.rows(other.getListAdapter()));
        // A CDMA phone type labels the ID as MEID instead of IMEI/ESN.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        PackageInfo statistics = new PackageInfo();
        statistics.packageName = "com.android.huawei.countlapsetime";
        // Installing the statistics package adds a third row whose click starts that package's
        // DisplayStatisticsInfo activity.
        shadowOf(Phone.app().getPackageManager()).installPackage(statistics);
        other = open(3);
        assertEquals("MEID: 86012345678901A", other.getListAdapter().getItem(0));
        assertEquals("Time Statistics", other.getListAdapter().getItem(2));
        shadowOf(other.getListView()).performItemClick(2);
        assertEquals(statistics.packageName + ".DisplayStatisticsInfo", Phone.nextStarted().getComponent().getClassName());
    }

    @Test
    public void apkVersionQueryListsInstalledPackages() throws Exception {
        PackageInfo tool = new PackageInfo();
        tool.packageName = "com.example.tool";
        tool.versionName = "2.5";
        tool.applicationInfo = new ApplicationInfo();
        tool.applicationInfo.nonLocalizedLabel = "Tool";
        shadowOf(Phone.app().getPackageManager()).installPackage(tool);
        ApkVersionQuery query = open(4);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < query.getListAdapter().getCount(); i++) {
            View row = query.getListAdapter().getView(i, null, query.getListView());
            rows.add(text(row, R.id.app_name) + " " + text(row, R.id.app_version_name));
        }
        // Every installed package gives exactly one row, shown as its label followed by its
        // version name.
        assertEquals(Phone.app().getPackageManager().getInstalledPackages(0).size(), rows.size());
        assertTrue(rows.contains("Tool 2.5"));
    }
}
