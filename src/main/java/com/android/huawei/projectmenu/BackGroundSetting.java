/*
 * Builds a list of background engineering settings and handles taps on it in one of two ways: it
 * starts another activity through an intent, or it opens a managed dialog. onCreate fills a list
 * of Item entries, each pairing a LIST_ITEM_* constant with a label. MyAdapter stores that
 * constant as each row's view tag, so onListItemClick switches on the tag rather than on the row
 * position. onCreateDialog reads the current state of a setting from a ProjectMenu static call, a
 * system property or a sysfs node, preselects it in a single-choice dialog and writes the user's
 * pick back. The switchChoose field is shared by the theme, log and GSM dialogs and keeps its last
 * value between them.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class BackGroundSetting extends ListActivity {
    private static final String TAG = "BackGroundSetting";

    // GSM data switch properties
    public static final String GSM_DATA_SWITCH_STR = "persist.service.gsmdataservice";

    /**
     * These ids are stored in row tags and matched in onListItemClick, so their numeric order need
     * not follow display order. MODEM_CRASH_INFO (11) is appended after THEME_COLOR_CHANGE (12).
     */
    private static final int LIST_ITEM_LOG_SETTING = 1;
    private static final int LIST_ITEM_USB_SETTING = 2;
    private static final int LIST_ITEM_DUMP_LOG_SWITCH = 3;
    private static final int LIST_ITEM_AT_LOCK = 4;
    private static final int LIST_ITEM_DMSETTING = 5;
    private static final int LIST_ITEM_PIM_DM_SWITCH = 6;
    private static final int LIST_ITEM_AGPS_SETTING = 7;
    private static final int LIST_ITEM_DEBUGGING_VIEW_ON_STATUS_BAR = 8;
    private static final int LIST_ITEM_GSM_DATA_SWITCH = 9;
    private static final int LIST_ITEM_CURRENT_LIMITING_CHARGING = 10;
    private static final int LIST_ITEM_MODEM_CRASH_INFO = 11;
    private static final int LIST_ITEM_THEME_COLOR_CHANGE = 12;

    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog. The theme, log and GSM
     * handlers call removeDialog, so the next showDialog rebuilds the dialog and reads the state
     * again.
     */
    private static final int DIALOG_LOG_SWITCH = 0;
    private static final int DIALOG_GSM_DATA_SWITCH = 1;
    private static final int DIALOG_CURRENT_LIMITING_CHARGING = 2;
    private static final int DIALOG_THEME_COLOR_CHANGE = 3;

    /**
     * Positions in R.array.set_gsm_data_switch, with "on" as the first entry and "off" as the
     * second.
     */
    private static final int GSM_DATA_SWITCH_ON = 0;
    private static final int GSM_DATA_SWITCH_OFF = 1;

    /**
     * create device node : sys/bus/i2c/devices/1-006b/limit_charging
     */
    private static final String CURRENT_LIMITING_ON_FLAG = "1";
    /**
     * Written to the node as "0" or "1". The value read back is parsed and used directly as the
     * checked index, so off must be entry 0 and on entry 1, matching CURRENT_LIMITING_OFF and
     * CURRENT_LIMITING_ON.
     */
    private static final String CURRENT_LIMITING_OFF_FLAG = "0";
    private static final String CURRENT_LIMITING_PATH = "sys/bus/i2c/devices/1-006b/limit_charging";

    protected static final int CURRENT_LIMITING_OFF = 0;
    protected static final int CURRENT_LIMITING_ON = 1;

    /**
     * Positions in R.array.set_theme_color_change, in the order pink, white, black. The click
     * handler maps any index other than 0 or 1 to black.
     */
    protected static final int THEME_COLOR_PINK = 0;
    protected static final int THEME_COLOR_WHITE = 1;
    protected static final int THEME_COLOR_BLACK = 2;
    
    /**
     * Values passed to ProjectMenu.writeNVThemeColor. The read side compares the stored color
     * against these words ignoring case.
     */
    private String SET_THEME_COLOR_PINK = "pink";
    private String SET_THEME_COLOR_WHITE = "white";
    private String SET_THEME_COLOR_BLACK = "black";
    private boolean setThemeColorResult=false;
    
    /**
     * Preselected index for three dialogs, starting at 1. If a state read fails, the dialog
     * preselects whatever an earlier dialog left here. For example, after the GSM dialog set 0, a
     * failed log query preselects "open".
     */
    private int switchChoose = 1;
    /**
     * Preselected index for the current-limiting dialog; it keeps its previous value (initially 1)
     * when the node content fails to parse.
     */
    private int currentLimitOnOff = 1;

    private boolean setLogResult = false;

    /**
     * List positions, not stored values: open is position 0 but is written as 1, and the query
     * result 1 maps back to position 0.
     */
    protected static final int LOG_OPEN = 0;
    protected static final int LOG_CLOSE = 1;

    /**
     * Arguments to ProjectMenu.logOnOff, with 1 to switch logging on and 0 to switch it off.
     */
    private int setLogOnValue = 1;
    private int setLogOffValue = 0;
    /**
     * Both flags must be true for the modem crash info row to be added.
     */
    private boolean bNetComplete = false;
    private boolean isBalongModem = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bNetComplete = ProjectMenuAct.isCompleted();
        // The default "wrongModem" means a missing property never equals "balong"; trim tolerates
        // surrounding whitespace.
        String MODEMTYPE = SystemProperties.get("ro.modem.type", "wrongModem");
        isBalongModem = ("balong".equals(MODEMTYPE.trim())) ? true : false;

        ArrayList<Item> array = new ArrayList<Item>();
        array.add(new Item(LIST_ITEM_LOG_SETTING, getString(R.string.log_switch)));
        array.add(new Item(LIST_ITEM_USB_SETTING, getString(R.string.usb_switch)));
        // Two items are already in the list, so index starts at 3. The dump-log label becomes "3"
        // plus its text and the AT-lock label "4" plus its text.
        int index = array.size() + 1;// In order to keep the line sequence number
                                 // correct
        String dumplogswitch = new StringBuilder(Integer.toString(index++)).append(getString(R.string.dump_log_switch)).toString();
        array.add(new Item(LIST_ITEM_DUMP_LOG_SWITCH, dumplogswitch));
        String atlock = new StringBuilder(Integer.toString(index++)).append(getString(R.string.at_lock)).toString();
        array.add(new Item(LIST_ITEM_AT_LOCK, atlock));
        array.add(new Item(LIST_ITEM_DMSETTING, getString(R.string.dm_settings)));
        array.add(new Item(LIST_ITEM_PIM_DM_SWITCH, getString(R.string.pimdmswitch)));
        array.add(new Item(LIST_ITEM_AGPS_SETTING, getString(R.string.agps_settings)));

        // Uses the constant 8 itself as the visible prefix, giving "8. " followed by the label.
        String statusbar = String.format("%d. %s", LIST_ITEM_DEBUGGING_VIEW_ON_STATUS_BAR, getString(R.string.debugging_view_on_status_bar));
        array.add(new Item(LIST_ITEM_DEBUGGING_VIEW_ON_STATUS_BAR, statusbar));

        array.add(new Item(LIST_ITEM_GSM_DATA_SWITCH, getString(R.string.gsm_data_switch)));
        array.add(new Item(LIST_ITEM_CURRENT_LIMITING_CHARGING, getString(R.string.current_limiting_charging)));

        array.add(new Item(LIST_ITEM_THEME_COLOR_CHANGE, getString(R.string.theme_color_change)));
        
        // Appended last, so hiding it never shifts the rows above.
        if (bNetComplete && isBalongModem) {
        	array.add(new Item(LIST_ITEM_MODEM_CRASH_INFO, getString(R.string.modem_crash_info)));
        }
        setListAdapter(new MyAdapter(array, BackGroundSetting.this));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        int itemId = 0;
        try {
            // The tag is the boxed Integer that MyAdapter.getView set from Item.mId.
            itemId = (Integer) v.getTag();
            switch (itemId) {
            case LIST_ITEM_LOG_SETTING:
                showDialog(DIALOG_LOG_SWITCH);
                break;
            case LIST_ITEM_USB_SETTING:
                // Implicit-action intents. If nothing resolves, startActivity throws
                // ActivityNotFoundException, which the catch below only logs, with no message to
                // the user.
                Intent usbIntent = new Intent("com.android.huawei.USB_SETTINGS_LIST");
                startActivity(usbIntent);
                break;
            case LIST_ITEM_DUMP_LOG_SWITCH:
                Intent dumpLogIntent = new Intent("com.android.huawei.DUMP_PREFERENCE");
                startActivity(dumpLogIntent);
                break;
            case LIST_ITEM_AT_LOCK:
                Intent AtLockIntent = new Intent("com.android.huawei.ATLOCK");
                startActivity(AtLockIntent);
                break;
            case LIST_ITEM_DMSETTING:
	           Intent DmengConfigIntent = new Intent("com.android.huawei.DMENGSETTING");
	           startActivity(DmengConfigIntent); 	
	           break;
            case LIST_ITEM_AGPS_SETTING:
                // Explicit component in the settings package, with a "Mode" extra set to
                // "ProjectMode".
                Intent agpsIntent = new Intent();
                agpsIntent.setAction(Intent.ACTION_MAIN);
                agpsIntent.setClassName("com.android.settings", "com.android.settings.AGPSSettings");
                Bundle bundle = new Bundle();
                bundle.putString("Mode", "ProjectMode");
                agpsIntent.putExtras(bundle);
                startActivity(agpsIntent);
                break;
            case LIST_ITEM_PIM_DM_SWITCH:
                Intent pimdm_intent = new Intent();
                pimdm_intent.setAction(Intent.ACTION_MAIN);
                pimdm_intent.setClassName("com.huawei.profilemanager", "com.huawei.profilemanager.ProfileViewer");
                startActivity(pimdm_intent);
                break;
            case LIST_ITEM_DEBUGGING_VIEW_ON_STATUS_BAR:
                // toggle the status bar debugging view
                SystemProperties.set("debug.systemui.stat2", SystemProperties.getBoolean("debug.systemui.stat2",
                        false) ? "0" : "1");
                // getBoolean reads "1" as true, so each tap flips the property between "0" and
                // "1". The configuration-changed broadcast is sent after the write so receivers
                // see the new value.
                Intent intent = new Intent("android.intent.action.CONFIGURATION_CHANGED");
                sendBroadcast(intent);
                break;
            case LIST_ITEM_GSM_DATA_SWITCH:
                showDialog(DIALOG_GSM_DATA_SWITCH);
                break;
            case LIST_ITEM_CURRENT_LIMITING_CHARGING:
                showDialog(DIALOG_CURRENT_LIMITING_CHARGING);
                break;
            case LIST_ITEM_THEME_COLOR_CHANGE:
                showDialog(DIALOG_THEME_COLOR_CHANGE);
                break;

            case LIST_ITEM_MODEM_CRASH_INFO:
                Intent modemcrashInfo = new Intent("com.android.huawei.MODEMCRASHINFO");
                startActivity(modemcrashInfo);
                break;
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; any other exception from these branches
            // propagates.
            Log.e(TAG, "can not find acitivity", e);
        }
    }

    /**
     * The Activity calls this once per id and caches the result until removeDialog. Each case
     * reads the live state, sets the preselected index and builds the dialog. An id with no case
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        String m_nvcolor = null;
        // The sentinel -10 differs from -1, 0 and 1, so it never matches the branches below before
        // the query assigns it.
        int sLogOnOffValue = -10;

        String sLimitChargingValue = "";
        boolean isreadNv=false;
        switch (id) {
        case DIALOG_THEME_COLOR_CHANGE:
            // The color string is taken from the static ProjectMenu.m_nvcolor after the read call,
            // so that call must come first.
            isreadNv=ProjectMenu.readNVThemeColor();
            m_nvcolor=ProjectMenu.m_nvcolor;
            // Built once and captured by the click listener, which launches it after each write.
            // The explicit ComponentName decides the target, and FLAG_ACTIVITY_NEW_TASK starts it
            // in a new task.
            final Intent colorIntent = new Intent("com.huawei.mmitest.action.TPCOOLOR_TEST");
            colorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            colorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
            ComponentName cn = new ComponentName("com.huawei.mmitest2", "com.huawei.mmitest2.TpColorTest");
            colorIntent.setComponent(cn);
            Log.v(TAG, "isreadNv m_nvcolor  = " +m_nvcolor);
            // A stored color other than pink, white or black leaves switchChoose unchanged and
            // shows no toast.
            if (isreadNv && (m_nvcolor != null)) {
                Log.v(TAG, "isreadNv is ture and  m_nvcolor is not  null" +m_nvcolor);
                if (m_nvcolor.equalsIgnoreCase("pink")) {
                    switchChoose = THEME_COLOR_PINK;
                } else if (m_nvcolor.equalsIgnoreCase("white")) {
                    switchChoose = THEME_COLOR_WHITE;
                } else if (m_nvcolor.equalsIgnoreCase("black")) {
                    switchChoose = THEME_COLOR_BLACK;
                } 
                
                
            } else {//this will read color fail
                Log.v(TAG, "settpcolour fail   nv is null " +m_nvcolor);  
                // The dialog is still built and shown after this toast, preselecting the previous
                // switchChoose.
                Toast.makeText(this,R.string.fail_read_color_nv , Toast.LENGTH_LONG).show();   
            }
            dialog = new AlertDialog.Builder(this).setTitle(R.string.theme_color_change_title).
            setSingleChoiceItems(R.array.set_theme_color_change, switchChoose,     
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Each tap writes straight away, and this handler does not dismiss the dialog
                    // itself.
                    switch(which){
                    case THEME_COLOR_PINK:
                        ProjectMenu.writeNVThemeColor(SET_THEME_COLOR_PINK);
                        break;
                    case THEME_COLOR_WHITE:
                        ProjectMenu.writeNVThemeColor(SET_THEME_COLOR_WHITE);
                        break;
                    default:
                    	ProjectMenu.writeNVThemeColor(SET_THEME_COLOR_BLACK);
                        break;
                    }

                    try {
                       
                        startActivity(colorIntent);
                    } catch (ActivityNotFoundException e1) {
                        Log.e(TAG, "TpColorTest Activity not found!");
                    }
                }

        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Removing rather than just dismissing forces the color to be read again on the
                // next open.
                removeDialog(DIALOG_THEME_COLOR_CHANGE);
            }
        }).create();
        break;
        
        
        case DIALOG_LOG_SWITCH:
            // The query result is -1 on failure, 0 when logging is closed and 1 when it is open.
            // Any other value leaves switchChoose as it was.
            sLogOnOffValue = ProjectMenu.logSwitchQuery();
            if (-1 == sLogOnOffValue) {
                Toast.makeText(this, "Failed to get status", Toast.LENGTH_LONG).show();
                Log.d(TAG, "read nv 301 failed");
            } else if (0 == sLogOnOffValue) {
                switchChoose = LOG_CLOSE;
                Log.d(TAG, "log switch is closed");
            } else if (1 == sLogOnOffValue) {
                switchChoose = LOG_OPEN;
                Log.d(TAG, "log switch is open ");
            }

            dialog = new AlertDialog.Builder(this).setTitle(R.string.log_switch_title).
            setSingleChoiceItems(R.array.set_log_switch, switchChoose,     
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Removed first so the next open queries the state again. The confirmation
                    // dialog is built on the Activity rather than on this dialog.
                    removeDialog(DIALOG_LOG_SWITCH);
                    if (which == LOG_OPEN) {
                        // The result is kept in a field because the confirmation button reads it
                        // later; the device reboots only after a successful write.
                        setLogResult = ProjectMenu.logOnOff(setLogOnValue);
                        new AlertDialog.Builder(BackGroundSetting.this).setMessage(
                                setLogResult ? R.string.log_open_success : R.string.log_open_fail)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int which) {
                                        if (setLogResult) {
                                            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                                            // PowerManager.reboot needs the platform REBOOT
                                            // permission.
                                            powerManager.reboot("reboot");
                                        }
                                    }
                                }).show();
                    } else if (which == LOG_CLOSE) {
                        setLogResult = ProjectMenu.logOnOff(setLogOffValue);
                        new AlertDialog.Builder(BackGroundSetting.this).setMessage(
                                setLogResult ? R.string.log_close_success : R.string.log_close_fail)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int which) {
                                        if (setLogResult) {
                                            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                                            powerManager.reboot("reboot");
                                        }
                                    }
                                }).show();
                    }
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(DIALOG_LOG_SWITCH);
                }
            }).create();
            break;
        case DIALOG_GSM_DATA_SWITCH:
            // A missing property reads as false, so "off" is preselected.
            if (SystemProperties.getBoolean(GSM_DATA_SWITCH_STR, false)) {
                switchChoose = GSM_DATA_SWITCH_ON;
            } else {
                switchChoose = GSM_DATA_SWITCH_OFF;
            }

            dialog = new AlertDialog.Builder(this).setTitle(R.string.gsm_data_switch).
            setSingleChoiceItems(R.array.set_gsm_data_switch, switchChoose,     
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_GSM_DATA_SWITCH);
                    if (which == GSM_DATA_SWITCH_ON) {
                        // Written as "true" or "false", which getBoolean parses back in the check
                        // above.
                        SystemProperties.set(GSM_DATA_SWITCH_STR, "true");
                        new AlertDialog.Builder(BackGroundSetting.this).setMessage(R.string.search_network_switch_open_sucess)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int which) {
                                        // Empty
                                    }
                                }).show();
                    } else if (which == GSM_DATA_SWITCH_OFF) {
                        SystemProperties.set(GSM_DATA_SWITCH_STR, "false");
                        new AlertDialog.Builder(BackGroundSetting.this).setMessage( R.string.search_network_switch_close_sucess)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int which) {
                                        // Empty
                                    }
                                }).show();
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(DIALOG_GSM_DATA_SWITCH);
                }
            }).create();
            break;
        case DIALOG_CURRENT_LIMITING_CHARGING:
            // An empty result after trimming is treated as a read failure, but the dialog is still
            // shown.
            sLimitChargingValue = FileOpenHelper.readFileByChars(CURRENT_LIMITING_PATH).trim();
            Log.i(TAG, "sLimitChargingValue: " + sLimitChargingValue);
            if ("".equals(sLimitChargingValue)) {
                Toast.makeText(this, "Failed to get status", Toast.LENGTH_LONG).show();
                Log.d(TAG, "read status failed");
            }
            try {
                // For example, "0" preselects index 0 (off). An empty or non-numeric value throws,
                // is printed and keeps the previous currentLimitOnOff.
                currentLimitOnOff = Integer.parseInt(sLimitChargingValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = new AlertDialog.Builder(this).setTitle(R.string.current_limiting_charging_title).
            setSingleChoiceItems(R.array.set_current_limiting_charging_switch, currentLimitOnOff,     
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Each tap overwrites the node (append is false). Indices other than 0 and 1
                    // write nothing.
                    if (which == CURRENT_LIMITING_OFF) {
                        FileOpenHelper.writeFileByChar(CURRENT_LIMITING_PATH, CURRENT_LIMITING_OFF_FLAG, false);
                    } else if (which == CURRENT_LIMITING_ON) {
                        FileOpenHelper.writeFileByChar(CURRENT_LIMITING_PATH, CURRENT_LIMITING_ON_FLAG, false);
                    }
                }
            }).setNegativeButton(R.string.no, null).create();
            break;
        }
        return dialog;
    }
    

    /**
     * Pairs a LIST_ITEM_* id with its display label. The id ends up as the row's tag.
     */
    private static class Item {
        int mId;
        String mValue;

        public Item(int id, String v) {
            mId = id;
            mValue = v;
        }
    }

    /**
     * Adapts the Item list to one-line text rows and tags each row with its item id.
     */
    private static class MyAdapter extends BaseAdapter {
        private ArrayList<Item> mList = null;
        private final LayoutInflater mInflater;
        private static final String TAG = "MyAdapter";

        public MyAdapter(ArrayList<Item> list, Context context) {
            mList = list;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // A null list is shown as empty.
            return (mList == null) ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return (mList == null) ? null : mList.get(position);
        }

        public long getItemId(int position) {
            // The row position is the id; the click handler ignores it and uses the tag instead.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Item item = (Item) getItem(position);

            // A null item gives a null view.
            if (null == item) {
                Log.e(TAG, "get item is null");
                return view;
            }
            view = convertView;

            if (view == null) {
                // A recycled convertView is reused when present. The root of simple_list_item_1 is
                // a TextView, which the cast below relies on.
                view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            ((TextView) view).setText(item.mValue);
            // This tag is the value onListItemClick unboxes and switches on.
            view.setTag(item.mId);
            return view;
        }
    }
}
