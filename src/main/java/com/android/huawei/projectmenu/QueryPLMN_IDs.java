/*
 * Lists three kinds of PLMN entries and shows each kind in a dialog. onCreate sets up the three
 * rows, then getPLMN asks ProjectMenu to load the entries and sorts them by type into three
 * builders. A tap opens the dialog whose id matches the row, and onCreateDialog turns the matching
 * builder into its message. getPLMN runs only in onCreate, so the dialogs show the data loaded
 * when the activity was created.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class QueryPLMN_IDs extends ListActivity {
    private String[] mMenu;
    /**
     * Dialog ids start at 1, so row 0 maps to PLMN, row 1 to PLMN_NS and row 2 to PLMN_SP.
     */
    private static final int PLMN = 1;
    private static final int PLMN_NS = 2;
    private static final int PLMN_SP = 3;
    /**
     * Minimum field count an entry needs so that both the id at index 1 and the name at index 2
     * exist.
     */
    private static final int PLMN_LEAST_ARRAY_SIZE = 3;
    /**
     * Collected lines for one type, each "id : name" ending in a newline; null after a failed
     * load.
     */
    StringBuilder mBuilder_plmn ;
    StringBuilder mBuilder_plmn_ns;
    StringBuilder mBuilder_plmn_sp;
    
    /**
     * Raw entries returned by ProjectMenu.getPlmnNode, each read through toString.
     */
    ArrayList<StringBuilder> mArrayList;
    
    

    /**
     * Rebuilds all three builders on each call. Types 0, 1 and 2 go to plmn, plmn_ns and plmn_sp;
     * other types are dropped. When initPLMN returns false the builders are set to null, so each
     * dialog shows no_plmn.
     */
    private void getPLMN(){
        mBuilder_plmn = new StringBuilder();
        mBuilder_plmn_ns = new StringBuilder();
        mBuilder_plmn_sp = new StringBuilder();
        String[] plmnFields;
        ProjectMenu mProjectMenu = new ProjectMenu();
        // Static load step; getPlmnNode is called only after it reports success.
        boolean isPLMN = ProjectMenu.initPLMN();
        if (isPLMN){
            mArrayList = mProjectMenu.getPlmnNode();
        } else {
            mBuilder_plmn = mBuilder_plmn_ns = mBuilder_plmn_sp = null;
            return;
        }
        int plmnType = 3;
        // Each entry is "type,id,name"
        for (int j = 0; j < mArrayList.size(); j++){
            // Example: "1,123,abc" gives type 1 and appends "123 : abc" plus a newline to
            // mBuilder_plmn_ns.
            plmnFields = mArrayList.get(j).toString().split(",");
            plmnType = Integer.parseInt(plmnFields[0]);          
           // Entries with fewer than three fields are skipped.
           if (plmnFields.length >= PLMN_LEAST_ARRAY_SIZE){
               if (plmnType == 0){
                   mBuilder_plmn.append(plmnFields[1]).append(" : ").append(plmnFields[2]).append("\n");
               }else if(plmnType == 1){
                   mBuilder_plmn_ns.append(plmnFields[1]).append(" : ").append(plmnFields[2]).append("\n");
               }else if(plmnType == 2){
                   mBuilder_plmn_sp.append(plmnFields[1]).append(" : ").append(plmnFields[2]).append("\n");
               }
           }
        }

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Row order here matches cases 0, 1 and 2 in onListItemClick.
        mMenu = new String[] { getString(R.string.plmn), getString(R.string.plmn_ns), getString(R.string.plmn_sp) };

        ArrayAdapter<String> intAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mMenu);
        setListAdapter(intAdapter);
        // Runs after the adapter is set, so the list shows its labels whether or not loading
        // succeeds.
        getPLMN();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Only rows 0 to 2 exist, so the list never reaches the default case.
        switch (position) {
        case 0:
            showDialog(PLMN);
            Log.e("","1");
            break;
        case 1:
            showDialog(PLMN_NS);
            break;
        case 2:
            showDialog(PLMN_SP);
            break;
        default:
            break;
        }
             
    }

    /**
     * Managed dialogs are created once per id and reused, so a message reflects the builder
     * contents when that id is first shown. A null or empty builder shows no_plmn.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case PLMN:
            // The builder is passed straight to setMessage because StringBuilder is a
            // CharSequence.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.title_plmn).setMessage(
                            mBuilder_plmn == null || mBuilder_plmn.length() == 0 ? getString(R.string.no_plmn):mBuilder_plmn).setPositiveButton(
                            R.string.yes, null).create();
            break;
        case PLMN_NS:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.title_plmn_ns).setMessage(
                           mBuilder_plmn_ns == null || mBuilder_plmn_ns.length() == 0 ? getString(R.string.no_plmn):mBuilder_plmn_ns).setPositiveButton(
                            R.string.yes, null).create();
            break;
        case PLMN_SP:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.title_plmn_sp).setMessage(
                            mBuilder_plmn_sp == null || mBuilder_plmn_sp.length() == 0 ? getString(R.string.no_plmn):mBuilder_plmn_sp).setPositiveButton(
                            R.string.yes, null).create();
            break;
        default:
            break;
        }
        return dialog;
    }
}
