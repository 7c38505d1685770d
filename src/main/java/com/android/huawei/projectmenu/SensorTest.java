/*
 * Displays live readings from five motion and environment sensors, plus three raw values read from
 * files. The listener is registered in onResume and unregistered in onPause. Each sensor event
 * stores its values in static fields and posts UPDATE_DATA to a handler, which rebuilds every text
 * view on the main thread. Gyroscope rates are integrated over event time gaps into accumulated
 * angles.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

public class SensorTest extends Activity implements SensorEventListener {
    private static final String TAG = "SensorTest";

    private final static int UPDATE_DATA = 0;

    /**
     * A new handler is created on every resume, and onSensorChanged posts to whichever one is
     * current.
     */
    private Handler mHandler;

    private SensorManager mSensorMgr;

    private Sensor mApproachSensor;

    private Sensor mEnvironmentSensor;

    private Sensor mAccelerometer;

    private Sensor mMagnetic;

    private Sensor mGyroscope;

    private TextView mTextViewApproach;

    private TextView mTextViewEnv;

    private TextView mTextViewAccelerometer;

    private TextView mTextViewMagnetic;

    private TextView mPdataText;

    private TextView mCdataText;

    private TextView mIRdataText;

    /**
     * The value fields are static, so a new instance first shows the previous run's readings until
     * fresh events arrive.
     */
    private static float mProximity_Values;

    private static float mEnvLight_Values;

    private static float[] mAccelerometer_Values = new float[3];

    private static float[] mMagnetic_field_Values = new float[3];

    /**
     * Accumulated angles in radians, from rad/s rates times seconds. They are not reset on resume;
     * only timestamp is, so integration continues from the previous totals.
     */
    private static float[] mGyroscope_Values = new float[3];

    private TextView mTextViewGyroscope;

    /**
     * A value of 0 means no gyroscope sample has been seen since resume, so the first sample only
     * stores its time.
     */
    private long timestamp;

    private String pdataVaue = null;

    private String cdataValue = null;

    private String irdataValue = null;

    /**
     * These three files are re-read on every display update, which means once per sensor event.
     */
    private static String PDATA_VALUE = "sys/bus/i2c/devices/0-0039/pdata_value";

    private static String CDATA_VALUE = "/sys/devices/platform/dw-i2c.0/i2c-0/0-0039/cdata_value";

    private static String IRDATA_VALUE = "/sys/devices/platform/dw-i2c.0/i2c-0/0-0039/rdata_value";

    // for conversion of nano to second
    private static final float NS2S = 1.0f / 1000000000.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSensorMgr = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mApproachSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mEnvironmentSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_LIGHT);
        mAccelerometer = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetic = mSensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mGyroscope = mSensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        setContentView(R.layout.sensor_aging_test);
        mTextViewApproach = (TextView)findViewById(R.id.approachSen);
        mTextViewEnv = (TextView)findViewById(R.id.envSen);
        mTextViewAccelerometer = (TextView)findViewById(R.id.accelerometerSen);
        mTextViewMagnetic = (TextView)findViewById(R.id.magneticSen);
        mTextViewGyroscope = (TextView)findViewById(R.id.gyroscopeSen);
        mPdataText = (TextView)findViewById(R.id.pdata_value);
        mCdataText = (TextView)findViewById(R.id.cdata_value);
        mIRdataText = (TextView)findViewById(R.id.irdata_value);
    }

    public void updateSensorData() {
        String strApproach = getString(R.string.sensor_approach_light) + "\n"
                + mProximity_Values;
        String strEnvlight = getString(R.string.sensor_environmentLight_light)
                + "\n" + mEnvLight_Values;
        String strAccelerometer = getString(R.string.sensor_accelerometer_light)
                + "\nGx " + mAccelerometer_Values[0] + " \nGy "
                + mAccelerometer_Values[1] + " \nGz " + mAccelerometer_Values[2];
        String strmMagnetic = getString(R.string.sensor_magnetic_test) + "\n"
                + mMagnetic_field_Values[0] + "\n"
                + mMagnetic_field_Values[1] + "\n" + mMagnetic_field_Values[2];
        String strGyroscope = getString(R.string.sensor_gyroscope_test)
                + "\nangle[0]=" + mGyroscope_Values[0] + "\nangle[1]="
                + mGyroscope_Values[1] + "\nangle[2]=" + mGyroscope_Values[2];

        // approach sensor raw values
        pdataVaue = FileOpenHelper.readFileByChars(PDATA_VALUE);
        // The read results are concatenated directly after their labels below.
        cdataValue = FileOpenHelper.readFileByChars(CDATA_VALUE);
        irdataValue = FileOpenHelper.readFileByChars(IRDATA_VALUE);

        mTextViewApproach.setText(strApproach);
        mTextViewEnv.setText(strEnvlight);
        mTextViewAccelerometer.setText(strAccelerometer);
        mTextViewMagnetic.setText(strmMagnetic);
        mTextViewGyroscope.setText(strGyroscope);

        mPdataText.setText(getString(R.string.approach_sensor_pdatavalue)
                + pdataVaue);
        mCdataText.setText(getString(R.string.approach_sensor_cdatavalue)
                + cdataValue);
        mIRdataText.setText(getString(R.string.approach_sensor_irdatavalue)
                + irdataValue);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-added here because onStop clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler = new Handler() {
            @Override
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

        // Resetting to 0 makes the first gyroscope event after a resume only record its time, so
        // the pause is not counted as one long dT.
        timestamp = 0;
        registerAll();
        // Paints the display once before any sensor event arrives.
        mHandler.sendEmptyMessage(UPDATE_DATA);
    }

    private void registerAll() {
        mSensorMgr.registerListener(this, mApproachSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        mSensorMgr.registerListener(this, mEnvironmentSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        mSensorMgr.registerListener(this, mAccelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        mSensorMgr.registerListener(this, mMagnetic,
                SensorManager.SENSOR_DELAY_NORMAL);
        mSensorMgr.registerListener(this, mGyroscope,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters this listener from all five sensors at once.
        mSensorMgr.unregisterListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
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
            case Sensor.TYPE_PROXIMITY:
                mProximity_Values = event.values[0];
                break;

            case Sensor.TYPE_LIGHT:
                mEnvLight_Values = event.values[0];
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                // Copies only the first three components (x, y, z).
                for (int i = 0; i < 3; i++) {
                    mMagnetic_field_Values[i] = event.values[i];
                }
                break;

            case Sensor.TYPE_ACCELEROMETER:
                for (int i = 0; i < 3; i++) {
                    mAccelerometer_Values[i] = event.values[i];
                }
                break;

            case Sensor.TYPE_GYROSCOPE:
                // integrate angular speed over time into angles
                if (timestamp != 0) {
                    // Example: two events 20,000,000 ns apart give dT = 0.02 s, and a rate of 1.5
                    // rad/s then adds 0.03 rad to that axis.
                    final float dT = (event.timestamp - timestamp)
                            * NS2S;
          
                    mGyroscope_Values[0] += event.values[0] * dT;
                    mGyroscope_Values[1] += event.values[1] * dT;
                    mGyroscope_Values[2] += event.values[2] * dT;
                }
                timestamp = event.timestamp;
                break;

            default:
                Log.e(TAG, "onSensorChanged default occors");
        }
        // Every event, from any sensor, triggers a full redraw including the three file reads.
        mHandler.sendEmptyMessage(UPDATE_DATA);
    }

}
