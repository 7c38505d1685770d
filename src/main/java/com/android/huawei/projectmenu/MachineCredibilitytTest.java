/*
 * Lists the entries of the Machine_test string array; tapping one of the first three rows starts
 * whichever activity answers the matching custom intent action.
 */
package com.android.huawei.projectmenu;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MachineCredibilitytTest extends ListActivity {

    private String[] mMenu;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of this array must match the cases below: positions 0, 1 and 2 launch
        // activities, and any further row does nothing when tapped.
        mMenu = getResources().getStringArray(R.array.Machine_test);
        ArrayAdapter<String> intAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mMenu);
        setListAdapter(intAdapter);
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        switch (position) {
        case 0:
            Intent intentDropCount = new Intent("com.android.huawei.DROPCOUNT");
            startActivity(intentDropCount);
            break;
        case 1:
            Intent intentRecieverTest = new Intent(
                    "com.android.huawei.RECIEVERTEST");
            startActivity(intentRecieverTest);
            break;
        case 2:
            Intent intentSpeakerTest = new Intent(
                    "com.android.huawei.SPEAKERTEST");
            startActivity(intentSpeakerTest);
            break;
        }
    }
}
