/*
 * Shows a fixed list of hardware component titles, each paired with a detail string read from
 * ProjectMenu, FileOpenHelper or sysfs paths. onCreate gathers all the details into a static
 * summary array in a fixed order, and the static adapter pairs title i with summary i. If any read
 * throws, a failure dialog is shown instead and no list adapter is set. The NFC adapter and the
 * NFC node check are logged during setup.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ApparatusTypeQuery extends ListActivity {

    private static final String TAG = "ApparatusTypeQuery";
    /**
     * Both arrays are static so the static adapter can read them. Titles come from a resource and
     * summaries are built in onCreate, and the two must list items in the same order.
     */
    private static String[] mTitleArray;
    private static String[] mSummaryArray;
    /**
     * Kept across instances and fetched only while still null.
     */
    private static NfcAdapter mNfcAdapter;
    private static final String mNFCDevicePath = "/dev/pn544";
    private boolean isNFCExist = false;
    private static final String eMMCPath = "/sys/devices/platform/hi_mci.1/mmc_host/mmc0/mmc0:0001/name";
    private static final String LPDDR2PATH = "/sys/kernel/debug/lpddr2/lpddr2_info";
    private static final String ENVIRONMENT_LIGHT_PATH = "/sys/devices/platform/huawei_sensor/als_info";
    private static final String GYROSCOPE_PTAH = "/sys/devices/platform/huawei_sensor/gyro_info";
    private static final String APPROACH_LIGHT_PATH = "/sys/devices/platform/huawei_sensor/ps_info";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleArray = getResources().getStringArray(R.array.projmenu_apparatus_query);

        if (mNfcAdapter == null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            Log.i(TAG, "mNfcAdapter ------> " + mNfcAdapter);
        }
        isNFCExist = isNFCExist();
        Log.i(TAG, "isNFCExist ------> " + isNFCExist);

        try {
            // All reads share one try block, so one failing source hides every row and shows the
            // failure dialog instead.
            String CameraInfo = ProjectMenu.getCamSensorInfo();
            String[] CameraString = CameraInfo.split(";");
            String touchType = ProjectMenu.getTouchScreenTypeInfo();
            String readFlashID = getEMMCInfo();
            String lpddr2 = getLPDDRType();
            String readLcdType = ProjectMenu.readLCDID();
            String readBoardIDFile = ProjectMenu.readBoardID();
            String readCompassInfo = ProjectMenu.getCompassInfo();
            String readGsensorInfo = ProjectMenu.getGsensorInfo();
            String envLightType = FileOpenHelper.readFileByChars(ENVIRONMENT_LIGHT_PATH);
            String gyroscopeType = FileOpenHelper.readFileByChars(GYROSCOPE_PTAH);
            String approachType = FileOpenHelper.readFileByChars(APPROACH_LIGHT_PATH);
            ArrayList<String> list = new ArrayList<String>();
            // The add order must match the order of the title resource, because rows pair titles
            // and summaries only by index.
            list.add(" " + touchType);
            // The info needs at least two ";"-separated parts, and only the first two are kept,
            // joined by a blank line. For example, "A;B;C" becomes " A\n\nB". With fewer than two
            // parts the row shows an error text.
            if (CameraString.length > 1) {
                CameraString[0] = " " + CameraString[0];
                CameraString[1] = "\n" + "\n" + CameraString[1];
                CameraInfo = CameraString[0] + CameraString[1];
            } else {
                CameraInfo = "get cameraInfo error";
            }
            list.add(CameraInfo);
            list.add(" " + readFlashID);
            list.add(" " + lpddr2);
            list.add(" " + readLcdType);
            list.add(" " + readBoardIDFile);
            list.add(" " + readCompassInfo);
            list.add(" " + readGsensorInfo);
            list.add(" " + envLightType);
            list.add(" " + gyroscopeType);
            list.add(" " + approachType);
            int size = list.size();
            mSummaryArray = list.toArray(new String[size]);
            setListAdapter(new HardwareVersionAdapter(this));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            new AlertDialog.Builder(this)
                    .setMessage(R.string.apparatus_type_query_failed)
                    .setPositiveButton(R.string.yes,null).show();
        }
    }

    private static class HardwareVersionAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Overwritten on every getView call, so they refer only to the row currently being bound.
         */
        private TextView mTextView1;
        private TextView mTextView2;

        public HardwareVersionAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mTitleArray.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout v;
            if (convertView == null) {
                v = (LinearLayout) mInflater.inflate(R.layout.version_option, null);
            } else {
                v = (LinearLayout) convertView;
            }

            mTextView1 = (TextView) v.findViewById(R.id.mark);
            mTextView2 = (TextView) v.findViewById(R.id.version);

            mTextView1.setText(mTitleArray[position]);
            mTextView1.setPadding(5, 5, 5, 5);
            // Titles beyond the number of summaries get an empty detail line, so an extra title
            // cannot index past the array.
            if (position >= mSummaryArray.length) {
                mTextView2.setText("");
            } else {
                mTextView2.setText(mSummaryArray[position]);
                mTextView2.setTextSize(15);
            }

            return v;
        }
    }

    // get lpddr info;
    private String getLPDDRType() {
        // A null read becomes an empty string. Otherwise the text is trimmed of the surrounding
        // whitespace that sysfs reads carry.
        String tmpStr = FileOpenHelper.readFileByChars(LPDDR2PATH);
        if (tmpStr != null) {
            tmpStr = tmpStr.trim();
        } else {
            tmpStr = "";
        }
        return tmpStr;
    }

    // get emmc info;
    private String getEMMCInfo() {

          // Follows the same null-to-empty and trim rule as getLPDDRType.
          String tmpStr = FileOpenHelper.readFileByChars(eMMCPath);
          if (tmpStr != null) {
              tmpStr = tmpStr.trim();
          } else {
              tmpStr = "";
          }

          return tmpStr;
    }

    // get nfc information;
    private boolean isNFCExist() {
        // Checks only that the device node exists. It does not open the node.
        File nfc_node = new File(mNFCDevicePath);
        return nfc_node.exists();
    }

}
