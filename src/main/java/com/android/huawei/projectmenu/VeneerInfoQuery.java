/*
 * Shows a five-row menu of version queries; four rows open other screens by intent action, and the
 * first gathers software and modem version strings into a Bundle on a background thread. That
 * thread stores the Bundle in versionBundle and posts cancelMessage to a Handler created on the UI
 * thread. The Handler dismisses the progress dialog and starts the display screen with the Bundle
 * as the shBundle extra. getVersionBundle chooses how to read the modem version and compile time
 * from the product name returned by FileOpenHelper.checkProduct, pausing one second before
 * follow-up modem queries.
 */
package com.android.huawei.projectmenu;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Veneer Version Query
 *
 */

public class VeneerInfoQuery extends ListActivity {
    private static final String TAG = "VeneerInfoQuery";

    /**
     * The what code of the message that ends a query; it is the only case the Handler acts on.
     */
    private static final int cancelMessage = 0x11;

    /**
     * Static, so the last product name read outlives an instance; it is overwritten at the start
     * of each query.
     */
    private static String product = "";

    private String[] mMenu;

    /**
     * Written by the worker thread before it sends its message and read on the UI thread when that
     * message is handled, so the Bundle is complete by then.
     */
    private Bundle versionBundle;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMenu = new String[] { getString(R.string.sh_version_query),
                getString(R.string.apparatus_type_query),
                getString(R.string.manufacturer_info),
                getString(R.string.other_query),
                getString(R.string.apk_version_query) };

        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mMenu));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        switch (position) {
        case 0:
            new Thread() {
                public void run() {
                    // Runs off the UI thread because the queries include modem reads and
                    // one-second pauses.
                    versionBundle = getVersionBundle();

                    Message msg = new Message();
                    msg.what = cancelMessage;
                    handler.sendMessage(msg);
                }
            }.start();

            // Shown after the thread starts, yet always before the message can be handled: the
            // Handler runs on this same UI thread, which stays busy until this click method
            // returns.
            showProgressDialog();
            break;

        case 1:
            startActivity(new Intent("com.android.huawei.APPARATUS_TYPE_QUERY"));
            break;

        case 2:
            startActivity(new Intent("com.android.huawei.MANUFACTURER"));
            break;

        case 3:
            startActivity(new Intent("com.android.huawei.OTHERQUERY"));
            break;

        case 4:
            startActivity(new Intent("com.android.huawei.APKVERSIONQUERY"));
            break;

        default:
            break;
        }
    }

    /**
     * Created during field initialisation on the UI thread, so with no Looper argument it binds to
     * the main looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case cancelMessage:
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                        // Cleared after dismissal so the reference does not outlive the query; the
                        // null check above covers a message arriving with no dialog.
                        mProgressDialog = null;

                }

                Intent intent = new Intent("com.android.huawei.SHVERSION");
                intent.putExtra("shBundle", versionBundle);
                startActivity(intent);

                break;
            }

        }
    };

    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this);

        mProgressDialog.setTitle("Querying");
        mProgressDialog.setMessage("Querying...");
        // Not cancelable, so the spinner ends only when the Handler dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.show();
    }

    private Bundle getVersionBundle() {
        product = FileOpenHelper.checkProduct();
        // Keys 0 through 5 of getSHVersion fill the common fields; the modem fields depend on the
        // product branch below.
        Bundle shBundle = new Bundle();
        shBundle.putString("product", product);

        // Bootloader Version
        shBundle.putString("HW_FASTBOOT_VERSION",
                ProjectMenu.getSHVersion(0));

        // Bootable Version
        shBundle.putString("HW_BOOT_VERSION",
                ProjectMenu.getSHVersion(1));

        // System image Version
        shBundle.putString("HW_SYS_VERSION",
                ProjectMenu.getSHVersion(2));

        // Hardware Version
        shBundle.putString("HW_HARDWARE_VERSION",
                ProjectMenu.getSHVersion(3));

        // Android Complie Time
        shBundle.putString("HW_AP_COMPILE_TIME",
                ProjectMenu.getSHVersion(4));

        // kernel complie version
        shBundle.putString("HW_KERNEL_COMPILE_TIME",
                ProjectMenu.getSHVersion(5));

        if (product.equals("C9800D") || product.equals("CEDGE")) {
            // Each version string is split on underscores. "A_B" gives version A and compile time
            // B; a string without an underscore gives the whole string as the version and no
            // compile time. A string of only underscores gives an empty array, so both fields fall
            // back.
            String[] cpVersion = ProjectMenu.getSHVersionWapper(6, "mtk")
                                                                        .split("_");
            // CP Version
            if (cpVersion.length > 0) {
                shBundle.putString("HW_CP_VERSION", cpVersion[0]);
            } else {
                shBundle.putString("HW_CP_VERSION", "No Version Info");
            }

            // Compile time
            if (cpVersion.length > 1) {
                shBundle.putString("HW_CP_COMPILE_TIME", cpVersion[1]);
            } else {
                shBundle.putString("HW_CP_COMPILE_TIME", "No Version Info");
            }

            //Wait for send command
            waitForSendATCommand();

            //send AT command
            cpVersion = ProjectMenu.getSHVersionWapper(6, "6085")
                                                                        .split("_");
            // CP Version
            if (cpVersion.length > 0) {
                // The second modem query's results go under keys ending in 2, so both sets of
                // values sit in the same Bundle.
                shBundle.putString("HW_CP_VERSION2", cpVersion[0]);
            } else {
                shBundle.putString("HW_CP_VERSION2", "No Version Info");
            }

            // Compile time
            if (cpVersion.length > 1) {
                shBundle.putString("HW_CP_COMPILE_TIME2", cpVersion[1]);
            } else {
                shBundle.putString("HW_CP_COMPILE_TIME2", "No Version Info");
            }
        } else if (product.equals("T9800L") || product.equals("U9800")
                || product.equals("U9700L") || product.equals("U9701L")) {
            String cpVersion = ProjectMenu.getSHVersionWapper(6, "balong");
            // Drops the first 14 characters of the returned string, and the compile-time string
            // below drops its first 13, keeping only what follows those fixed-length prefixes.
            shBundle.putString("HW_CP_VERSION", cpVersion.substring(14));

            //Wait for send command
            waitForSendATCommand();

            String cpCompileTime = ProjectMenu.getSHVersionWapper(7,
                                                                "balong");
            // CP Compile time
            shBundle.putString("HW_CP_COMPILE_TIME", cpCompileTime.substring(13));

        } else if (product.equals("U9900") || product.equals("UEDGE")) {
            // The version comes from the baseband property here, so only the compile time needs a
            // modem query.
            shBundle.putString("HW_CP_VERSION", SystemProperties.get("gsm.version.baseband"));

            //Wait for send command
            waitForSendATCommand();

            String cpCompileTime = ProjectMenu.getSHVersionWapper(6, "infineon");
            // Splits on double quotes and uses the second piece, the text inside the first quoted
            // span. For x "a b c d" the tokens are a, b, c and d, and the compile time becomes "b
            // c"; fewer than three tokens falls back.
            String[] cp_version_inf = cpCompileTime.split("\"");

            if (cp_version_inf.length > 1) {
                String[] cp_version_anf = cp_version_inf[1].trim().split(" ");
                if (cp_version_anf.length > 2) {
                    String cp_compile_time = cp_version_anf[1] + " " + cp_version_anf[2];
                    // CP Compile time
                    shBundle.putString("HW_CP_COMPILE_TIME", cp_compile_time);
                } else {
                    shBundle.putString("HW_CP_COMPILE_TIME", "No Version Info");
                }
            } else {
                shBundle.putString("HW_CP_COMPILE_TIME", "No Version Info");
            }
        } else if(product.equals("T9900") || product.equals("TEDGE")){
            String cpInformation = SystemProperties.get("gsm.version.baseband");
            Log.d(TAG, "CP information ---> " + cpInformation);
            // The pipe is escaped because split takes a regex. "a|b|c" gives version b and compile
            // time c, and fewer than three fields falls back to No Version Info.
            String[] cpVersionAndCompileTime = cpInformation.split("\\|");
            if (cpVersionAndCompileTime.length > 2) {
                String cpVersion  = cpVersionAndCompileTime[1];
                Log.d(TAG, "cpVersion ---> " + cpVersion);
                String cpCompileTime = cpVersionAndCompileTime[2];
                Log.d(TAG, "cpCompileTime ---> " + cpCompileTime);

                shBundle.putString("HW_CP_VERSION", cpVersion);
                shBundle.putString("HW_CP_COMPILE_TIME", cpCompileTime);
            } else {
                shBundle.putString("HW_CP_VERSION", "No Version Info");
                shBundle.putString("HW_CP_COMPILE_TIME", "No Version Info");
            }
        } else {
            // CP Version
            shBundle.putString("HW_CP_VERSION", "No Version Info");

            // CP Compile time
            shBundle.putString("HW_CP_COMPILE_TIME", "No Version Info");;
        }

        return shBundle;
    }

    /**
     * Sleeps one second on the worker thread; an interrupt is printed and the wait ends early.
     */
    private void waitForSendATCommand() {
        try {
            Thread.sleep(1000);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }
}
