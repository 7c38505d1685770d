/*
 * Polls the modem for network status every five seconds while the screen is visible and shows it
 * as labeled lines. onResume posts the first EVENT_NETWORK_MESSAGE, each handling re-posts it with
 * a 5000 ms delay, and onPause removes the pending message, which ends the loop. Each tick fetches
 * a status string for the current modem type and formats it in showNetworkInfo according to that
 * type. For one modem type it also shows signal quality and HSPA values extracted by
 * getUsefulValue. getShowInfo and getRealString turn numeric status codes into localized text.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

public class CurrentNetworkStatus extends Activity {

    private static final String TAG = "CurrentNetworkStatus";

    private static final int EVENT_NETWORK_MESSAGE = 100;
    private static final int GET_NETWORK_INFO_INTERVAL = 5000;

    private static final String NEW_LINE = System.getProperty("line.separator");
    private TextView mNetworkInfo = null;
    private TextView mSignalQuality = null;
    private TextView mHSPA = null;

    private Handler mHandler = null;

    /**
     * Label tables for comma-separated cell info fields. One table is chosen by field count (10, 8
     * or 7), and its entries line up with the fields by position.
     */
    private static final String [] mMapTable10 =
            {"mode:","type:","MCC:","MNC:","LAC:","CI:","scrambling_code:","dl_frequency:","rscp:","ecn0:"};
    private static final String[] mMapTable8 =
        {"mode : ","type : ","MCC : ","MNC : ","LAC : ","CI : ","RxLev : ","t_advance : "};
    private static final String[] mMapTable7 =
        {"mode:","type:","MCC:","MNC:","LAC:","CI:","RxLev:"};

    /**
     * Labels for the entries getShowInfo returns, in that order, not for the raw field positions.
     */
    private static final String[] mMapTableBalong =
        {"srv_status:","srv_domain:","roam_status:","sim_state:","sysmode_name:","submode_name:"};

    /**
     * These values equal the field positions where getShowInfo uses them (0, 1, 3), and
     * getRealString uses them to pick which meaning of a numeric code applies.
     */
    private static final int SYSTEM_SERVICE = 0;
    private static final int SYSTEM_DOMAIN = 1;
    private static final int SIM_STATE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_status);

        mNetworkInfo = (TextView) findViewById(R.id.radiostatus);
        mNetworkInfo.setText(R.string.net_status_unknow);

        mSignalQuality = (TextView) findViewById(R.id.signal_quality);
        mHSPA = (TextView) findViewById(R.id.hspa);

        // The handler re-posts its own message after each update, so a single message keeps the
        // loop alive until onPause removes it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case EVENT_NETWORK_MESSAGE:
                    String status = ProjectMenu.getNetworkStatus(FileOpenHelper.getModemType());
                    Log.i(TAG, "status------> " + status);
                    showNetworkInfo(status);

                    if ("6260".equals(FileOpenHelper.getModemType())) {
                        Log.i(TAG, "display SignalQuality and HSPAInfo!");
                        displaySignalQualityAndHSPAInfo();
                    }

                    // Rescheduled after the work is done, so the 5000 ms interval counts from the
                    // end of each update.
                    sendEmptyMessageDelayed(EVENT_NETWORK_MESSAGE, GET_NETWORK_INFO_INTERVAL);
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the loop at once; onPause has removed any earlier pending message, so only one
        // chain runs.
        mHandler.sendEmptyMessage(EVENT_NETWORK_MESSAGE);
    }

    /**
     * Builds the display text from one status reply. A null reply leaves the previous text in
     * place, and a modem type matching neither branch sets the view to an empty string.
     */
    private void showNetworkInfo(String msg) {
        if (msg != null) {
            StringBuilder sb = new StringBuilder();
            String tmpMsg = msg.trim();
            Log.d(TAG, "the network info :" + tmpMsg);

            Log.i(TAG, "modem------> " + FileOpenHelper.getModemType());
            if ("balong".equals(FileOpenHelper.getModemType())) {
                // Drops the first 11 characters of the trimmed reply (its response prefix) and
                // splits the rest on commas.
                String[] infoArrays =  tmpMsg.substring(11).split(",");
                if(infoArrays == null){
                    sb.append(msg);
                }
                else {
                    // Example: fields 2,3,0,1,a,b,5,c,7 become six lines, srv_status through
                    // submode_name. They carry the usable_service, ps_cs, romain_off and
                    // sim_usable strings, then 5 and 7.
                    ArrayList<String> showInfo = getShowInfo(infoArrays);
                    for(int i = 0;i < showInfo.size();i++){
                        sb.append(mMapTableBalong[i]);
                        sb.append(showInfo.get(i));
                        sb.append(NEW_LINE);
                    }
                }
            }
            else if ("6260".equals(FileOpenHelper.getModemType())) {
                Log.i(TAG, "enter the section of infineon.");
                // Lowercased so the prefix test ignores case; the displayed field values are
                // lowercased as well.
                tmpMsg = tmpMsg.toLowerCase();
                if(tmpMsg.startsWith("+xcellinfo:")){
                    // 11 is the length of "+xcellinfo:", so only the values remain.
                    String[] arrays = tmpMsg.substring(11).trim().split(",");
                    String[] titles = null;

                    Log.i(TAG, "arrays.length------> " + arrays.length);
                    if(mMapTable10.length == arrays.length){
                        titles = mMapTable10;
                    }
                    else if(mMapTable8.length == arrays.length){
                        titles = mMapTable8;
                    }
                    else if(mMapTable7.length == arrays.length){
                        titles = mMapTable7;
                    }
                    else {
                        // A field count matching no table shows the raw reply without labels; a
                        // reply lacking the prefix leaves the text empty.
                        sb.append(msg);
                    }
                    if(titles != null){
                        for(int i = 0; i< arrays.length;i++){
                            sb.append(titles[i]);
                            sb.append(arrays[i]);
                            sb.append(NEW_LINE);
                        }
                    }
                }
            }
            Log.i(TAG, "------>sb " + sb.toString());
            mNetworkInfo.setText(sb.toString());
        }

    }
    /**
     * Keeps only fields 0 to 3, 6 and 8. The first four are converted to text, and 6 and 8 pass
     * through unchanged. The result has at most six entries, and fewer when the reply is shorter.
     */
    private ArrayList<String> getShowInfo(String[] infoArrays) {
        ArrayList<String> showInfo = new ArrayList<String>();
        for(int i = 0; i < infoArrays.length; i++){
            switch(i) {
            case 0:
                showInfo.add(getRealString(infoArrays[i], SYSTEM_SERVICE));
                break;
            case 1:
                showInfo.add(getRealString(infoArrays[i],SYSTEM_DOMAIN));
                break;
            case 2:
                // Any value other than 0 counts as roaming on; a non-numeric field throws
                // NumberFormatException.
                int roam_status = Integer.valueOf(infoArrays[i]).intValue();
                showInfo.add(roam_status==0?getString(R.string.romain_off):getString(R.string.romain_on));
                break;
            case 3:
                showInfo.add(getRealString(infoArrays[i], SIM_STATE));
                break;
            case 6:
                showInfo.add(infoArrays[i]);
                break;
            case 8:
                showInfo.add(infoArrays[i]);
                break;
            default:
                Log.d(TAG, "donnt need to show");
            }
        }
        return showInfo;
    }
    /**
     * Maps a numeric code to a string whose meaning depends on the field type. For example, 1
     * gives limited_service for SYSTEM_SERVICE, only_cs for SYSTEM_DOMAIN and sim_usable for
     * SIM_STATE. Combinations not listed, such as 5, or 255 with SYSTEM_SERVICE, return "Error".
     */
    private String getRealString(String string, int type) {
        String rstString = "Error";
        Integer state = Integer.valueOf(string);
        switch(state.intValue()){
        case 0:
            // Code 0 means no service for both the service and the domain field.
            if(type == SYSTEM_SERVICE||type == SYSTEM_DOMAIN)
            {
                rstString = getString(R.string.no_service);
            }
            else if(type == SIM_STATE) {
                rstString = getString(R.string.sim_unusable);
            }
            break;
        case 1:
            if(type == SYSTEM_SERVICE) {
                rstString = getString(R.string.limited_service);
            }
            else if(type == SYSTEM_DOMAIN) {
                rstString = getString(R.string.only_cs);
            }
            else if(type == SIM_STATE) {
                rstString = getString(R.string.sim_usable);
            }
            break;
        case 2:
            if(type == SYSTEM_SERVICE) {
                rstString = getString(R.string.usable_service);
            }
            else if(type == SYSTEM_DOMAIN) {
                rstString = getString(R.string.only_ps);
            }
            else if(type == SIM_STATE) {
                rstString = getString(R.string.sim_cs);
            }
            break;
        case 3:
            if(type == SYSTEM_SERVICE) {
                rstString = getString(R.string.limited_local_service);
            }
            else if(type == SYSTEM_DOMAIN) {
                rstString = getString(R.string.ps_cs);
            }
            else if(type == SIM_STATE) {
                rstString = getString(R.string.sim_ps);
            }
            break;
        case 4:
            if(type == SYSTEM_SERVICE) {
                rstString = getString(R.string.sleep_state);
            }
            else if(type == SYSTEM_DOMAIN) {
                rstString = getString(R.string.search_state);
            }
            else if(type == SIM_STATE) {
                rstString = getString(R.string.sim_ps_cs);
            }
            break;
        case 255:
            if(type == SYSTEM_DOMAIN) {
                rstString = getString(R.string.no_cdma);
            }
            else if(type == SIM_STATE) {
                rstString = getString(R.string.no_sim);
            }
            break;
        case 240:
            if(type == SYSTEM_DOMAIN) {
                rstString = getString(R.string.rom_sim);
            }
            break;
        }
        return rstString;
    }

    /**
     * Queries the modem for signal quality and HSPA info and shows each extracted value after a
     * fixed label in its own view.
     */
    private void displaySignalQualityAndHSPAInfo() {
        String dispalySignalQuality;
        String strSignalQuality = ProjectMenu.getSignalQuality("infineon");
        Log.i(TAG, "strSignalQuality------> " + strSignalQuality);
        dispalySignalQuality = "signalQuality : " + getUsefulValue(strSignalQuality);
        mSignalQuality.setText(dispalySignalQuality);

        String displayHSPA;
        String strHSPA = ProjectMenu.getHSPAInfo("infineon");
        Log.i(TAG, "strHSPA------> " + strHSPA);
        displayHSPA = "HSPAInfo : " + getUsefulValue(strHSPA);
        mHSPA.setText(displayHSPA);
    }

    /**
     * Extracts one value from an AT reply. For "+CSQ:" it takes the first field, so "+CSQ: 20,99"
     * gives "20". For "+XREG:" it takes the second field, so "+XREG: 2,7" gives "7". Any other
     * reply yields a fixed notice text.
     */
    private String getUsefulValue(String atReturnedValue) {
        String tmpValue = atReturnedValue.trim();
        String s;
        String[] valueArray;
        tmpValue = tmpValue.toLowerCase();
        if (tmpValue.startsWith("+csq:")) {
            valueArray = tmpValue.substring(5).trim().split(",");
            s = valueArray == null ? "null" : valueArray[0];
        }
        else if (tmpValue.startsWith("+xreg:")){
            valueArray = tmpValue.substring(6).trim().split(",");
            s = valueArray == null ? "null" : valueArray[1];
        }
        else {
            s = "not standard AT command.";
        }
        return s;
    }

    @Override
    protected void onPause() {
        // Removing the pending message ends the polling loop, so no updates run while the screen
        // is paused.
        mHandler.removeMessages(EVENT_NETWORK_MESSAGE);
        super.onPause();
    }
}
