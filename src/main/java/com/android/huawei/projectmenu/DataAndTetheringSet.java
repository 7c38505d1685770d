/*
 * Exposes three engineering checkboxes tied to device state. Two of them mirror boolean system
 * properties: onResume reads each property into its checkbox, and a click writes the new checked
 * state back. The LTE roaming box is read from the modem's roaming status. Clicking it sends an AT
 * command, records the choice in a property and, if the command succeeds, offers a reboot.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

public class DataAndTetheringSet extends PreferenceActivity {
    private static final String TAG = "DataAndTetheringSet";
    private static final String DATA_OFF_FORBID_LTE_KEY = "data_off_forbid_lte";
    private static final String ROAM_OFF_FORBID_LTE_KEY = "roam_off_forbid_lte";
    private static final String FORBID_PROVISION_APN_KEY = "noprovision_tethring_apn";
    private static final String DATA_OFF_FORBID_LTE_PROP = "persist.sys.isDataOffForbidLTE";
    private static final String FORBID_PROVISION_APN_PROP = "net.tethering.noprovisioning";
    private static final String FORBID_LTE_ROAM_PROP = "persist.sys.isCloseLteIntRoam";

    private CheckBoxPreference mForbidLtePre;
    private CheckBoxPreference mForbidLteRoamPre;
    private CheckBoxPreference mForbidProvisionAPNPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.data_tethering_set);
        mForbidLtePre = (CheckBoxPreference)findPreference(DATA_OFF_FORBID_LTE_KEY);
        mForbidLteRoamPre = (CheckBoxPreference)findPreference(ROAM_OFF_FORBID_LTE_KEY);
        mForbidProvisionAPNPre = (CheckBoxPreference)findPreference(FORBID_PROVISION_APN_KEY);
    }

    @Override
    protected void onResume(){
        super.onResume();
        updatePreState(DATA_OFF_FORBID_LTE_PROP, mForbidLtePre);
        updatePreState(FORBID_PROVISION_APN_PROP, mForbidProvisionAPNPre);

        updateLteRoamPreState(mForbidLteRoamPre);
    }

    /**
     * A missing property reads as false, leaving the box unchecked.
     */
    private void updatePreState(String propName, CheckBoxPreference preference) {
        if (SystemProperties.getBoolean(propName, false)) {
            preference.setChecked(true);
        } else {
            preference.setChecked(false);
        }
    }

    /**
     * A status of 0 is shown as checked; any other value shows as unchecked.
     */
    private void updateLteRoamPreState(CheckBoxPreference preference) {
        int status = ProjectMenu.getLteRoamStatus();
        Log.d(TAG, "status = " + status);
        if (status == 0) {
            preference.setChecked(true);
        } else {
            preference.setChecked(false);
        }
    }

    /**
     * Runs after the checkbox has toggled, so isChecked returns the new state.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mForbidLtePre) {
            setProp(mForbidLtePre, DATA_OFF_FORBID_LTE_PROP);
        }

        if (preference == mForbidProvisionAPNPre) {
            setProp(mForbidProvisionAPNPre, FORBID_PROVISION_APN_PROP);
        }

        if (preference == mForbidLteRoamPre) {
            boolean isChecked = mForbidLteRoamPre.isChecked();
            // Checked sends allow=0 and stores "open"; unchecked sends allow=1 and stores "close".
            // The property is written whether or not the AT command succeeds.
            if (isChecked) {
                setStateByAtCommand("AT^CLTEROAMALLOW=0");
                SystemProperties.set(FORBID_LTE_ROAM_PROP, "open");
            } else {
                setStateByAtCommand("AT^CLTEROAMALLOW=1");
                SystemProperties.set(FORBID_LTE_ROAM_PROP, "close");
            }
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * On failure it shows a toast. On success it shows a dialog saying a reboot is needed, and
     * only its yes button reboots the device.
     */
    private void setStateByAtCommand(String cmd) {
        if (!ProjectMenu.setStateByBalongAt(cmd)) {
            Toast.makeText(this, getString(R.string.at_command_fail), Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(this).setMessage(getString(R.string.set_sucess_need_reboot))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    pm.reboot("reboot");

                }
            }).show();
        }
    }

    /**
     * Writes the string "true" or "false", which updatePreState reads back on the next resume.
     */
    private void setProp(CheckBoxPreference preference, String propName) {
        boolean isChecked = preference.isChecked();
        if (isChecked) {
            SystemProperties.set(propName, "true");
        } else {
            SystemProperties.set(propName, "false");
        }
    }
}
