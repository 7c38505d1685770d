/*
 * Tests for a location fix. Start arms a five-minute timeout and requests updates from the best
 * enabled provider, and each update shows the satellite count and the position. Stop, leaving the
 * screen or the timeout removes the updates and cancels the timeout. Three states decide which
 * buttons are enabled: onResume picks STATE_IDLE when GPS is off and STATE_STOPPED otherwise, and
 * start moves to STATE_TESTING.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GPSTestActivity extends Activity {
    private static final String TAG = "GPSTestActivity";
    /**
     * 5 * 60 * 1000 = 300000 ms, or five minutes.
     */
    private static final int FIXED_TIME_OUT = 5 * 60 *1000;
    private static final int TIMEOUT_MSG = 1;

    private static final int STATE_IDLE = 0; 
    private static final int STATE_TESTING = 1;
    private static final int STATE_STOPPED = 2;

    /**
     * STATE_IDLE disables both buttons, STATE_TESTING enables only stop, and STATE_STOPPED enables
     * only start.
     */
    private int mState = STATE_IDLE;

    private LocationManager mLocationManager;
    private String mProvider;
    private LocationListener mLocalListener;
    private Button btnStart;
    private Button btnStop;

    private TextView infoText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.projmenu_gps_test);

        btnStart = (Button) findViewById(R.id.btnStart);
        btnStop = (Button) findViewById(R.id.btnStop);

        infoText = (TextView) findViewById(R.id.textView1);

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
        mLocalListener = new LocalLocationListener(); 
        // The provider is chosen from enabled providers only, here and again in onResume, so GPS
        // turned on while the screen was away is used.
        mProvider = mLocationManager.getBestProvider(getCriteria(), true);

        btnStart.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Armed before the request; stopGPSTest removes it, whatever ends the test.
                mHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, FIXED_TIME_OUT);
                // Zero minimum time and zero distance ask for every update the provider gives.
                mLocationManager.requestLocationUpdates(mProvider, 0, 0, mLocalListener);

                // Start Test
                infoText.setText("Information:");
                mState = STATE_TESTING;
                updateBtnState();
            }

        }); 

        btnStop.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                stopGPSTest();
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mProvider = mLocationManager.getBestProvider(getCriteria(), true);

        // Check GPS State 
        if (!checkGPSState()) {
            infoText.setText("Open GPS first!");
            mState = STATE_IDLE;
        } else {
            // Ready to Test
            infoText.setText("Information:");
            mState = STATE_STOPPED;
        }
        updateBtnState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // Removes the listener while the screen is away; onResume then sets the state anew from
        // the GPS setting.
        if (mState == STATE_TESTING) {
            stopGPSTest();
        }
    }

    /**
     * Built on the activity's thread, so the timeout runs stopGPSTest and updates the text there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMEOUT_MSG:
                    stopGPSTest();
                    // Set after stopGPSTest, which leaves the text alone, so the failure message
                    // stays shown.
                    infoText.setText("search failed: time out");
            }
        }
    };

    private void stopGPSTest() {
        // A stopped test must not be ended later by its own pending timeout
        mHandler.removeMessages(TIMEOUT_MSG);
        mLocationManager.removeUpdates(mLocalListener);
        mState = STATE_STOPPED;
        updateBtnState();
    }

    private void updateBtnState() {
        if (mState == STATE_TESTING) {
            btnStart.setEnabled(false);
            btnStop.setEnabled(true);
        } else if (mState == STATE_STOPPED) {
            btnStart.setEnabled(true);
            btnStop.setEnabled(false);
        } else if (mState == STATE_IDLE) {
            btnStart.setEnabled(false);
            btnStop.setEnabled(false);
        }
    }

    /**
     * Fine accuracy, low power, and no altitude, bearing or cost; getBestProvider weighs the
     * enabled providers against these.
     */
    private Criteria getCriteria() { 
        Criteria criteria = new Criteria(); 
        criteria.setAccuracy(Criteria.ACCURACY_FINE); 
        criteria.setAltitudeRequired(false); 
        criteria.setBearingRequired(false); 
        criteria.setCostAllowed(false); 
        criteria.setPowerRequirement(Criteria.POWER_LOW); 

        return criteria; 
    }

    /**
     * Checks the GPS provider setting itself, whatever provider getBestProvider chose.
     */
    protected boolean checkGPSState() {
        return Settings.Secure.isLocationProviderEnabled(
                getContentResolver(), LocationManager.GPS_PROVIDER);
    }

    private class LocalLocationListener implements LocationListener { 
        @Override
        public void onLocationChanged(Location location) { 

            // Counts every satellite in the current status, whether or not it is used in the fix.
            GpsStatus gpsstatus = mLocationManager.getGpsStatus(null);
            int satelCount = 0;
            Iterable<GpsSatellite> satellites = gpsstatus.getSatellites();
            for (GpsSatellite satel : satellites) {
                satelCount++;
            }

            // Only the first field has a line break before it; the rest are joined directly, as in
            // Satellite:8Longitude:...
            String textString = "Information:" + 
                    System.getProperty("line.separator") + 
                    "Satellite:" + satelCount +
                    "Longitude:"+location.getLongitude()+
                    "Latitude:"+location.getLatitude();
            infoText.setText(textString);
        } 

        @Override
        public void onStatusChanged(String provider, int status, 
                Bundle extras) { 
            // Status and provider changes are only logged; they do not change the state or the
            // buttons.
            Log.d(TAG, "LocalLocationListener: onStatusChanged");
        } 

        @Override
        public void onProviderDisabled(String provider) { 
            Log.d(TAG, "LocalLocationListener: onProviderDisabled");
        } 

        @Override
        public void onProviderEnabled(String provider) { 
            Log.d(TAG, "LocalLocationListener: onProviderEnabled");
        } 
    }
}
