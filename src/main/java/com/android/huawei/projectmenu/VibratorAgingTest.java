/*
 * Preference screen for vibrator aging test options, built entirely from the vibrator_test_ways
 * XML resource.
 */
package com.android.huawei.projectmenu;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class VibratorAgingTest extends PreferenceActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.vibrator_test_ways);
    }
}
