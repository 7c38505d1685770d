/*
 * Runs a vibrator aging loop from one button whose label doubles as its on/off state. Pressing the
 * button while it shows the start text starts a repeating vibration pattern, and pressing it again
 * cancels it. Leaving the screen while the loop runs cancels it and resets the label.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class CommonVibratorAgingTest extends Activity {
	public static final String TAG = "CommonVibratorAgingTest";
    private static final long mStopTime = 1000;
    private static final long mVibratetTime = 2000;
    /**
     * Vibrator.vibrate reads this pattern as off-then-on durations: wait 1000 ms, then vibrate
     * 2000 ms.
     */
    private static long[] sVibratePattern = {mStopTime, mVibratetTime};
    /**
     * Repeat index 0 makes the pattern loop from its first entry until cancel is called.
     */
    private static int mRepeat = 0;

    private Button mOperationButton = null;
    private Vibrator mCommonVibrator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrator_aging_test);
        mOperationButton = (Button) findViewById(R.id.vibrator_button);
        mOperationButton.setText(R.string.common_aging_test_start);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label text is compared, so the start and stop strings must differ. mCommonVibrator
        // is only assigned on a start press, and the stop branch uses that instance.
        mOperationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mOperationButton.getText().equals(
                        getString(R.string.common_aging_test_start))) {
                    mOperationButton.setText(R.string.common_aging_test_stop);
                    mCommonVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    mCommonVibrator.vibrate(sVibratePattern,mRepeat);
                    Log.d(TAG, "Common Vibrator test start");
                } else {
                    mOperationButton.setText(R.string.common_aging_test_start);
                    mCommonVibrator.cancel();
                    Log.d(TAG, "Common Vibrator test end");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only when the label shows stop, meaning a loop was started, so the vibration
        // does not go on after the screen is hidden.
        if (mOperationButton.getText().equals(
                getString(R.string.common_aging_test_stop))) {
            mOperationButton.setText(R.string.common_aging_test_start);
            mCommonVibrator.cancel();
            Log.d(TAG, "OnPause:Common Vibrator test end");
        }
    }
}
