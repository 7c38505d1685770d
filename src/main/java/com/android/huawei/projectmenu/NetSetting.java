/*
 * Presents a list of network test entries and turns each tap into a dialog that either shows modem
 * or file state or sends a setting through ProjectMenu. onCreate picks one of several string-array
 * menus from two system properties, a product check and ProjectMenuAct.isCompleted(). For reduced
 * menus it records in mShiftPosition how many leading entries are absent, and onListItemClick adds
 * that shift back so every menu variant reaches the same switch cases. Query entries first rebuild
 * a static text field, then remove and reshow their dialog so onCreateDialog builds it again from
 * that text. Choice dialogs call ProjectMenu, remember the chosen index, and pop a success or
 * failure notice.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class NetSetting extends ListActivity {
    private static final String TAG = "NetSetting";

    /**
     * Upper bound for the range check on mCheckedItem in onCreate; CS_ONLY to CS_AND_PS (0 to 2)
     * are both row indices of choice_service_domain and the values passed to serviceDomainSetting.
     */
    private static final int MAX_SERVICE_DOMAIN = 2;
    private static final int CS_ONLY = 0;
    private static final int PS_ONLY = 1;
    private static final int CS_AND_PS = 2;
    /**
     * Status codes from ProjectMenu.getSimLockStatus, each turned into its own constant name by
     * getSimLockState; a code outside 0 to 8 leaves only the label in the text.
     */
    private static final int SIMLOCK_DEACTIVE = 0;
    private static final int NW_LOCKED = 1;
    private static final int NS_LOCKED = 2;
    private static final int NW_NS_LOCKED = 3;
    private static final int SP_LOCKED = 4;
    private static final int NW_SP_LOCKED = 5;
    private static final int NS_SP_LOCKED = 6;
    private static final int NW_NS_SP_LOCKED = 7;
    private static final int SIMLOCK_STATUS_ERROR = 8;

    /**
     * Codes from ProjectMenu.getQfuseStatus, turned into localized strings by getQfuseState.
     */
    private static final int QFUSE_STATUS_ERROR = 0;
    private static final int QFUSE_NOT_WRITE = 1;
    private static final int QFUSE_WRITE = 2;

    /**
     * Sent in place of _GSM_ONLY and _GSM_FITST when ismate is true, next to _TD_ONLY_M and
     * _TD_FIRST_M below.
     */
    private static final int _GSM_ONLY_M = 9;
    private static final int _GSM_FITST_M = 10;

    /**
     * Read by getOperatorAndCountryInfo; only its first line is used.
     */
    private static final String OPERATOR_COUNTRY_FIEL_NAME = "/data/custom.bin";

    /**
     * Added to tapped positions while bNetComplete is false. Being static, it starts at 0 and
     * keeps whatever value the last onCreate that assigned it left, across activity instances.
     */
    private static int mShiftPosition = 0;

    /**
     * Entries shown in the list, chosen once in onCreate.
     */
    private String[] mMenu;
    /**
     * Result of the last ProjectMenu set call, read by the notice built right after it.
     */
    private boolean ret;

    /**
     * Starts as ProjectMenu.serviceDomainGetting() unless that returns -1, then falls back to the
     * system property with -1 as default. It is static and set once at class load, so a choice
     * made in the dialog outlives the activity and is re-sent by the next onCreate.
     */
    private static int mCheckedItem = ProjectMenu.serviceDomainGetting() == -1 ? SystemProperties.getInt(
            "ro.config.pm.svcdomain_default", -1) : ProjectMenu.serviceDomainGetting();
    /**
     * Dialog message texts, filled just before their dialogs are shown.
     */
    private static String simLockStateQuery = null;
    private static String qfuseStateQuery = null;
    private static String operatorCountryQuery = null;
    /**
     * -1 makes setSingleChoiceItems check no row; as an instance field it returns to -1 for every
     * new activity.
     */
    private int mNetworkMode = -1; // 0:_2G_ONLY 1:_3G_ONLY 2:_4G_ONLY
    private int mNetworkMode_for_test = -1; // 3:_TD_ONLY
                                            // 4:_TD_First
                                            // 5:_GSM_ONLY
                                            // 6:_GSM_First

    private static final int SERVICE_DOMAIN_SETTING = 1;
    /**
     * Dialog ids shared by showDialog, removeDialog, dismissDialog and onCreateDialog.
     */
    private static final int SIM_LOCK_STATE_QUERY = 2;
    private static final int QFUSE_STATE_QUERY = 3;
    private static final int OPERATOR_COUNTRY_INFO = 4;
    private static final int NETWORK_MODE_SET = 5;
    private static final int NETWORK_MODE_SET_FOR_TEST = 6;

    /**
     * Codes passed to ProjectMenu.setNetworkMode. 0 to 2 are also the row positions of
     * network_mode_set_list, and 3 to 6 are the values stored after a test-list pick.
     */
    private static final int _2G_ONLY = 0;
    private static final int _3G_ONLY = 1;
    private static final int _4G_ONLY = 2;
    private static final int _TD_ONLY = 3;
    private static final int _TD_FIRST = 4;
    private static final int _GSM_ONLY = 5;
    private static final int _GSM_FITST = 6;
    /**
     * Used instead of _TD_ONLY and _TD_FIRST when ismate is true.
     */
    private static final int _TD_ONLY_M = 7;
    private static final int _TD_FIRST_M = 8;

    /**
     * Set from ProjectMenuAct.isCompleted() in onCreate; when true the position shift in
     * onListItemClick is skipped.
     */
    private boolean bNetComplete = false;
    /**
     * Field initializers run during construction, before onCreate, so the product check happens
     * once per instance.
     */
    private boolean isCustom=getCustomState();
    /**
     * True when the trimmed ro.thmodem.type property equals one given value. It selects the
     * netmodeset menus and the _M codes in the test dialog.
     */
    private boolean ismate=SystemProperties.get("ro.thmodem.type").trim().equals("sprd");
    /**
     * True only for the two product strings listed; checkProduct must not return null, since
     * equals is called on its result.
     */
    private boolean getCustomState() {
        String product = FileOpenHelper.checkProduct();
        if (product.equals("U9700L") ||product.equals("U9701L") ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds "label NAME" into simLockStateQuery, for example status 3 gives the sim_lock_state
     * string, a space and "NW_NS_LOCKED". It only fills the text; the caller shows the dialog.
     */
    private void getSimLockState() {
        int simLockState = ProjectMenu.getSimLockStatus();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(getString(R.string.sim_lock_state)).append(" ");
        switch (simLockState) {
        case SIMLOCK_DEACTIVE:
            sBuilder.append("SIMLOCK_DEACTIVE");
            break;
        case NW_LOCKED:
            sBuilder.append("NW_LOCKED");
            break;
        case NS_LOCKED:
            sBuilder.append("NS_LOCKED");
            break;
        case NW_NS_LOCKED:
            sBuilder.append("NW_NS_LOCKED");
            break;
        case SP_LOCKED:
            sBuilder.append("SP_LOCKED");
            break;
        case NW_SP_LOCKED:
            sBuilder.append("NW_SP_LOCKED");
            break;
        case NS_SP_LOCKED:
            sBuilder.append("NS_SP_LOCKED");
            break;
        case NW_NS_SP_LOCKED:
            sBuilder.append("NW_NS_SP_LOCKED");
            break;
        case SIMLOCK_STATUS_ERROR:
            sBuilder.append("SIMLOCK_STATUS_ERROR");
            break;
        }
        simLockStateQuery = sBuilder.toString();
    }

    /**
     * Same pattern as getSimLockState, but the state after the label is a localized string.
     */
    private void getQfuseState() {
        int qfuseState = ProjectMenu.getQfuseStatus();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(getString(R.string.qfuse_state)).append(" ");
        switch (qfuseState) {
        case QFUSE_STATUS_ERROR:
            sBuilder.append(getString(R.string.qfuse_error));
            break;
        case QFUSE_NOT_WRITE:
            sBuilder.append(getString(R.string.qfuse_not_write));
            break;
        case QFUSE_WRITE:
            sBuilder.append(getString(R.string.qfuse_write));
            break;
        }
        qfuseStateQuery = sBuilder.toString();
    }

    /**
     * Leaves a text in operatorCountryQuery for each outcome: a missing file, an unreadable file
     * and a failed open or read each get their own message. An empty file makes readLine return
     * null, so the field stays null.
     */
    private void getOperatorAndCountryInfo() {
        int pos;
        String operatorString, countryString;
        File operatorCountryInfoFile = new File(OPERATOR_COUNTRY_FIEL_NAME);
        if (operatorCountryInfoFile.exists()) {
            if (operatorCountryInfoFile.canRead()) {
                BufferedReader inReader;
                try {
                    inReader = new BufferedReader(new FileReader(operatorCountryInfoFile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    operatorCountryQuery = getString(R.string.query_failed);
                    return;
                }
                try {
                    // The file holds "operator/country" on its first line
                    operatorCountryQuery = inReader.readLine();
                    if (operatorCountryQuery != null) {
                        // Splits at the last separator, so "a/b/c" gives operator "a/b" and
                        // country "c", and "c" gives an empty operator and country "c".
                        pos = operatorCountryQuery.lastIndexOf(File.separatorChar);
                        // Math.max keeps the end index at 0 when lastIndexOf returns -1, where
                        // substring(0, -1) would throw; pos + 1 is then 0, so the country is the
                        // whole line.
                        operatorString = operatorCountryQuery.substring(0, Math.max(pos, 0));
                        countryString = operatorCountryQuery.substring(pos + 1);
                        operatorCountryQuery = getString(R.string.operator) + operatorString + "\n"
                                + getString(R.string.country) + countryString;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    operatorCountryQuery = getString(R.string.query_failed);
                } finally {
                    try {
                        inReader.close();
                    } catch (IOException e) {
                    }
                }
            } else {
                operatorCountryQuery = getString(R.string.info_file_not_readable);
            }
        } else {
            operatorCountryQuery = getString(R.string.info_file_not_exits);
        }
    }

    /**
     * Menu choice: the balong modem property together with a completed state, or ismate on its
     * own, gives a netmodeset menu (custom or plain). Otherwise a completed state gives the full
     * menu and anything else a reduced sp menu with a shift. For example, a full menu of 6 entries
     * and a reduced one of 4 give a shift of 2, so row 0 acts as entry 2.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bNetComplete = ProjectMenuAct.isCompleted();
        Log.d(TAG, "bNetComplete = " + bNetComplete);
        Log.d(TAG, "isCustom = " + isCustom);
        if(SystemProperties.get("ro.modem.type").trim().equals("balong") && bNetComplete){
            if(isCustom){
                mMenu = getResources().getStringArray(R.array.project_menu_network_netmodeset_custom);
            }
            else{
                mMenu = getResources().getStringArray(R.array.project_menu_network_netmodeset);
            }
        }else{
            if(ismate){
                if(isCustom){
                    mMenu = getResources().getStringArray(R.array.project_menu_network_netmodeset_custom);
                }
                else{
                    mMenu = getResources().getStringArray(R.array.project_menu_network_netmodeset);
                }
            }else{
                if (bNetComplete) {
                    mMenu = getResources().getStringArray(R.array.project_menu_network);
                } else {
                    if(isCustom){
                        mMenu = getResources().getStringArray(R.array.project_menu_network_sp_custom);
                        mShiftPosition = 1;
                    }
                    else{
                        mMenu = getResources().getStringArray(R.array.project_menu_network_sp);
                        int mLength = mMenu.length;
                        mShiftPosition = getDistanc(mLength);
                        Log.i(TAG, "mShiftPosition = " + mShiftPosition);
                    }
            
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mMenu));
        // Re-sends the stored service domain at each creation when it is 0 to 2; -1, meaning
        // neither the modem nor the property gave one, skips the call.
        if (mCheckedItem >= CS_ONLY && mCheckedItem <= MAX_SERVICE_DOMAIN) {
            ProjectMenu.serviceDomainSetting(mCheckedItem);
        }
    }

    // Number of entries the reduced menu lacks compared with the full network menu
    private int getDistanc(int mLength){
        String[] tempMenu = getResources().getStringArray(R.array.project_menu_network);
        int mcount = tempMenu.length;
        return (mcount-mLength);
    }

    /**
     * With mShiftPosition at 1, as set for the custom reduced menu, rows 0 and 1 become 1 and 2,
     * while row 2 becomes 2 + 1 + 2 = 5 and starts the data and tethering screen.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Map positions of the reduced menu onto the entries of the full menu
        if (!bNetComplete) {
            if (isCustom && 2 == position) {
                position = position + mShiftPosition + 2;
            } else {
                position = position + mShiftPosition;
            }
        }

        // Positions above 5 fall to default and do nothing.
        switch (position) {
        case 0:
            showDialog(SERVICE_DOMAIN_SETTING);
            break;
        case 1:
            // The text is rebuilt and the cached dialog removed before showDialog, so the dialog is
            // created again with current content.
            getSimLockState();
            removeDialog(SIM_LOCK_STATE_QUERY);
            showDialog(SIM_LOCK_STATE_QUERY);
            break;
        // Same rebuild, remove, show order as case 1, so the dialog shows the file as it is now.
        case 2:
            getOperatorAndCountryInfo();
            Log.e(TAG, "operatorCountryQuery = " + operatorCountryQuery);
            removeDialog(OPERATOR_COUNTRY_INFO);
            showDialog(OPERATOR_COUNTRY_INFO);
            break;
        case 3:
            showDialog(NETWORK_MODE_SET);
            break;
        case 4:
            showDialog(NETWORK_MODE_SET_FOR_TEST);
            break;
        case 5:
            // Started by action string only; startActivity throws ActivityNotFoundException if no
            // activity handles it.
            Intent intent = new Intent("com.android.huawei.DATAANDTETHERING");
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * showDialog calls this only once per id and reuses the dialog afterwards. The checked items
     * passed here are therefore the ones current at first display; the two query dialogs are
     * removed before each showing, so their message text is current.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each case returns a new dialog; the superclass is reached only for ids not listed here.
        switch (id) {
        case SERVICE_DOMAIN_SETTING:
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.set_service_domain)
                    .setSingleChoiceItems(R.array.choice_service_domain, mCheckedItem,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The list closes first, so the result notice stands alone.
                                    dismissDialog(SERVICE_DOMAIN_SETTING);

                                    // whichButton is the tapped row index; any row other than 0 to
                                    // 2 returns without a call or a notice.
                                    if (whichButton == CS_ONLY) {
                                        ret = ProjectMenu.serviceDomainSetting(CS_ONLY);

                                        // Recorded whether or not ret is true, so the next
                                        // onCreate re-sends this value.
                                        mCheckedItem = CS_ONLY;
                                        Log.i("###", "CS_ONLY ret = " + ret);

                                    } else if (whichButton == PS_ONLY) {
                                        ret = ProjectMenu.serviceDomainSetting(PS_ONLY);
                                        mCheckedItem = PS_ONLY;
                                        Log.i("###", "PS_ONLY ret = " + ret);

                                    } else if (whichButton == CS_AND_PS) {
                                        ret = ProjectMenu.serviceDomainSetting(CS_AND_PS);
                                        mCheckedItem = CS_AND_PS;
                                        Log.i("###", "CS_AND_PS ret = " + ret);

                                    } else {
                                        return;
                                    }
                                    // NetSetting.this is needed because this inside the listener
                                    // is the listener, not a Context.
                                    new AlertDialog.Builder(NetSetting.this)
                                            .setMessage(
                                                    ret ? R.string.set_service_domain_success
                                                            : R.string.set_service_domain_failed)
                                            .setPositiveButton(R.string.yes, null).show();
                                }
                            })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog's own dismissal.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        // The message is captured here, at creation; onListItemClick removes the dialog first, so
        // the text is the one just built.
        case SIM_LOCK_STATE_QUERY:
            return new AlertDialog.Builder(this).setTitle(R.string.sim_lock_state_query_title)
                    .setMessage(simLockStateQuery).setPositiveButton(R.string.yes, null).create();
        case QFUSE_STATE_QUERY:
            return new AlertDialog.Builder(this).setTitle(R.string.qfuse_state_query_title)
                    .setMessage(qfuseStateQuery).setPositiveButton(R.string.yes, null).create();
        case OPERATOR_COUNTRY_INFO:
            return new AlertDialog.Builder(this).setTitle(R.string.query_operator_and_country_info)
                    .setMessage(operatorCountryQuery).setPositiveButton(R.string.yes, null).create();

        // mNetworkMode is -1 on first build, so no row starts checked.
        case NETWORK_MODE_SET:
            Log.i(TAG, "mNetworkMode = " + mNetworkMode);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.network_mode_set)
                    .setSingleChoiceItems(R.array.network_mode_set_list, mNetworkMode,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismissDialog(NETWORK_MODE_SET);

                                    // Rows 0, 1 and 2 send codes 0, 1 and 2 unchanged and store
                                    // the same value.
                                    if (whichButton == _2G_ONLY) {
                                        ret = ProjectMenu.setNetworkMode(_2G_ONLY);
                                        mNetworkMode = _2G_ONLY;
                                        Log.i(TAG, " _2G_ONLY mCheckedItem ret = " + ret);

                                    } else if (whichButton == _3G_ONLY) {
                                        ret = ProjectMenu.setNetworkMode(_3G_ONLY);
                                        mNetworkMode = _3G_ONLY;
                                        Log.i(TAG, " _3G_ONLY mCheckedItem ret = " + ret);

                                    } else if (whichButton == _4G_ONLY) {
                                        ret = ProjectMenu.setNetworkMode(_4G_ONLY);
                                        mNetworkMode = _4G_ONLY;
                                        Log.i(TAG, " _4G_ONLY mCheckedItem ret = " + ret);

                                    } else {
                                        return;
                                    }
                                    new AlertDialog.Builder(NetSetting.this)
                                            .setMessage(
                                                    ret ? R.string.set_network_mode_success
                                                            : R.string.set_network_mode_failed)
                                            .setPositiveButton(R.string.yes, null).show();
                                }
                            })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();

        // mNetworkMode_for_test stores the non-_M constant (3 to 6) whichever code was sent.
        case NETWORK_MODE_SET_FOR_TEST:
            Log.i(TAG, "mNetworkMode_for_test = " + mNetworkMode_for_test);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.network_mode_set_for_test)
                    .setSingleChoiceItems(R.array.network_mode_set_list_for_test,
                            mNetworkMode_for_test, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismissDialog(NETWORK_MODE_SET_FOR_TEST);

                                    // Row 0 sends 3, or 7 when ismate; row 1 sends 4 or 8; row 2
                                    // sends 5 or 9; row 3 sends 6 or 10.
                                    if (whichButton == 0) {
                                        // On an sprd modem the _M codes (7..10) are sent instead.
                                        if(ismate){
                                            ret = ProjectMenu.setNetworkMode(_TD_ONLY_M);
                                        }else{
                                            ret = ProjectMenu.setNetworkMode(_TD_ONLY);
                                        }
                                        mNetworkMode_for_test = _TD_ONLY;
                                        Log.i(TAG, " _TD_ONLY mCheckedItem ret = " + ret);

                                    } else if (whichButton == 1) {
                                        if(ismate){
                                            ret = ProjectMenu.setNetworkMode(_TD_FIRST_M);
                                        }else{
                                            ret = ProjectMenu.setNetworkMode(_TD_FIRST);
                                        }
                                        mNetworkMode_for_test = _TD_FIRST;
                                        Log.i(TAG, " _TD_FIRST mCheckedItem ret = " + ret);

                                    } else if (whichButton == 2) {
                                        if(ismate){
                                            ret = ProjectMenu.setNetworkMode(_GSM_ONLY_M);
                                        }else{
                                            ret = ProjectMenu.setNetworkMode(_GSM_ONLY);
                                        }
                                        mNetworkMode_for_test = _GSM_ONLY;
                                        Log.i(TAG, " _GSM_ONLY mCheckedItem ret = " + ret);

                                    } else if (whichButton == 3) {
                                        if(ismate){
                                            ret = ProjectMenu.setNetworkMode(_GSM_FITST_M);
                                        }else{
                                            ret = ProjectMenu.setNetworkMode(_GSM_FITST);
                                        }
                                        mNetworkMode_for_test = _GSM_FITST;
                                        Log.i(TAG, " _GSM_FITST mCheckedItem ret = " + ret);

                                    } else {
                                        return;
                                    }
                                    new AlertDialog.Builder(NetSetting.this)
                                            .setMessage(
                                                    ret ? R.string.set_network_mode_success
                                                            : R.string.set_network_mode_failed)
                                            .setPositiveButton(R.string.yes, null).show();
                                }
                            })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        // Unknown ids leave the switch and go to the superclass.
        default:
            break;
        }
        return super.onCreateDialog(id);
    }
}
