/*
 * Opens straight into a single-choice dialog of network modes, sends the tapped row through
 * ProjectMenu.setNetworkMode and reports success or failure in a second dialog. Rows 0, 1 and 2
 * send codes 0, 1 and 2. The choice is kept in mNetworkMode for the next time the dialog is built.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class NetworkModeSet extends Activity {

    private static final String TAG = "NetworkModeSet";

    private static final int _2G_ONLY = 0;
    private static final int _3G_ONLY = 1;
    private static final int _TD_FIRST = 2;

    /**
     * Dialog id 0; onCreateDialog ignores its id and builds this dialog for any id.
     */
    private int NETWORK_MODE_SET_FOR_CMCC = 0;

    /**
     * -1 checks no row in the list.
     */
    private int mNetworkMode = -1;
    private boolean ret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // showDialog caches the dialog by id, so onCreateDialog runs once per activity instance.
        showDialog(NETWORK_MODE_SET_FOR_CMCC);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Log.i(TAG, "mNetworkMode = " + mNetworkMode);
        return new AlertDialog.Builder(this)
                .setTitle(R.string.network_mode_set)
                .setSingleChoiceItems(R.array.network_mode_set_list_for_CMCC, mNetworkMode,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the list closes; nothing here calls finish, so the activity
                                // stays open behind the notice.
                                dismissDialog(NETWORK_MODE_SET_FOR_CMCC);

                                // Any row other than 0 to 2 returns without a call or a notice.
                                if (which == _2G_ONLY) {
                                    ret = ProjectMenu.setNetworkMode(_2G_ONLY);
                                    // Stored whether or not ret is true.
                                    mNetworkMode = _2G_ONLY;
                                    Log.i(TAG, " _2G_ONLY mCheckedItem ret = " + ret);

                                } else if (which == _3G_ONLY) {
                                    ret = ProjectMenu.setNetworkMode(_3G_ONLY);
                                    mNetworkMode = _3G_ONLY;
                                    Log.i(TAG, " _3G_ONLY mCheckedItem ret = " + ret);

                                } else if (which == _TD_FIRST) {
                                    ret = ProjectMenu.setNetworkMode(_TD_FIRST);
                                    mNetworkMode = _TD_FIRST;
                                    Log.i(TAG, " _TD_FIRST mCheckedItem ret = " + ret);

                                } else {
                                    return;
                                }
                                // NetworkModeSet.this supplies the Context, since this here is the
                                // listener.
                                new AlertDialog.Builder(NetworkModeSet.this)
                                        .setMessage(
                                                ret ? R.string.set_network_mode_success
                                                        : R.string.set_network_mode_failed)
                                        .setPositiveButton(R.string.yes, null).show();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
    }

}
