/*
 * Offers a two-entry list of hardware checks and launches a separate activity for the tapped entry
 * by intent action. The battery entry first reads a sysfs presence flag and opens the battery
 * screen only when the flag is 1, otherwise it shows a toast; the audio entry opens its screen
 * unconditionally.
 */
package com.android.huawei.projectmenu;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class HardWareDetectFunction extends ListActivity {

	private static final String TAG = "HardWareDetectFunction";
	private String[] mMenu;

    private static final String BATTERY_FILE_PATH = "/sys/class/power_supply/Battery/present";
	private boolean mBatteryIsOk = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMenu = new String[] { getString(R.string.check_batteries_parameter),
				getString(R.string.query_audio_info), };

		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mMenu));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions follow the order of mMenu built in onCreate: 0 is the battery check, 1 the
		// audio query.
		switch (position) {
		case 0:
			mBatteryIsOk = isBatteryPresent();
			if (mBatteryIsOk) {
				Intent mBatteryInfo = new Intent("com.android.huawei.BATTERYINFO");
				startActivity(mBatteryInfo);
			} else {
				Toast.makeText(this, "Battery is not get ready",
						Toast.LENGTH_LONG).show();
			}
			break;
		case 1:
			Intent mAudioInfo = new Intent("com.android.huawei.AUDIOINFO");
			startActivity(mAudioInfo);
			break;

		default:
			break;
		}
	}

	private boolean isBatteryPresent() { 
        String strPresent = FileOpenHelper.readFileByChars(BATTERY_FILE_PATH); 
        Log.d(TAG, strPresent); 
        boolean is_present = false; 
        // Trimming drops the trailing newline that sysfs values usually carry, so content "1\n"
        // counts as present while "0\n" or any other text does not.
        if (strPresent.trim().equals("1")) { 
            Log.d(TAG, "Battery is ready"); 
            is_present = true; 
        } 
        return is_present; 
    } 
}
