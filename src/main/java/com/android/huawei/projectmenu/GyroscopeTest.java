/*
 * Shows gyroscope angles obtained by integrating the sensor's rates over time. onResume registers
 * this activity for the default gyroscope and onPause unregisters it. Every event adds rate times
 * elapsed time to a static three-value array, and while the button is on it posts UPDATE_DATA so
 * the handler redraws the text. The button also flips mIsgyroOn and passes "1" or "0" with
 * GYROSCOPE_FILE to FileOpenHelper.writeFileByChar.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class GyroscopeTest extends Activity implements SensorEventListener {
    private SensorManager mSensorMgr;
    private TextView mTextViewGyroscope;
    private Sensor mGyroscope;

    private static final String TAG = "SensorTest";

    private static final int UPDATE_DATA = 0;

    private long timestamp;
    /**
     * Converts nanoseconds to seconds: a 20000000 ns gap gives 0.02 s.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Static and never reset here, so the totals carry over across resumes and across new
     * instances of this activity.
     */
    private static float mGyroscope_Values[] = new float[3];
    private Handler mHandler;

    private Button mGyroButton = null;
    /**
     * Decides only whether events refresh the text; events are integrated either way.
     */
    private boolean mIsgyroOn = false;
    String GYROSCOPE_FILE = "/sys/devices/i2c-12/12-0068/enable_device";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        mGyroscope = mSensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        setContentView(R.layout.gyroscope_test);

        mTextViewGyroscope = (TextView) findViewById(R.id.gyroscope_sen_data);
        mGyroButton = (Button) findViewById(R.id.gyro_operat_button);
        mGyroButton.setText(R.string.gyro_on);
        // Starts with "0", matching the off state and the gyro_on label.
        FileOpenHelper.writeFileByChar(GYROSCOPE_FILE, "0", false);
        mGyroButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mIsgyroOn = !mIsgyroOn;
                if (mIsgyroOn) {
                    mGyroButton.setText(R.string.gyro_off);
                    FileOpenHelper.writeFileByChar(GYROSCOPE_FILE, "1", false);
                } else {
                    mGyroButton.setText(R.string.gyro_on);
                    FileOpenHelper.writeFileByChar(GYROSCOPE_FILE, "0", false);
                }
            }

        });
    }

    /**
     * Shows the three running totals in radians, since the gyroscope reports rates in rad/s.
     */
    public void updateSensorData() {
        String strGyroscope = getString(R.string.sensor_gyroscope_test)
                + "\nangle[0]=" + mGyroscope_Values[0] + "\nangle[1]="
                + mGyroscope_Values[1] + "\nangle[2]="
                + mGyroscope_Values[2];

        mTextViewGyroscope.setText(strGyroscope);

    }

    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A new handler on each resume, on the activity's thread, so updateSensorData touches the
        // views there.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_DATA:
                        updateSensorData();
                        break;

                    default:
                        break;
                }
            }
        };

        timestamp = 0;
        registerAll();
        // Shows the current totals at once instead of waiting for the next event.
        if (mIsgyroOn) {
            mHandler.sendEmptyMessage(UPDATE_DATA);
        }
    }

    private void registerAll() {
        mSensorMgr.registerListener(this, mGyroscope,
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onPause() {
        super.onPause();

        mSensorMgr.unregisterListener(this);
        FileOpenHelper.writeFileByChar(GYROSCOPE_FILE, "1", false);
    }

    public void onStop() {
        super.onStop();
        // Clears the keep-screen-on flag added in onCreate and onResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        Log.i(TAG, "onSensorChanged sensorType = " + sensorType);
        switch (sensorType) {
            case Sensor.TYPE_GYROSCOPE: {

                // The rate is integrated over time as angle += rate * dT. For example, 0.5 rad/s
                // over a 20 ms gap adds 0.01 rad. A timestamp of 0 marks the first event, which
                // only records the time; each resume sets it to 0 again.
                if (timestamp != 0) {
                    final float dT = (event.timestamp - timestamp) * NS2S;

                    mGyroscope_Values[0] += event.values[0] * dT;
                    mGyroscope_Values[1] += event.values[1] * dT;
                    mGyroscope_Values[2] += event.values[2] * dT;
                }
                timestamp = event.timestamp;

            }
                break;
            // Only the gyroscope is registered, so any other type is just logged.
            default: {
                Log.e(TAG, "onSensorChanged default occors");
            }
                break;
        }

        // Each event while the button is on queues one redraw.
        if (mIsgyroOn) {
            mHandler.sendEmptyMessage(UPDATE_DATA);
        }
    }
}
