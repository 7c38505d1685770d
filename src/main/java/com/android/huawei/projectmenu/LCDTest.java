/*
 * Cycles the full-screen background through test patterns, one step per Menu key press, while
 * other keys go to the default handling.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class LCDTest extends Activity {
	private LinearLayout mLayout = null;
	/**
	 * Static, so the step survives a recreated activity even though onCreate always starts the
	 * screen white.
	 */
	private static int mCount = 0;
	private static final String TAG = "LCDTest";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcdtest);

		mLayout = (LinearLayout) findViewById(R.id.layout);

		mLayout.setBackgroundResource(android.R.color.white);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bret = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			bret = true;
			Log.d(TAG, "KeyEvent KEYCODE_MENU: mCount=" + mCount);

			switch (mCount) {
			case 0: {
				mLayout.setBackgroundResource(android.R.color.black);
			}
				break;

			case 1: {
				mLayout.setBackgroundColor(Color.RED);
			}
				break;

			case 2: {
				mLayout.setBackgroundColor(Color.GREEN);
			}
				break;

			case 3: {
				mLayout.setBackgroundColor(Color.BLUE);
			}
				break;

			case 4: {
				mLayout.setBackgroundResource(R.drawable.idi_tm_grid);
			}
				break;

			// Reached on the sixth press: from mCount 5 the screen returns to white, and -1 plus
			// the increment below resets the count to 0, so the next press shows black again.
			default: {
				mLayout.setBackgroundResource(android.R.color.white);
				mCount = -1;
			}
				break;
			}

			mCount++;
		} else {
			bret = super.onKeyDown(keyCode, event);
		}

		return bret;
	}
}
