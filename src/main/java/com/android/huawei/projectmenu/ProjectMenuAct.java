/*
 * Shows a list of engineering menu entries and turns a tap into an intent action for another
 * screen, or into a confirm dialog that resets to factory settings and reboots. onCreate picks the
 * full or the short menu from the launching intent's extra and stores that choice in a static
 * flag. onListItemClick reads the flag and, for the short menu, shifts the tapped position so it
 * lands on the same constants as the full menu. The shift and the flag are static, so every
 * instance of the activity shares them.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ProjectMenuAct extends ListActivity {

    /**
     * List positions in the full menu. The switch in onListItemClick compares the tapped, possibly
     * shifted, position against these, so their values must follow the order of the full menu's
     * string array.
     */
    private static final int HARDWARE_DEVICE_CHECK = 0;
    private static final int RADIO_FREQ_RELATED = 1;
    private static final int MACHINE_CREDIBILITY = 2;
    private static final int AGING_RELATED_TEST = 3;
    private static final int BACKGROUND_SETTING = 4;
    private static final int VENNER_INFORMATION = 5;
    private static final int NETWORK_SETTING = 6;
    private static final int RESTORE_FACTORY = 7;
    private static final int UPDATE_SYSTEM = 8;
    /**
     * This is a dialog id, not a list position, so sharing the value 3 with AGING_RELATED_TEST
     * does not clash. showDialog(RECOVERY_SYSTEM) in onListItemClick depends on it.
     */
    private static final int RECOVERY_SYSTEM = 3;
    
    private String[] mMenu;
    /**
     * Static, so the value set by the latest onCreate is what every instance and isCompleted see.
     */
    private static boolean beCompleted = false;

    /**
     * Starts empty so the equals check in onCreate works when the launching intent has no extra.
     */
    private String mMode = "";

    /**
     * Extra key; ProjectMenuReceiver puts the value "completed" under the same string to get the
     * full menu.
     */
    public static final String Completed = "com.huawei.projectmenu.completed";

    /**
     * Written only when the short menu is shown. When the full menu is shown it keeps an older
     * value, but onListItemClick does not add it in that case.
     */
    private static int mShiftPosition = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = this.getIntent();
        if(i.hasExtra(Completed)){

             mMode = i.getStringExtra(Completed);
        }
        // Any other value, or no extra at all, selects the short menu.
        if(mMode.equals("completed")){
           setCompleted(true);
           mMenu = getResources().getStringArray(R.array.project_menu_main);
        }else{
             setCompleted(false);
             mMenu = getResources().getStringArray(R.array.project_menu_main_sp);
             int length = mMenu.length;
             // Example: if the full array had 9 entries and the short one 2, the shift is 7, so
             // the short menu's rows 0 and 1 act as RESTORE_FACTORY and UPDATE_SYSTEM. This lines
             // up only if the short menu lists the last entries of the full menu in the same
             // order.
             mShiftPosition = getDistance(length);
        }


        Log.d("ProjectMenuAct","beCompleted = "+beCompleted);


        ArrayAdapter<String> intAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1, mMenu);
        setListAdapter(intAdapter);
    }
    
    /**
     * Returns how many leading entries of the full menu the short menu leaves out, reading the
     * full array from resources on each call.
     */
    private int getDistance(int length){
        String[] tempComplete = getResources().getStringArray(R.array.project_menu_main);
        return tempComplete.length - length;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case RECOVERY_SYSTEM:
            dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.recovery_system).setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {

                            // The result is only logged; the reboot below is requested whether or
                            // not the setting call succeeded.
                            boolean res = ProjectMenu
                                    .setATRecFactorySetting();
                            Log.d("setATRecFactorySetting", "result = " + res);

                            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
                            // Passes a reason string with the platform reboot request.
                            pm.reboot("resetfactory"); 
                            // Only reached if the reboot did not happen
                            new AlertDialog.Builder(ProjectMenuAct.this)
                                    .setMessage(
                                            getText(R.string.recovery_system_failed))
                                    .setPositiveButton(getText(R.string.yes),
                                            null).show();
                        }
                    }).setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {

                        }
                    }).create();
        }
        // Ids other than RECOVERY_SYSTEM yield null.
        return dialog;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Only in short mode is the row index shifted, which maps a short-menu row onto the full
        // menu's constants.
        if(!ProjectMenuAct.isCompleted()){
           position += mShiftPosition;
        }
        switch (position) {
        case HARDWARE_DEVICE_CHECK:
            Intent infoIntent = new Intent(
                    "com.android.huawei.HARDWARE_FUNCTION");
            startActivity(infoIntent);
            break;
        case RADIO_FREQ_RELATED:
            Intent RadioTestIntent = new Intent(
                    "com.android.huawei.RADIO_TEST");
            startActivity(RadioTestIntent);
            break;
        case MACHINE_CREDIBILITY:
            Intent MachineCrediTest = new Intent(
                    "com.android.huawei.MACHINECREDIBILITYTEST");
            startActivity(MachineCrediTest);
            break;
        case AGING_RELATED_TEST:
            Intent AgingRelatedTest = new Intent(
                    "com.android.huawei.AGING_TEST");
            startActivity(AgingRelatedTest);
            break;
        case BACKGROUND_SETTING:
            Intent BackgroundSetting = new Intent(
                    "com.android.huawei.BACKGROUNDSETTING");
            startActivity(BackgroundSetting);
            break;
        case VENNER_INFORMATION:
            Intent VennerInformation = new Intent(
                    "com.android.huawei.VENEERINFOQUERY");
            startActivity(VennerInformation);
            break;
        case RESTORE_FACTORY:
            // Starts no activity; it asks for confirmation through the managed dialog first.
            showDialog(RECOVERY_SYSTEM);
            break;
        case NETWORK_SETTING:
            Intent networkSetting = new Intent(
                    "com.android.huawei.NETSETING");
            startActivity(networkSetting);
            break;
        
        case UPDATE_SYSTEM:
            Intent updateSystemSetting = new Intent(
                    "com.android.huawei.SD_UPDATE");
            startActivity(updateSystemSetting);
            break;
        // Positions past UPDATE_SYSTEM do nothing.
        default:
            break;
        }
    }

    /**
     * Called from onCreate each time the activity is created, overwriting the shared static flag.
     */
    public static void setCompleted(boolean isCompleted){
       beCompleted = isCompleted;
    }
    
    public static boolean isCompleted(){
      return beCompleted;
    }
}
