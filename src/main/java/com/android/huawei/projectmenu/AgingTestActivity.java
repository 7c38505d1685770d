/*
 * Lists the aging and hardware tests and, on a click, starts the test screen registered for that
 * row's intent action. The row position picks the case, so the position constants and the label
 * order in mMenu must stay in step. The mic cases share one action and differ only in an extra.
 * One row opens a single-choice dialog that switches quick shutdown through a persistent system
 * property. onResume refreshes the dialog's preselected choice and the cached modem type that the
 * PA case uses.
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

public class AgingTestActivity extends ListActivity {

    private static final String TAG = "AgingTestActivity";
    /**
     * These values are list positions, not test ids. Each must equal the index of its label in
     * mMenu. For example, FLASH_AGING_TEST is 11, the index of the quick shutdown label, which is
     * why that case opens the quick shutdown dialog.
     */
    private static final int PA_AGING_TEST = 1;
    private static final int WIFI_AGING_TEST = 2;
    private static final int LCD_THREE_COLOR_TEST = 3;
    private static final int LCD_BACKLIGHT_TEST = 4;
    private static final int LCD_AGING_TEST = 0;
    private static final int GYROSCOPE_TEST = 10;
    private static final int MASTER_MIC_AGING_TEST = 5;
    private static final int SECOND_MIC_AGING_TEST = 6;
    private static final int MOTOR_AGING_TEST = 7;
    private static final int FLASHLIGHT_AGING_TEST = 8;
    private static final int SENSOR_AGING_TEST = 9;
    private static final int FLASH_AGING_TEST = 11;
    private static final int QUICK_SHUTDOWN = 0;
    private static final int KEYBOARD_LED_AGING_TEST = 12;
    private static final int SD_CARD_TEST = 13;
    private static final int FLASH_TORCH_AGING_TEST = 14;
    private static final int KEY_COUNT_TEST = 15;
    private String[] mMenu;
    private String modemType = "";
    /**
     * Static and shared with the dialog listener. 0 means quick shutdown is on and 1 means it is
     * off, matching the order of the dialog's choices.
     */
    private static int quickShutdownChoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array order defines the row positions that onListItemClick switches on. Inserting or
        // moving a label shifts every later case.
        mMenu = new String[] {getString(R.string.lcd_aging_test), getString(R.string.pa_aging_test),
        getString(R.string.wifi_aging_test), getString(R.string.lcd_three_light_aging_test),
        getString(R.string.projmenu_lcd_ligthe_test), getString(R.string.projmenu_master_mic),
        getString(R.string.projmenu_second_mic), getString(R.string.projmenu_vibrator_test),
        getString(R.string.flight_light_Aging_test), getString(R.string.sensor_aging_test),
        getString(R.string.projmenu_gyroscope_test),getString(R.string.quick_shutdown),
        getString(R.string.keyboardled),getString(R.string.sdcard_test),
        getString(R.string.flash_torch), getString(R.string.keyount_test)};

        ArrayAdapter<String> intAdapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_list_item_1, mMenu);
        setListAdapter(intAdapter);
    }

    @Override
     public void onResume(){
        super.onResume();
        // An unset property reads as "false", which gives choice 1, so the dialog shows quick
        // shutdown as off.
        String quickShutdown = SystemProperties.get("persist.sys.quick", "false");
        if (quickShutdown.equals("true")){
          quickShutdownChoice = 0;
        }else{
          quickShutdownChoice = 1;
        }
        // Cached here so the PA case can pick its action without reading it again on every click.
        modemType = FileOpenHelper.getModemType();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // A position with no matching case falls through and does nothing.
        switch (position) {
        // LCD Aging Test
        case LCD_AGING_TEST:
            startActivity(new Intent(
            "com.android.huawei.LCDTEST"));
            break;
        case PA_AGING_TEST:
        	// When the modem type contains "6260", the PA test uses the PATESTFORMATE action.
        	// Every other value, including an empty string, uses PATEST.
        	if(modemType.contains("6260"))
        	{
            Log.e(TAG, "modemType ------> " + modemType);
            startActivity(new Intent(
                    "com.android.huawei.PATESTFORMATE"));
            Log.e(TAG, "------> use PATESTFORMATE! <------");
        	}
        	else
        	{
             startActivity(new Intent(
                             "com.android.huawei.PATEST"));
             Log.e(TAG, "------> use origine! <------");
        	}
            break;
        case LCD_THREE_COLOR_TEST:
            startActivity(new Intent(
            "com.android.huawei.LCDTHREELIGTHTEST"));
            break;
        case LCD_BACKLIGHT_TEST:
            Intent lcdblIntent = new Intent("com.android.huawei.LCDBLTEST");
            startActivity(lcdblIntent);
            break;
        case MASTER_MIC_AGING_TEST:
            Intent micIntent1 = new Intent("com.android.huawei.MICTEST");
            // Both mic rows start the same MICTEST action. Only the key_type extra, "mater" or
            // "second", tells the test screen which mic to use.
            micIntent1.putExtra("key_type", "mater");
            startActivity(micIntent1);
            break;
        case SECOND_MIC_AGING_TEST:
            Intent micIntent2 = new Intent("com.android.huawei.MICTEST");
            micIntent2.putExtra("key_type", "second");
            startActivity(micIntent2);
            break;
        case MOTOR_AGING_TEST:
            Intent vibIntent = new Intent("com.android.huawei.VIBRATORTEST");
            startActivity(vibIntent);
            break;
        case FLASHLIGHT_AGING_TEST:
            startActivity(new Intent(
                    "com.android.huawei.FLASHLIGHTTEST"));
            break;
        case SENSOR_AGING_TEST:
            startActivity(new Intent(
            "com.android.huawei.SENSORTEST"));
            break;
        case FLASH_AGING_TEST:
            // Dialog id 0 is the only id shown. onCreateDialog ignores its id and always builds
            // the quick shutdown dialog.
            showDialog(0);// quick shutdown setting
            break;
        case GYROSCOPE_TEST:
            Intent gyroIntent = new Intent("com.android.huawei.GYROSCOPETEST");
            startActivity(gyroIntent);
            break;
        case KEYBOARD_LED_AGING_TEST:
            Intent ledIntent = new Intent("com.android.huawei.LEDAgingTest");
            startActivity(ledIntent);
            break;
        case SD_CARD_TEST:
            Intent sdIntent = new Intent("com.android.huawei.internal.SDCARDTEST");
            startActivity(sdIntent);
            break;
        case FLASH_TORCH_AGING_TEST:
            Intent torchIntent = new Intent("com.android.huawei.FLASH_TORCHAgingTest");
            startActivity(torchIntent);
            break;
        case KEY_COUNT_TEST:
            Intent keyCountIntent = new Intent("com.android.huawei.KEYCOUNTTEST");
            startActivity(keyCountIntent);
            break;
        }

    }

    /**
     * Managed dialogs are built once per id and then reused, so quickShutdownChoice is read only
     * when this dialog is first created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The choice list comes from the quick_shutdown_array resource, with quickShutdownChoice
        // preselected. The negative button does nothing beyond closing the dialog.
        return new AlertDialog.Builder(this).setTitle(R.string.quick_shutdown)
                .setSingleChoiceItems(R.array.quick_shutdown_array, quickShutdownChoice,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Choice 0 turns quick shutdown on and 1 turns it off. The property has the
                      // persist prefix, so it survives reboot, and quickShutdownChoice is kept in
                      // step for the next open.
                      dismissDialog(0);
                      if (which == 0) {
                          SystemProperties.set("persist.sys.quick","true");
                          quickShutdownChoice = 0;
                       } else if( which == 1) {
                          SystemProperties.set("persist.sys.quick","false");
                          quickShutdownChoice = 1;
                       }
                 }
               })

                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }

}
