/*
 * Shows a one-item list that, once charging, battery and card checks pass, writes a recovery
 * command file and reboots the device into recovery. A list click opens a confirm dialog when the
 * device is charging, and a charger prompt when it isn't. Creating the confirm dialog checks
 * battery level and voltage. Those values and the charge flag live in fields that a battery
 * receiver updates, and the receiver is registered only between onResume and onPause. On "yes", a
 * mounted removable volume is required, then two five-character results are read from a stored
 * record. If both pass, or the user accepts the failure message, a marker is written, the command
 * file is created and the device reboots.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SDUpdate extends ListActivity {
    private static final String TAG = "SDUpdate";

    private static final int DIALOG_UPDATE_SDCARD = 0;

    private static final int DIALOG_CHARGER_STATUS = 1;

    private static final int LIST_UPDATE_SDCARD = 0;

    // The path of the recovery folder
    private static final String RECVY_PATH = "/cache/recovery";

    // The name of the command file
    private static final String RECVY_FILE = "command";

    /**
     * Single entry; its index 0 is the position that onListItemClick matches against
     * LIST_UPDATE_SDCARD.
     */
    private String[] mMenu = null;

    /**
     * Five-character slices set by getNVINFO. They stay null until a read succeeds, and keep their
     * old values when readNv114 returns false.
     */
    private String mt = null;

    private String pt = null;

    /**
     * True only for AC or USB plug types; any other EXTRA_PLUGGED value, including the default 0,
     * gives false. Stays false until the first battery broadcast arrives.
     */
    private boolean mChargeStatus = false;

    /**
     * Matched exactly against the five-character slices, so the trailing space is part of the pass
     * marker.
     */
    private final static String MT_PASS = "MT P ";

    private final static String PT_PASS = "PT P ";

    /**
     * The confirm dialog is built only when voltage (EXTRA_VOLTAGE, in millivolts) is at least
     * this and the level is at least BATTERY_LEVER_LIMIT.
     */
    private final static int BATTERY_VOLTAGE_LIMIT = 3700;

    private final static int BATTERY_LEVER_LIMIT = 20;

    /**
     * Static, so the values outlive an activity instance. Both start at 0, which takes the
     * low-battery branch until a broadcast has set them.
     */
    private static int iBatteryLevel = 0;

    private static int iBatteryVoltage = 0;

    /* add projectmenu mmitest marker for sdcard main entrance */
    private static final String MMITEST_MMINV_FAIL = "MM F ";

    /**
     * Passed with MMITEST_MMINV_FAIL to writeNV175 as its index and length arguments.
     */
    private static final int MMITEST_MMINV_INDEX = 75;

    private static final int MMITEST_MMINV_LENGTH = 5;

    /**
     * The record is padded and cut to this length so that the fixed offsets 65–70 and 90–95 are
     * always in range.
     */
    private static final int NV_LENGTH = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMenu = new String[] {
            getString(R.string.update_sdcard_title)
        };
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMenu));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        switch (position) {
            case LIST_UPDATE_SDCARD:
                // Reads the charge flag at click time; before any battery broadcast it is false,
                // so the charger prompt shows.
                if (mChargeStatus) {
                    removeDialog(DIALOG_UPDATE_SDCARD);
                    showDialog(DIALOG_UPDATE_SDCARD);
                } else {
                    // Not removed first, so after its first creation showDialog reuses the same
                    // charger dialog.
                    showDialog(DIALOG_CHARGER_STATUS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only removable volumes count. It returns MEDIA_MOUNTED at the first one that is mounted;
     * otherwise it returns MEDIA_REMOVED, even when a removable volume exists in another state
     * such as unmounted.
     */
    private String getExternalStorageState() {
        StorageManager sm = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] svs = sm.getVolumeList();
        for (StorageVolume sv : svs) {
            if (sv.isRemovable()) {
                Log.d(TAG, Environment.MEDIA_MOUNTED);
                Log.d(TAG, sm.getVolumeState(sv.getPath()));
                if (Environment.MEDIA_MOUNTED.equals(sm.getVolumeState(sv.getPath()))) {
                    return Environment.MEDIA_MOUNTED;
                }
            }      
        }
        return Environment.MEDIA_REMOVED;
    }

    private boolean isHasCard() {
        return getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * showDialog caches a non-null result per id, so the confirm dialog is removed before each
     * request and the battery check runs every time. The low-battery branch returns null, which is
     * not cached.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_UPDATE_SDCARD:
                Log.d("BatteryInfo", "Level : " + iBatteryLevel);
                Log.d("BatteryInfo", "Voltage : " + iBatteryVoltage);
                // Either limit fails the check: level 19 with 4000 mV takes this branch, and so
                // does level 50 with 3650 mV. Only when level ≥ 20 and voltage ≥ 3700 is the
                // confirm dialog built.
                if (iBatteryLevel < BATTERY_LEVER_LIMIT || iBatteryVoltage < BATTERY_VOLTAGE_LIMIT) {
                    // shown directly and not handed back as a managed dialog
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.battery_level_low)
                            .setPositiveButton(R.string.yes, null)
                            .create()
                            .show();
                } else {
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.is_update_sdcard)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The mount state is checked when "yes" is tapped, not when
                                    // the dialog was built.
                                    if (isHasCard()) {
                                        checkPtMtAndUpgrade();
                                    } else {
                                        new AlertDialog.Builder(SDUpdate.this)
                                                .setTitle(R.string.update_sdcard_fail)
                                                .setPositiveButton(R.string.yes, null)
                                                .create()
                                                .show();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .create();
                }
                break;
            case DIALOG_CHARGER_STATUS:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.estimate_charger_status)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Re-reads the charge flag on each tap. If the device is still not
                                // charging, the cached charger dialog is shown again.
                                if (mChargeStatus) {
                                    removeDialog(DIALOG_UPDATE_SDCARD);
                                    showDialog(DIALOG_UPDATE_SDCARD);
                                } else {
                                    showDialog(DIALOG_CHARGER_STATUS);
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .create();
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest battery
        // state right away and fills the fields on each resume.
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; battery values are not updated while the
        // activity is paused.
        unregisterReceiver(mBatteryInfoReceiver);
    }

    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            if ((plugType == BatteryManager.BATTERY_PLUGGED_AC)
                    || (plugType == BatteryManager.BATTERY_PLUGGED_USB)) {
                mChargeStatus = true;
            } else {
                mChargeStatus = false;
            }
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                iBatteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

                Log.d("BatteryInfo_BC", "level = " + level);
                Log.d("BatteryInfo_BC", "scale = " + scale);
                Log.d("BatteryInfo_BC", "iBatteryVoltage = " + iBatteryVoltage);
                // Converts the raw level to a percentage with integer division. For example, level
                // 45 with scale 50 gives 90, and level 1 with scale 3 gives 33.
                iBatteryLevel = (level * 100) / scale;
                Log.d("BatteryInfo_BC", "iBatteryLevel = " + iBatteryLevel);
            }
        }
    };

    /**
     * Read the MT and PT results from NV114
     */

    private void getNVINFO() {
        // mt and pt are assigned only when this returns true.
        boolean isReadNV114 = ProjectMenu.readNv114();
        Log.i("###", "isReadNV114" + isReadNV114);
        if (isReadNV114) {
            String m_nv114 = ProjectMenu.m_nv114;
            Log.i(TAG, "isReadNV114" + m_nv114);
            if (!"".equals(m_nv114) && m_nv114 != null) {
                // Appends 100 spaces and then keeps the first 100 characters. A 70-character
                // record therefore yields pt as five spaces, which fails the pass check instead of
                // throwing.
                char[] tmpChars = new char[NV_LENGTH];
                for (int i = 0; i < NV_LENGTH; i++) {
                    tmpChars[i] = ' ';
                }
                m_nv114 += String.valueOf(tmpChars);
                m_nv114 = m_nv114.substring(0, NV_LENGTH);
                // mt is characters 65–69 and pt is characters 90–94 of the padded record.
                mt = m_nv114.substring(65, 70);
                pt = m_nv114.substring(90, 95);
            } else {
                // An empty or null record makes both results "", which counts as a failure for
                // both.
                mt = "";
                pt = "";
            }
        }
    }

    /**
     * Check if MT and PT modules have passed
     * 
     * @return true if two modules are pass
     */
    private boolean isPassPTMT() {
        getNVINFO();
        // Refreshes mt and pt first, so failPTMT called afterwards sees the same values.
        return (MT_PASS.equals(mt) && PT_PASS.equals(pt));
    }

    private String failPTMT() {
        String result = null;
        // Both failing is checked first; then PT alone, then MT alone. It returns null only when
        // both pass, which can't happen after isPassPTMT has returned false.
        if (!MT_PASS.equals(mt) && !PT_PASS.equals(pt)) {
            result = getString(R.string.mt_pt_fail_message);
        } else if (!PT_PASS.equals(pt)) {
            result = getString(R.string.pt_fail_message);
        } else if (!MT_PASS.equals(mt)) {
            result = getString(R.string.mt_fail_message);
        }
        return result;
    }

    private void checkPtMtAndUpgrade() {

        // here, we should check the result of PT/MT and if both are PASS then
        // allow to perform sdcard upgrade
        if (isPassPTMT()) {
            upgradeSDCard();
        } else {
            String message = failPTMT();
            new AlertDialog.Builder(SDUpdate.this)
                    .setTitle(message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            upgradeSDCard();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create()
                    .show();

        }

    }

    private void upgradeSDCard() {

        // The marker is written before anything else. If it fails, the method toasts and returns
        // before any command file or reboot.
        if (!ProjectMenu.writeNV175(MMITEST_MMINV_FAIL, MMITEST_MMINV_INDEX,
                MMITEST_MMINV_LENGTH)) {
            Log.e(TAG, "Write MMI marker To MM F Failed");
            Toast.makeText(this, getString(R.string.write_mmi_result),
                    Toast.LENGTH_SHORT).show();

            return;
        }

        // RECOVERY_DIR and COMMAND_FILE point at the fixed command location inside the recovery
        // folder.
        File RECOVERY_DIR = new File(RECVY_PATH.trim());
        File COMMAND_FILE = new File(RECOVERY_DIR, RECVY_FILE);

        try {

            // The result of mkdirs is not checked; if the folder is still missing, the FileWriter
            // constructor throws IOException, which the catch below handles.
            if (!RECOVERY_DIR.exists()) {
                RECOVERY_DIR.mkdirs();
            }

            // FileWriter replaces any existing command file rather than appending to it.
            FileWriter command = new FileWriter(COMMAND_FILE);
            try {
                command.write("--factory_sd_update");

                command.write("\n");
            } finally {
                // Closing in finally releases the writer even if a write throws; the exception
                // still reaches the catch.
                command.close();
            }
        } catch (IOException e) {
            // Without the command file recovery has nothing to do, so no reboot happens.
            e.printStackTrace();
            return;
        }

        PowerManager pManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Reached only after the command file was written; "recovery" is the reboot reason that
        // selects recovery mode.
        pManager.reboot("recovery");

    }

}
