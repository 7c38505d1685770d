/*
 * Shows a list of engineering menu entries and acts on the tapped row by its position. The first
 * two rows broadcast a command intent with enable_self_register set to true or false. The next two
 * rows start explicitly named activities in other packages and log an error when those activities
 * are not installed.
 */
package com.android.huawei.projectmenu;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DMEngSetting extends ListActivity {
    private static final String TAG = "DMEngSetting";

    /**
     * These values are compared with list positions, so the order of the dm_eng_menu array decides
     * which row triggers which action; rows past the fourth do nothing.
     */
    public static final int DM_ENG_ENABLE_SELF_REG = 0;
    public static final int DM_ENG_DISABLE_SELF_REG = DM_ENG_ENABLE_SELF_REG + 1;
    public static final int DM_ENG_SETTINGS_CONFIG = DM_ENG_DISABLE_SELF_REG + 1;
    public static final int DM_ENG_CLIENT_CONFIG = DM_ENG_SETTINGS_CONFIG + 1;
    public static final String DM_ENG_CMD = "com.android.huawei.dmcommand";
    private String[] mMenus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMenus = getResources().getStringArray(R.array.dm_eng_menu);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMenus);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        switch(position) {
            case DM_ENG_ENABLE_SELF_REG:
                sendBroadcast(new Intent(DM_ENG_CMD).putExtra("enable_self_register", true));
                break;
            case DM_ENG_DISABLE_SELF_REG:
                sendBroadcast(new Intent(DM_ENG_CMD).putExtra("enable_self_register", false));
                break;
            case DM_ENG_SETTINGS_CONFIG:
                Intent i = new Intent();
                // Explicit component in another package; if it is absent, the
                // ActivityNotFoundException is caught and only logged.
                i.setClassName("com.huawei.ChnCmccAutoReg", "com.huawei.ChnCmccAutoReg.RegSettingsActivity");
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "AutoRegSetting Activity not found!");
                }
                break;
            case DM_ENG_CLIENT_CONFIG:
                Intent intent = new Intent();
                intent.setClassName("com.huawei.profilemanager", "com.huawei.profilemanager.ProfileViewer");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "ProfileViewer Activity not found!");
                }
                break;
        }
    }
}
