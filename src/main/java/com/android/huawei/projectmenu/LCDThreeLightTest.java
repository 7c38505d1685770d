package com.android.huawei.projectmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

/**
 * Every 1.5 s, steps the backlight through four levels and lights the LED in red, green or blue to
 * match the level. On pause it restores the saved brightness and turns the LEDs off.
 */
public class LCDThreeLightTest extends Activity {

	private static final String TAG = "LCDLIGHT";
	private static final int MAXIMUM_BACKLIGHT = 255;
	private static final int MINIMUM_BACKLIGHT = 0;

	private ProjectMenu mNativeTester;
	private int BRIGHTNESS = 0;
	private int mOldBrightness;

	private static int LIGHT_LEVELS = 3;
	/**
	 * Integer division gives 255 / 3 = 85. This is both the brightness step and the width of each
	 * LED colour band.
	 */
	private static int LIGHT_SPACE = 255
			/ LIGHT_LEVELS;

	/**
	 * Interval between steps in milliseconds: 1500.
	 */
	public static final int STEP_DELAY = 1500 ;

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
	}

	@Override
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.lcdbl_test);

		mLayout = (LinearLayout) findViewById(R.id.lcdbltest);
		mLayout.setBackgroundResource(android.R.color.white);

		mTVTestMsg = (TextView) findViewById(R.id.text);
		mTVTestMsg.setText(R.string.LCD_Light_Testing);

		try {
			mOldBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			Log.i("LCD", "onCreate" + mOldBrightness);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

		// The first step runs at once. BRIGHTNESS persists across restarts, so a new start
		// continues from the last level instead of 0.
		mHandler.post(mRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pending step is removed first so it cannot overwrite the restored brightness or turn
		// an LED back on.
		mHandler.removeCallbacks(mRunnable);
		setLightBrightness(LIGHT_ID_BACKLIGHT, mOldBrightness);
		setLEDLight(-1);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	Handler mHandler = new Handler();

	Runnable mRunnable = new Runnable() {
		public void run() {
			setLightBrightness(LIGHT_ID_BACKLIGHT, BRIGHTNESS);
			setLEDLight(BRIGHTNESS);

			// With a step of 85 the values run 0, 85, 170, 255. Then 340 exceeds 256 and wraps to
			// 0, giving four steps per cycle.
			BRIGHTNESS += LIGHT_SPACE;
			if (BRIGHTNESS == (MAXIMUM_BACKLIGHT + 1))
				BRIGHTNESS = MAXIMUM_BACKLIGHT;
			if (BRIGHTNESS > (MAXIMUM_BACKLIGHT + 1))
				BRIGHTNESS = MINIMUM_BACKLIGHT;
			mHandler.postDelayed(this, STEP_DELAY);
		}
	};

	/**
	 * Lights exactly one colour: 1..85 red, 86..170 green, 171..255 blue. Zero, negatives such as
	 * the -1 from onPause, and values above 255 turn all three off.
	 */
	private void setLEDLight(int value) {

		Log.d(TAG, "setLEDLight input value = " + value);
		// Every call writes a full value to each of the three nodes, so no colour keeps the state
		// of an earlier step. The nodes opened are closed whatever fails.
		try (FileOutputStream greenWriter = new FileOutputStream(
					"/sys/class/leds/green/brightness", true);
				FileOutputStream blueWriter = new FileOutputStream(
					"/sys/class/leds/blue/brightness", true);
				FileOutputStream redWriter = new FileOutputStream(
					"/sys/class/leds/red/brightness", true)) {

			if( value > 0 && value <= LIGHT_SPACE) {
				greenWriter.write("0".getBytes());
				blueWriter.write("0".getBytes());
				redWriter.write("255".getBytes());
			}else if( value > LIGHT_SPACE && value <= 2*LIGHT_SPACE) {
				greenWriter.write("255".getBytes());
				blueWriter.write("0".getBytes());
				redWriter.write("0".getBytes());
			}else if( value > 2*LIGHT_SPACE && value <= MAXIMUM_BACKLIGHT) {
				greenWriter.write("0".getBytes());
				blueWriter.write("255".getBytes());
				redWriter.write("0".getBytes());
			}else {
				greenWriter.write("0".getBytes());
				blueWriter.write("0".getBytes());
				redWriter.write("0".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "Failed setting gpio_sleep_debug");
		}
	}
}
