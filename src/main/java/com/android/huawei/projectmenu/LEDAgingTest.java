/*
 * Blinks the button backlight through the native light call while the screen is in the foreground,
 * and switches it off when paused.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class LEDAgingTest extends Activity {

	private static final int LIGHT_ID_BUTTONS = 2;

	private static final int mMinBrightness = 0;
	private static final int mMaxBrightness = 255;

	private static final long mKeyboardLightOpenTime = 2000;
	private static final long mKeyboardLightCloseTime = 1000;

	private int mBrightnessstate = 0xffff;

	private int mCurrBrightness = 0;

	private static final int LED_Test = 1;
	private static final String TAG = "LEDAgingTest";
	private ProjectMenu mNativeProjectMenu;

	private void setKeyboardLight(int light, int brightness) {
		mNativeProjectMenu.setLightBrightness_UNCHECKED_test(light, brightness,
				mBrightnessstate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNativeProjectMenu = new ProjectMenu();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setContentView(R.layout.led_aging_test);
		// Starting from the minimum makes the first posted run switch the light off and schedule
		// the turn-on.
		setKeyboardLight(LIGHT_ID_BUTTONS, mMinBrightness);
		mCurrBrightness = mMinBrightness;
		mHandler.post(mRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending run first keeps it from turning the light back on after it is
		// switched off here.
		mHandler.removeCallbacks(mRunnable);
		setKeyboardLight(LIGHT_ID_BUTTONS, mMinBrightness);
		mCurrBrightness = mMinBrightness;
	}

	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {
		// Each run applies mCurrBrightness, then flips it and picks the delay by the new value, so
		// the light stays off for 2000 ms (first run: sets 0, next value 255, waits
		// mKeyboardLightOpenTime) and on for 1000 ms.
		public void run() {			
			setKeyboardLight(LIGHT_ID_BUTTONS, mCurrBrightness);
			long msTime;
			if (mCurrBrightness == mMinBrightness) {
				mCurrBrightness = mMaxBrightness;
				msTime = mKeyboardLightOpenTime;
			} else {
				mCurrBrightness = mMinBrightness;
				msTime = mKeyboardLightCloseTime;
			}
			mHandler.postDelayed(this, msTime);
		}
	};
}
