/*
 * Lets the user tick any mix of LCD, camera preview, flash, speaker and vibrator and launches a
 * combined run of them. The start button packs the ticked boxes into one int of flags and hands it
 * as the "run_flag" extra to whichever activity answers the "android.intent.action.RUNACTIVITY"
 * action.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class MixedTestActivity extends Activity {
    private CheckBox mLCD, mCameraPreview, mFlash, mSpeaker, mVibrator;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mixed_test);

        mLCD = (CheckBox) findViewById(R.id.cbxLCD);
        mCameraPreview = (CheckBox) findViewById(R.id.cbxPreview);
        mFlash = (CheckBox) findViewById(R.id.cbxFlash);
        mSpeaker = (CheckBox) findViewById(R.id.cbxSpeaker);
        mVibrator = (CheckBox) findViewById(R.id.cbxVibrator);
        
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // bit flags selecting the components to run together
                int flag = 0x0;
                // Each box sets its own bit, so the order of these checks does not matter; with
                // none ticked the flag stays 0 and is still sent.
                if (mLCD.isChecked()) flag |= ProjectMenu.LCD_LIGHT;
                if (mFlash.isChecked()) flag |= ProjectMenu.CAMERA_FLASH;
                if (mSpeaker.isChecked()) flag |= ProjectMenu.SPEAKER_FLAG;
                if (mCameraPreview.isChecked()) flag |= ProjectMenu.CAMERA_PREVIEW;
                if (mVibrator.isChecked()) flag |= ProjectMenu.VIBRATOR_FLAG;
    		    
                // Implicit intent; the receiving activity is chosen by the action string alone,
                // and it reads the selection back from "run_flag".
                Intent intent = new Intent("android.intent.action.RUNACTIVITY");
                intent.putExtra("run_flag", flag);
                startActivity(intent);
            }
        });
    }
}
