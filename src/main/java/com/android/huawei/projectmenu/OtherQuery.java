/*
 * Builds a list screen of device identity lines. onCreate first fills the SN line from
 * ProjectMenu's NV 114 read, then fills the IMEI/MEID line from TelephonyManager, and only then
 * builds mMenu from those fields, so the strings must already be set at that point. A third entry
 * for time statistics is added when the com.android.huawei.countlapsetime package is installed,
 * and tapping it starts that package's DisplayStatisticsInfo activity. The frequency NV and branch
 * helpers build their strings in the same label-plus-value form.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class OtherQuery extends ListActivity {
    /**
     * Menu texts in display order. Index 2 exists only when the statistics package is installed,
     * which is what onListItemClick's position check depends on.
     */
    private String[]    mMenu                             = null;
    private String      imei_info                         = null;
    private String      sn_nv_info                        = null;
    private String      freq_nv_back_info                 = null;
    private String      branch_info                       = null;
    private static final String TAG                       = "OtherQuery";
    private static final int GSM_PHONE                    = 1;
    private static final int CDMA_PHONE                   = 2;
    private static final int NO_PHONE                     = 0;
    private static final int INDEX_ITEM_THREE     		  = 2;
    private static final String APP_NAME_STATISTICS_APK = "com.android.huawei.countlapsetime";
    private boolean isInstallCountLapstTimeApk = false;

    /**
     * get_sninfo is consulted only after readNv114 reports success. On failure the line keeps just
     * the label and a trailing space, and a dialog reports the failed read.
     */
    private void getSN_NV_Info() {
        boolean isReadNV114 = ProjectMenu.readNv114();
        Log.i("###", "isReadNV114" + isReadNV114);
        if (isReadNV114) {
            String m_nv114 = ProjectMenu.m_nv114;
            Log.i("###", "m_nv114" + m_nv114);
            String sn = ProjectMenu.get_sninfo();
            Log.i("###", "sn" + sn);
            sn_nv_info = new StringBuffer().append(getString(R.string.sn_number)).append(" ").append(sn).toString();
        } else {
            sn_nv_info = new StringBuffer().append(getString(R.string.sn_number)).append(" ").toString();
            new AlertDialog.Builder(this).setMessage(R.string.read_sn_failed).setPositiveButton(R.string.yes, null)
                    .show();
        }
    }

    private void getImeiInfo() {
        TelephonyManager mTelephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The label depends on phone type: type 2 (CDMA in TelephonyManager's constants) gets the
        // MEID label, and every other type gets the MEI/ESN label. The whole string, label
        // included, is upper-cased, so with a label "Meid:" and id "a0b1c2" the row reads "MEID:
        // A0B1C2".
        String imeiStr = mTelephonyManager.getDeviceId();
        if (CDMA_PHONE == mTelephonyManager.getPhoneType()) {
            imei_info = new StringBuffer().append(getString(R.string.meid_number)).append(" ").append(imeiStr)
                    .toString().toUpperCase();
        } else {
            imei_info = new StringBuffer().append(getString(R.string.mei_esn_number)).append(" ").append(imeiStr)
                    .toString().toUpperCase();
        }
    }

    private void getFreqNVInfo() {
        // The boolean from InitNVBkInfo only chooses between the backed-up and not-backed-up
        // texts, which follow the label and a space.
        boolean freqNVInfo = ProjectMenu.InitNVBkInfo();
        freq_nv_back_info = new StringBuffer().append(getString(R.string.frequency_nv_info)).append(" ")
                .append(freqNVInfo ?
                        getString(R.string.frequency_nv_info_backup) : getString(R.string.frequency_nv_info_not_backup))
                .toString();
    }


    /**
     * Takes the first line of /system/etc/temp1.conf as the branch value and appends it straight
     * after the label, with no space between. When the file is absent, the line is the label
     * alone.
     */
    private void getBranchInfo() {
        BufferedReader inReader = null;
        File file = new File("/system/etc", "temp1.conf");
        if (file.exists()) {
            try {
                inReader = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException e) {
                Log.w("VersionInfo", "Error opening file for read operation : " +
                    file + " with exception " + e);
            }
            try {
                String branchInfo = inReader.readLine();
                branch_info = new StringBuffer().append(getString(R.string.branch_info)).append(branchInfo).toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inReader != null) {
                try {
                    inReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.w("VersionInfo", "File doesn't exist!");
            branch_info = new StringBuffer().append(getString(R.string.branch_info)).toString();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSN_NV_Info();
        getImeiInfo();
        Context context = getApplicationContext();
        // Runs before the menu is built because its result decides whether the array has two or
        // three entries.
        isInstallCountLapstTimeApk = checkApkExist(context, APP_NAME_STATISTICS_APK);
		// The time statistics entry is only offered when its apk is installed
		if (isInstallCountLapstTimeApk) {
			mMenu = new String[] { 
					imei_info,
					sn_nv_info,
					getString(R.string.time_statistics_three), 
			};
		} else {
			mMenu = new String[] { 
					imei_info, 
					sn_nv_info,
			};
		}

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mMenu);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.w(TAG, "position = " + String.valueOf(position) + " , id = " + String.valueOf(id));
        // Position 2 can only be tapped when the three-item menu was built, so the two-item menu
        // never starts the statistics activity.
        if (INDEX_ITEM_THREE == position) {
        	Intent intent = new Intent();
            intent.addCategory("android.intent.category.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The target component is named by package and class, and FLAG_ACTIVITY_NEW_TASK lets
            // it start from this list's click.
            intent.setClassName("com.android.huawei.countlapsetime", 
            	"com.android.huawei.countlapsetime.DisplayStatisticsInfo");
            startActivity(intent);
        }
    }
    /**
     * 校验该apk是否存在
     * @param context
     * @param packageName
     * @return
     */
    private boolean checkApkExist(Context context, String packageName) {
    	// A null or empty name returns false without querying the package manager.
    	if (packageName == null || "".equals(packageName))
    		return false;
    	PackageInfo packageInfo = null;
    	// getPackageInfo throws NameNotFoundException for a package that is not installed.
    	// packageInfo then stays null and the method returns false, and any returned info yields
    	// true.
    	try {
    		packageInfo = context.getPackageManager().getPackageInfo(
    				packageName, PackageManager.GET_ACTIVITIES);
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e(TAG,"there is no CountLapseTime.apk!");
    		e.printStackTrace();
    	}
    	return packageInfo == null ? false : true;
    }
}
