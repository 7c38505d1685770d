/*
 * Presents a two-row USB menu: the first row opens another screen by intent action, and the second
 * shows a single-choice dialog that switches the USB port between AP and CP modes through
 * ProjectMenu.ctrlUSBSwitch. When the switch dialog is first built, the current mode is read from
 * the sysfs switch node to preselect a row, and the set of rows is chosen from the modem type
 * property. Choosing a row stores the outcome in the static mIsSuccess and the chosen mode in the
 * static USB_AP_CP. It then rebuilds and shows a result dialog whose title reflects that outcome.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * USB Setting
 */
public class USBSettingsList extends ListActivity {
    private static final String TAG = "USBSettingsList";

    /**
     * Result of the last switch; it is read when the result dialog is built, so it must be set
     * before showDialog(USB_SET_RESULT) runs.
     */
    private static boolean mIsSuccess = false;
    /**
     * Index of the preselected row in the switch dialog and also the last mode chosen; being
     * static, it persists across instances of this activity in the same process.
     */
    private static int USB_AP_CP = 0;
    private static final int USB_MODE_AP = 0;
    private static final int USB_MODE_CP1 = 1;
    private static final int USB_MODE_CP2 = 2;
    /**
     * Offset between the digit byte stored in the switch node and the numeric mode: a byte of 49
     * minus 48 gives mode 1.
     */
    private static final int ZEROASC = 48;
    /**
     * Managed dialog ids for showDialog and onCreateDialog; the two must differ so each id builds
     * its own dialog.
     */
    private static final int USB_SET_RESULT = 1;
    private static final int USB_MODE_SWITCH = 0;
    private static final String USB_SETTING_FILE_PATH = "/sys/devices/virtual/usbswitch/usbsw/swstate";
    private static final String MODEM_TYPE_ID = "ro.modem.type";
    private static final String MODEM_TYPE1 = "mtk,6085";
    private static final String MODEM_TYPE2 = "balong";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] mMenu = new String[] { getString(R.string.usb_port_set),
                getString(R.string.usb_mode_switch) };

        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mMenu));

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        switch (position) {
        case 0:
            // The target screen is resolved only through an intent filter for this action.
            startActivity(new Intent("com.android.huawei.USB_SETTING"));
            break;

        case 1:
            showDialog(USB_MODE_SWITCH);
            break;

        default:
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The row array is chosen on every call, but only the switch dialog uses it.
        int showWhichMenu = menuSelect();

        switch (id) {
        case USB_MODE_SWITCH:
            // This runs only when the switch dialog is built; because the dialog is later
            // dismissed rather than removed, showDialog reuses it and the node is not read again
            // in this activity instance.
            setInitialUsbPortMode();

            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.usb_mode_switch)

                .setSingleChoiceItems(showWhichMenu, USB_AP_CP,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses rather than removes the chooser, so the next tap on the second
                        // row reuses this dialog with its current checked row.
                        dismissDialog(USB_MODE_SWITCH);
                        // The clicked row index maps directly onto the mode number: row 0 is AP, 1
                        // is CP1 and 2 is CP2; any other index leaves mIsSuccess and USB_AP_CP
                        // unchanged.
                        if (which == 0) {
                            mIsSuccess = ProjectMenu.ctrlUSBSwitch(USB_MODE_AP);
                            USB_AP_CP = USB_MODE_AP;
                        } else if (which == 1) {
                            mIsSuccess = ProjectMenu.ctrlUSBSwitch(USB_MODE_CP1);
                            USB_AP_CP = USB_MODE_CP1;
                        } else if (which == 2) {
                            mIsSuccess = ProjectMenu.ctrlUSBSwitch(USB_MODE_CP2);
                            USB_AP_CP = USB_MODE_CP2;
                        }

                        Log.e(TAG, "mIsSuccess = " + mIsSuccess);
                        // Removing the dialog first forces onCreateDialog to run again, so the
                        // title is built from the mIsSuccess just set and not from a cached
                        // earlier result.
                        removeDialog(USB_SET_RESULT);
                        showDialog(USB_SET_RESULT);
                    }
                })//end setSingleChoiceItems

                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            }
                        })
                .create();

            break;

        case USB_SET_RESULT:
            dialog = new AlertDialog.Builder(this)
                .setTitle(
                    mIsSuccess ? R.string.common_set_result_success
                            : R.string.common_set_result_failed)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            }
                        })//end positive button

                .create();

            break;

        default:
            break;
        }

        return dialog;
    }

    /**
     * Uses the multi array when the lowercased ro.modem.type contains MODEM_TYPE1 and the single
     * array otherwise; an unset property reads as empty and gives the single array.
     */
    private int menuSelect() {
        int showWhichMenu = R.array.usb_mode_switch_single;

        Log.e(TAG, "showWhichMenu ---> " + showWhichMenu);

        String modemType = SystemProperties.get(MODEM_TYPE_ID, "");
        modemType = modemType.toLowerCase();
        Log.e(TAG, modemType);

        if (modemType.contains(MODEM_TYPE1)) {
            Log.e(TAG, "---> The phone has 2 CP! <---");
            showWhichMenu = R.array.usb_mode_switch_multi;
        }

        return showWhichMenu;
    }

    private boolean ctrlUSBMode(int mode) {
        byte[] nowModeArray = FileOpenHelper.readFileByBytes(USB_SETTING_FILE_PATH, 1);
        int nowMode = nowModeArray[0];

        boolean result = true;

        if ((nowMode - ZEROASC) == mode)
            Log.e(TAG, "Same Mode");
        else {
            int switchMode = mode + ZEROASC;
            Log.e(TAG, "m:" + String.valueOf(switchMode));

            byte[] switchModeArray = new byte[2];

            switchModeArray[0] = (byte) switchMode;
            switchModeArray[1] = 10;
            result = FileOpenHelper.writeFileNode(USB_SETTING_FILE_PATH, switchModeArray, false);
        }

        return result;
    }

    /**
     * Sets USB_AP_CP from the first byte of the switch node: for example, byte 50 gives 50 - 48 =
     * 2 and selects CP2. An empty read or a value outside 0 to 2 leaves the previous USB_AP_CP in
     * place.
     */
    private void setInitialUsbPortMode() {
        byte[] nowModeArray = FileOpenHelper.readFileByBytes(
                USB_SETTING_FILE_PATH, 1);

        if (nowModeArray.length == 0)
            Log.e(TAG, "NO USB mode default");
        else {
            int usbModeNum = nowModeArray[0];
            Log.e(TAG, "usbModeNum:" + usbModeNum);

            int usbMode = usbModeNum - ZEROASC;

            switch (usbMode) {
            case USB_MODE_AP:
                USB_AP_CP = USB_MODE_AP;
                Log.e(TAG, "AP");
                break;
            case USB_MODE_CP1:
                USB_AP_CP = USB_MODE_CP1;
                Log.e(TAG, "CP1");
                break;
            case USB_MODE_CP2:
                USB_AP_CP = USB_MODE_CP2;
                Log.e(TAG, "CP2");
                break;

            default:
                break;
            }
        }
    }
}
