/*
 * Shows a two-column list of firmware version and build-time strings that the launching intent
 * supplies in a bundle. On each resume, getVersion reads the bundle into a map keyed by row
 * position and records the product name and whether two modem rows apply; only then is a new
 * VersionAdapter installed. The adapter takes each row's label from DATA_VERSION, swapping in
 * product-specific labels for the modem rows, and fills the value column from the map, leaving
 * rows past the map's size blank.
 */
package com.android.huawei.projectmenu;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class VersionInfo extends ListActivity {

    /**
     * These constants are both map keys in getVersion and row positions in the adapter, so each
     * must equal the index of its label in DATA_VERSION.
     */
    static final int HW_FASTBOOT_VERSION = 0;

    static final int HW_BOOT_VERSION = 1;

    static final int HW_SYS_VERSION = 2;

    static final int HW_HARDWARE_VERSION = 3;

    static final int HW_AP_COMPILE_TIME = 4;

    static final int HW_KERNEL_COMPILE_TIME = 5;

    static final int HW_CP_VERSION = 6;

    static final int HW_CP_COMPILE_TIME = 7;

    static final int HW_CP_VERSION2 = 8;

    static final int HW_CP_COMPILE_TIME2 = 9;

    private HashMap<Integer, String> VERSION;

    /**
     * The four marker values sit in DATA_VERSION where a label resource would be; getView matches
     * them with equals and sets a real label instead of passing them to setText.
     */
    private static Integer R_STRING_CP_VERSION = 0x1111;

    private static Integer R_STRING_CP_COMPILATION_TIME = 0x2222;

    private static Integer R_STRING_CP_VERSION2 = 0x3333;

    private static Integer R_STRING_CP_COMPILATION_TIME2 = 0x4444;

    /**
     * Row labels in display order; the last two rows are shown only when multiModem is true.
     */
    private static final Integer[] DATA_VERSION = new Integer[] { R.string.fastboot_version,
            R.string.boot_version, R.string.system_version, R.string.hw_version,
            R.string.ap_compilation_time, R.string.kernel_compilation_time, R_STRING_CP_VERSION,
            R_STRING_CP_COMPILATION_TIME, R_STRING_CP_VERSION2, R_STRING_CP_COMPILATION_TIME2 };

    /**
     * Static flag set in getVersion and read by getCount to decide how many rows exist.
     */
    private static boolean multiModem = false;

    private static String TAG = "VersionInfo";

    /**
     * Product name from the bundle; getView compares it to choose modem row labels, so it must be
     * set before the list draws.
     */
    private static String product = "";

    private class VersionAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private TextView mTextView1;

        private TextView mTextView2;

        public VersionAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // With two modems all ten rows show; otherwise the last two of the ten DATA_VERSION
            // entries are dropped, giving eight.
            if (multiModem) {
                return DATA_VERSION.length;
            } else {
                return DATA_VERSION.length - 2;
            }
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = null;

            if (convertView == null) {
                layout = (LinearLayout) mInflater.inflate(R.layout.version_option, null);
            } else {
                layout = (LinearLayout) convertView;
            }

            mTextView1 = (TextView) layout.findViewById(R.id.mark);
            mTextView2 = (TextView) layout.findViewById(R.id.version);

            // For position 6, DATA_VERSION[6] is R_STRING_CP_VERSION, so the label depends on the
            // product name; Integer.equals compares values, so the match does not rely on boxed
            // identity.
            if (DATA_VERSION[position].equals(R_STRING_CP_VERSION)) {
                if (product.equals("C9800D")) {
                    mTextView1.setText(R.string.cp_version_mtk);
                } else if (product.equals("T9800L") || product.equals("U9800")
                        || product.equals("U9700L") || product.equals("U9701L")) {
                    mTextView1.setText(R.string.cp_version_balong);
                } else {
                    mTextView1.setText(R.string.cp_version);
                }
            } else if (DATA_VERSION[position].equals(R_STRING_CP_COMPILATION_TIME)) {
                if (product.equals("C9800D")) {
                    mTextView1.setText(R.string.cp_compilation_time_mtk);
                } else if (product.equals("T9800L") || product.equals("U9800")
                        || product.equals("U9700L") || product.equals("U9701L")) {
                    mTextView1.setText(R.string.cp_compilation_time_balong);
                } else {
                    mTextView1.setText(R.string.cp_compilation_time);
                }
            } else if (DATA_VERSION[position].equals(R_STRING_CP_VERSION2)) {
                mTextView1.setText(R.string.cp_version_6085);
            } else if (DATA_VERSION[position].equals(R_STRING_CP_COMPILATION_TIME2)) {
                mTextView1.setText(R.string.cp_compilation_time_6085);
            } else {
                // Other entries are real string resources; the Integer unboxes and setText(int)
                // loads the resource text.
                mTextView1.setText(DATA_VERSION[position]);
            }

            mTextView1.setTextSize(15);
            mTextView1.setPadding(5, 5, 5, 5);

            // set the second TextView according to the VERSION map
            if (position >= VERSION.size()) {
                mTextView2.setText("");
            } else {
                mTextView2.setText(VERSION.get(position));
            }

            return layout;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void onResume() {
        super.onResume();
        // The map, product and multiModem must be set before the adapter is created, because
        // getCount and getView read them.
        VERSION = getVersion();
        setListAdapter(new VersionAdapter(this));
    }

    private HashMap<Integer, String> getVersion() {
        String phoneVersion = "";

        HashMap<Integer, String> hp = new HashMap<Integer, String>();
        // The intent must carry a "shBundle" bundle with a "product" string; if either is missing,
        // the calls below throw NullPointerException.
        Bundle bd = getIntent().getBundleExtra("shBundle");
        product = bd.getString("product");
        Log.e(TAG, "product name is: " + product);
        phoneVersion = bd.getString("HW_FASTBOOT_VERSION");
        hp.put(HW_FASTBOOT_VERSION, phoneVersion);
        phoneVersion = bd.getString("HW_BOOT_VERSION");
        hp.put(HW_BOOT_VERSION, phoneVersion);
        phoneVersion = bd.getString("HW_SYS_VERSION");
        hp.put(HW_SYS_VERSION, phoneVersion);
        phoneVersion = bd.getString("HW_HARDWARE_VERSION");
        hp.put(HW_HARDWARE_VERSION, phoneVersion);
        phoneVersion = bd.getString("HW_AP_COMPILE_TIME");
        hp.put(HW_AP_COMPILE_TIME, phoneVersion);
        phoneVersion = bd.getString("HW_KERNEL_COMPILE_TIME");
        hp.put(HW_KERNEL_COMPILE_TIME, phoneVersion);

        // Products in this first group have two modems, so keys 6 to 9 are read and multiModem is
        // set; the second group reads only keys 6 and 7; any other product gets fixed placeholder
        // text for those two keys.
        if (product.equals("C9800D") || product.equals("CEDGE")) {
            phoneVersion = bd.getString("HW_CP_VERSION");
            hp.put(HW_CP_VERSION, phoneVersion);
            phoneVersion = bd.getString("HW_CP_COMPILE_TIME");
            hp.put(HW_CP_COMPILE_TIME, phoneVersion);
            phoneVersion = bd.getString("HW_CP_VERSION2");
            hp.put(HW_CP_VERSION2, phoneVersion);
            phoneVersion = bd.getString("HW_CP_COMPILE_TIME2");
            hp.put(HW_CP_COMPILE_TIME2, phoneVersion);
            multiModem = true;
        } else if (product.equals("TEDGE") || product.equals("UEDGE")
                || product.equals("T9800L") || product.equals("U9900") || product.equals("T9900")
                || product.equals("U9800") || product.equals("U9700L") || product.equals("U9701L")) {
            phoneVersion = bd.getString("HW_CP_VERSION");
            hp.put(HW_CP_VERSION, phoneVersion);
            phoneVersion = bd.getString("HW_CP_COMPILE_TIME");
            hp.put(HW_CP_COMPILE_TIME, phoneVersion);
        } else {
            phoneVersion = "NO CP VERSION";
            hp.put(HW_CP_VERSION, phoneVersion);
            phoneVersion = "NO CP COMPILE TIME";
            hp.put(HW_CP_COMPILE_TIME, phoneVersion);
        }

        // Every value is logged at error level; second-modem entries are logged only when present
        // in the map.
        Log.e(TAG, "fastboot = " + hp.get(HW_FASTBOOT_VERSION));
        Log.e(TAG, "boot = " + hp.get(HW_BOOT_VERSION));
        Log.e(TAG, "system = " + hp.get(HW_SYS_VERSION));
        Log.e(TAG, "hardware = " + hp.get(HW_HARDWARE_VERSION));
        Log.e(TAG, "ap_com_time = " + hp.get(HW_AP_COMPILE_TIME));
        Log.e(TAG, "kernel_com_time = " + hp.get(HW_KERNEL_COMPILE_TIME));
        Log.e(TAG, "cp_version = " + hp.get(HW_CP_VERSION));
        Log.e(TAG, "cp_compile_time = " + hp.get(HW_CP_COMPILE_TIME));
        if (hp.containsKey(HW_CP_VERSION2)) {
            Log.e(TAG, "cp_version2 = " + hp.get(HW_CP_VERSION2));
        }
        if (hp.containsKey(HW_CP_COMPILE_TIME2)) {
            Log.e(TAG, "cp_compile_time2 = " + hp.get(HW_CP_COMPILE_TIME2));
        }

        return hp;
    }
}
