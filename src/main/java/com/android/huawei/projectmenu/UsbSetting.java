/*
 * Lets the user pick a USB function set from four single-choice rows and shows whether the switch
 * took effect. At creation, the current sys.usb.state is matched against three known function
 * strings to decide which row starts checked. That lookup must run before the list is built,
 * because iniListView reads mItemCheckedIndex. Tapping one of the first three rows writes the
 * matching string to persist.sys.usb.config and polls sys.usb.state on the UI thread until it
 * matches. It then updates the checked row and shows a success or failure dialog. The fourth row
 * only displays the current state and config properties.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * USB Setting
 */

public class UsbSetting extends ListActivity {

    private static final String TAG = "UsbSetting";

    private String[] mMenu;

    private boolean mSetSuccess = false;

    /**
     * Row that should be checked; it is -1 until getCurrentUsbPort runs and afterwards changes
     * only on a confirmed switch.
     */
    private int mItemCheckedIndex = -1;

    private ListView mListView = null;

    private static final String USB_GOOGLE = "mass_storage";

    /**
     * Compared as an exact string, so the order of the functions matters when matching
     * sys.usb.state.
     */
    private static final String USB_MANUFACTURE_TEST = "modem,nmea,mass_storage,adb,diag,default_mode";
    private static final String USB_AUTOMMI_TEST = "modem,nmea,mass_storage,adb,diag";
    private static final String CONFIG = "Config";
    private static final String STATE = "State";

    private static final int USB_GOOGLE_VALUE = 0;
    private static final int USB_MANUFACTURE_TEST_VALUE = 1;
    private static final int USB_AUTOMMITEST_USB_POSITION = 2;
    private static final int USB_OTHER_TEST_VALUE = 3;
    private static final int ITEM_GOOGLE_USB_POSITION = 0;
    private static final int ITEM_MANUFACTURE_USB_POSITION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate is begin");

        mMenu = new String[] { getString(R.string.usb_Google_mode),
                getString(R.string.usb_manufacture_mode),
                getString(R.string.usb_autommitest_mode),
                getString(R.string.usb_other_mode) };
        // Must precede iniListView, which checks the row held in mItemCheckedIndex.
        getCurrentUsbPort();

        iniListView();

    }

    private void iniListView() {
        mListView = getListView();
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, mMenu));
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Log.d(TAG, "setItemChecked index:" + mItemCheckedIndex);
        mListView.setItemChecked(mItemCheckedIndex, true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        switch (position) {
        case ITEM_GOOGLE_USB_POSITION:
            setUSBPort(USB_GOOGLE, USB_GOOGLE_VALUE);
            break;
        case ITEM_MANUFACTURE_USB_POSITION:
            setUSBPort(USB_MANUFACTURE_TEST, USB_MANUFACTURE_TEST_VALUE);
            break;
        case USB_AUTOMMITEST_USB_POSITION:
            // Passes 2, the third row index, so a successful switch checks this row.
            setUSBPort(USB_AUTOMMI_TEST, USB_AUTOMMITEST_USB_POSITION);
            break;
        case USB_OTHER_TEST_VALUE:
            // Only shows information; no property is written for this row.
            showOtherDialog(USB_OTHER_TEST_VALUE);
            break;

        default:
            break;
        }
    }

    private void showOtherDialog(int id) {
        // Reads the live state and the persisted config separately, so the two can be compared
        // when a switch has not yet taken effect.
        String messageString = "State : " + SystemProperties.get("sys.usb.state")
                + "\nConfig : "
                + SystemProperties.get("persist.sys.usb.config");

        new AlertDialog.Builder(this)
            .setTitle(R.string.other_dialog_title)
            .setMessage(messageString)
            .setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .show();
    }

    /**
     * With success false the index stays unchanged, so a failed switch keeps the last confirmed
     * row.
     * Ports outside 0 to 2 map to the "other" row.
     */
    private void setItemChecked(boolean success, int port) {

        if (success) {
            switch (port) {
            case ITEM_GOOGLE_USB_POSITION:
                mItemCheckedIndex = ITEM_GOOGLE_USB_POSITION;
                break;
            case ITEM_MANUFACTURE_USB_POSITION:
                mItemCheckedIndex = ITEM_MANUFACTURE_USB_POSITION;
                break;

            case USB_AUTOMMITEST_USB_POSITION:
                mItemCheckedIndex = USB_AUTOMMITEST_USB_POSITION;
                break;
            default:
                mItemCheckedIndex = USB_OTHER_TEST_VALUE;
                break;
            }
        }
    }

    private void showDialogTips(boolean success, int port) {
        setItemChecked(success, port);

        // Single-choice mode has already checked the tapped row; re-checking mItemCheckedIndex
        // moves the mark back to the last confirmed row when the switch failed.
        mListView.setItemChecked(mItemCheckedIndex, true);

        Log.d(TAG, "FLAG:" + success + " port:" + port
            + "Item Checked index:" + mItemCheckedIndex);

        new AlertDialog.Builder(this)
            .setMessage(success ? R.string.usb_settting_success
                    : R.string.usb_settting_failed)
            .setPositiveButton(R.string.yes, null)
            .show();

    }

    /**
     * Maps sys.usb.state to a row by exact match, so a state of mass_storage checks row 0; any
     * other value, including an empty one, selects the fourth row.
     */
    private void getCurrentUsbPort() {
        int currentPosition = 0;
        if (USB_GOOGLE.equals(SystemProperties.get("sys.usb.state"))) {
            currentPosition = ITEM_GOOGLE_USB_POSITION;
        } else if (USB_MANUFACTURE_TEST.equals(SystemProperties.get("sys.usb.state"))) {
            currentPosition = ITEM_MANUFACTURE_USB_POSITION;
        } else if (USB_AUTOMMI_TEST.equals(SystemProperties.get("sys.usb.state"))) {
            currentPosition = USB_AUTOMMITEST_USB_POSITION;
        } else {
            currentPosition = USB_OTHER_TEST_VALUE;
        }

        Log.e(TAG, String.valueOf(currentPosition));
        setItemChecked(true, currentPosition);
    }

    /**
     * Polls sys.usb.state up to 20 times with 50 ms sleeps, about one second in total, and returns
     * true as soon as it equals state exactly. It runs on the calling thread, which here is the UI
     * thread, so the screen is blocked while it waits.
     */
    private boolean isSetSuccess (String state)
    {
        for(int i=0; i<20; i++)
        {
            Log.e(TAG, "##isSetSuccess " + "sys.usb.state = " + SystemProperties.get("sys.usb.state") + ", state = " + state);
            if (state.equals(SystemProperties.get("sys.usb.state")))
            {
                return true;
            }
            else
            {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }

        Log.e(TAG, "isSetSuccess(" + state + ") FAILED");
        return false;
    }

    private void setUSBPort (String portType, int value)
    {
        // The persistent config property is written first, and the live state property is then
        // watched to confirm the change.
        SystemProperties.set("persist.sys.usb.config", portType);
        mSetSuccess = isSetSuccess(portType);
        Log.e(TAG, portType);
        Log.e(TAG, String.valueOf(value));
        Log.e(TAG, String.valueOf(mSetSuccess));
        if (mSetSuccess) {
            showDialogTips(true, value);
        } else {
            showDialogTips(false, value);
        }
    }
}
