/*
 * Starts and stops a repeating vibration with one toggle button whose label doubles as the running
 * flag, and stops a running vibration when the screen is paused.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class LinearVibratorAgingTest extends Activity {

	public static final String TAG = "LinearVibratorAgingTest";

	private static final long mVibrateOpenTime = 2000;
	private static final long mVibrateCloseTime = 0;

	private Button mOperatButton = null;
	Vibrator mVibrator = null;

	/**
	 * Pattern entries alternate off and on times, so this waits 0 ms then vibrates 2000 ms; with
	 * mRepeat 0 the vibrator loops back to the first entry until cancel is called.
	 */
	private static long[] sVibratePattern = { mVibrateCloseTime,
			mVibrateOpenTime };
	private static int mRepeat = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vibrator_aging_test);

		mOperatButton = (Button) findViewById(R.id.vibrator_button);
		mOperatButton.setText(R.string.common_aging_test_start);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume; the new listener replaces the earlier one.
		mOperatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperatButton.getText().equals(
						getString(R.string.common_aging_test_start))) {
					mOperatButton.setText(R.string.common_aging_test_stop);
					mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					mVibrator.vibrate(sVibratePattern, mRepeat);
					Log.v(TAG, "Linear Vibrator test start");
				} else {
					mOperatButton.setText(R.string.common_aging_test_start);

					// mVibrator is only set on start, and the stop label is only shown after a
					// start, so it is non-null here.
					mVibrator.cancel();
					Log.v(TAG, "Linear Vibrator test end");
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mOperatButton.getText()
				.equals(getString(R.string.common_aging_test_stop))) {
			mOperatButton.setText(R.string.common_aging_test_start);
			mVibrator.cancel();
			Log.v(TAG, "OnPause:Linear Vibrator test end");
		}
	}
}
