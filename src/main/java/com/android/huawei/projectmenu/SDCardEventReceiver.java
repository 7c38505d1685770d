/*
 * Counts SD card removals that happen while the phone is running, keeping its state in the private
 * sd_card_count SharedPreferences file. A mount sets the mounted flag, and boot and shutdown set
 * the phone-status flag. An eject that arrives while both flags are set adds one to the drop count
 * and clears the mounted flag.
 */
package com.android.huawei.projectmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class SDCardEventReceiver extends BroadcastReceiver{
	
	private static final String KEY_MOUNTED = "key_mounted";
	private static final String KEY_PHONE_STATUS = "key_phone_status";
	private static final String FILE_PATH = "sd_card_count";
	private static final String KEY_DROPCARD = "key_dropcount";
	private static final String TAG = "SDCardEventReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v(TAG, action);

		// action is compared without a null check, so every intent delivered here must carry an
		// action.
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			int hasMounted = readCount(context, KEY_MOUNTED);
			int phoneStatus = readCount(context, KEY_PHONE_STATUS);
            Log.v(TAG, "hasMounted = " + String.valueOf(hasMounted));
            Log.v(TAG, "phoneStatus = " + String.valueOf(phoneStatus));			
			// A card counts only if it was mounted and the phone was up. For example, mounted=1
			// and status=1 gives a count of 1 on the first eject. Clearing mounted means a repeat
			// eject with no new mount adds nothing.
			if (1 == hasMounted && 0 != phoneStatus) {
				writeCount(context, KEY_MOUNTED, 0);
				int mCount  = readCount(context, KEY_DROPCARD);
				mCount++;
				writeCount(context, KEY_DROPCARD, mCount);
				 Log.v(TAG, "SDCount = " + String.valueOf(mCount));
			}
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			writeCount(context, KEY_MOUNTED, 1);
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			writeCount(context, KEY_PHONE_STATUS, 1);
		} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
			writeCount(context, KEY_PHONE_STATUS, 0);
		}
	}

	public static void writeCount(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_PATH,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		// commit writes synchronously, so the value is stored before the receiver returns.
		editor.commit();
	}

	public static int readCount(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_PATH,
				Context.MODE_PRIVATE);
		// Keys that were never written read as 0.
		return sp.getInt(key, 0);
	}

}
