package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Forces the backlight to full brightness while visible and restores the saved system brightness
 * on pause. The screen is kept on by a window flag and a wake lock held from onCreate to
 * onDestroy.
 */
public class LCDBackgroundLightTest extends Activity {

	private static final String TAG = "LCDLIGHT";
	private static final int MAXIMUM_BACKLIGHT = 255;
	private static final int MINIMUM_BACKLIGHT = 0;
	private ProjectMenu mNativeTester;
	private int BRIGHTNESS = 255;
	private int mOldBrightness;

	private PowerManager.WakeLock wakelock = null;

	/**
	 * Passed unchanged as the third argument of every native brightness call.
	 */
	private int mBrightnessstate = 0xffff;

	/**
	 * Sets the brightness of a light through the native tester.
	 *
	 * @param light
	 *            Object ordinal. This need to match the enum lights_t
	 * @param brightness
	 *            The brightness to set the light object to. Valid values are
	 *            0-255.
	 */
	private void setLightBrightness(int light, int brightness) {
		mNativeTester.setLightBrightness_UNCHECKED_test(light, brightness,
				mBrightnessstate);
	}

	TextView mTVTestMsg = null;
	LinearLayout mLayout = null;

	/**
	 * Id constant for light type of backlight
	 */
	public static final int LIGHT_ID_BACKLIGHT = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNativeTester = new ProjectMenu();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on if it was off when the test opens. The lock is
		// released in onDestroy.
		wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		wakelock.acquire();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.lcdbl_test);

		mLayout = (LinearLayout) findViewById(R.id.lcdbltest);
		mLayout.setBackgroundResource(android.R.color.white);

		mTVTestMsg = (TextView) findViewById(R.id.text);
		mTVTestMsg.setText(R.string.LCD_Light_Testing);

		// If the setting is missing, mOldBrightness keeps its previous value (0 on the first
		// start), and onPause restores that value.
		try {
			mOldBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			Log.i("LCD", "onCreate" + mOldBrightness);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume, so full brightness is set again after any pause.
		setLightBrightness(LIGHT_ID_BACKLIGHT, BRIGHTNESS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setLightBrightness(LIGHT_ID_BACKLIGHT, mOldBrightness);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wakelock.release();
	}
}
