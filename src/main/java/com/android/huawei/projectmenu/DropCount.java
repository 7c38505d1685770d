/*
 * Shows how many times the SIM card and the SD card have dropped, and lets the user reset each
 * count to zero after confirming in a dialog. onCreate picks a one-card or two-card layout from
 * the modem type property and fills the SIM count labels from ProjectMenu.get_simoffline, then
 * adds the SD count read through SDCardEventReceiver. Each reset button opens a dialog whose id
 * selects, in its Yes handler, which drop file or stored count to zero and which label to refresh.
 * The view fields are shared between the setup methods and the dialog handlers, and a SIM reset
 * dialog opens only from a button wired by the same setup method that bound its label.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DropCount extends Activity implements View.OnClickListener {
    private String TAG = "DropCount";
    /**
     * Drop count files: DROP_PATH backs the single-card layout, and the slot1 and slot2 files back
     * the CDMA and GSM labels of the two-card layout. A reset overwrites the matching file with
     * "0".
     */
    private static final String DROP_PATH = "/data/offlinelogs/simoffline.txt";
    private static final String CDMA_DROP_PATH = "/data/offlinelogs/slot1_simoffline.txt";
    private static final String GSM_DROP_PATH = "/data/offlinelogs/slot2_simoffline.txt";

    /**
     * Bound only by doubleDropTest, so these stay null when the single-card layout is chosen.
     */
    private TextView mCdmaCount = null;
    private TextView mGsmCount = null;
    private Button mCdmaReset = null;
    private Button mGsmReset = null;

    /**
     * SIMCount and SIMResetBt are bound only by singelDropTest. The SD pair is bound by SDDropTest
     * on whichever layout is showing.
     */
    private TextView SIMCount = null;
    private Button SIMResetBt = null;
    private TextView SDCount = null;
    private Button SDResetBt = null;

    private String mModemType = null;
    private static final String MODEM_TYPE = "ro.modem.type";
    private static final String MODEM_MTK_6085 = "mtk,6085";
    private static final String BALONG_MODEM = "balong";
    /**
     * Card index passed to ProjectMenu.get_simoffline to pick which count to read.
     */
    private static final int CDMA_CARD = 0;
    private static final int GSM_CARD = 1;
    private static final int DEFAULT_SIM_CARD = 2;

    /**
     * Dialog ids for showDialog. The Yes handler in onCreateDialog switches on the same values, so
     * each must stay distinct.
     */
    private static final int RESET_CMDA_DIALOG = 0;
    private static final int RESET_GSM_DIALOG = 1;
    private static final int RESET_DEFAULT_SIM_DIALOG = 2;
    private static final int SDDialog = 3;

    /**
     * Key under which SDCardEventReceiver reads and writes the SD drop count.
     */
    private static final String KEY_DROPCARD = "key_dropcount";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SIMDropTest must run first because it calls setContentView, and the findViewById calls
        // in SDDropTest search that content view.
        SIMDropTest();
        SDDropTest();
    }

    private void SDDropTest() {
        SDCount = (TextView) findViewById(R.id.sdcount);
        Log.d(TAG, "SDCard = " + getString(R.string.sdcard_count));
        Log.d(TAG,
                "SDCard = "
                        + SDCardEventReceiver.readCount(getBaseContext(),
                                KEY_DROPCARD));
        // The label text is the localized prefix followed by the current count as read from
        // SDCardEventReceiver.
        SDCount.setText(getString(R.string.sdcard_count)
                + SDCardEventReceiver.readCount(getBaseContext(), KEY_DROPCARD));

        SDResetBt = (Button) findViewById(R.id.sdcountbutton);
        SDResetBt.setOnClickListener(this);
    }

    public void SIMDropTest() {
        mModemType = SystemProperties.get(MODEM_TYPE);
        // Only "mtk,6085" gets the two-card layout. "balong", any other value and an unset
        // property all fall to the single-card layout.
        if (mModemType.equals(BALONG_MODEM)) {
            singelDropTest();
        } else if (mModemType.equals(MODEM_MTK_6085)) {
            doubleDropTest();
        } else {
            singelDropTest();
        }
    }

    public void onClick(View v) {
        // Each reset button only opens a confirmation dialog. The count is cleared in that
        // dialog's Yes handler.
        switch (v.getId()) {
        case R.id.cdma_countresetbutton:
            Log.e(TAG, "cdma");
            showDialog(RESET_CMDA_DIALOG);
            break;
        case R.id.gsm_countresetbutton:
            Log.e(TAG, "gsm");
            showDialog(RESET_GSM_DIALOG);
            break;
        case R.id.simcountresetbutton:
            Log.e(TAG, "simcountresetbutton");
            showDialog(RESET_DEFAULT_SIM_DIALOG);
            break;
        case R.id.sdcountbutton:
            showDialog(SDDialog);
            break;
        }
    }

    /**
     * Activity.showDialog calls this once per id and reuses the dialog afterwards, so each
     * dialog's Yes handler keeps the id it was built for.
     */
    protected Dialog onCreateDialog(final int id) {
        return new AlertDialog.Builder(this)
                .setTitle("Reset Counter?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (id) {
                        case RESET_CMDA_DIALOG:
                            // Writes "0" to the slot file, then reads back through
                            // ProjectMenu.get_simoffline, so the label shows what that call now
                            // returns rather than an assumed zero.
                            FileOpenHelper.writeFileByChar(CDMA_DROP_PATH, "0",
                                    false);
                            mCdmaCount.setText(getString(R.string.cdma_card_count)
                                    + ProjectMenu.get_simoffline(CDMA_CARD));
                            break;
                        case RESET_GSM_DIALOG:
                            FileOpenHelper.writeFileByChar(GSM_DROP_PATH, "0",
                                    false);
                            mGsmCount.setText(getString(R.string.gsm_card_count)
                                    + ProjectMenu.get_simoffline(GSM_CARD));
                            break;
                        case RESET_DEFAULT_SIM_DIALOG:
                            FileOpenHelper.writeFileByChar(DROP_PATH, "0", false);
                            SIMCount.setText(getString(R.string.simcard_count)
                                    + ProjectMenu.get_simoffline(DEFAULT_SIM_CARD));
                            break;
                        case SDDialog:
                            // Stores 0 under the SD key, then reads it back for the label, the
                            // same way as the SIM cases.
                            SDCardEventReceiver.writeCount(getBaseContext(),
									KEY_DROPCARD, 0);
                            SDCount.setText(getString(R.string.sdcard_count)
                                    + SDCardEventReceiver.readCount(
                                            getBaseContext(), KEY_DROPCARD));
                            break;
                        default:
                            break;
                        }
                    }
                }).setNegativeButton("No", null).create();

    }

    private void doubleDropTest() {
        // setContentView comes before the findViewById calls, which only return views from this
        // layout.
        setContentView(R.layout.drop_count_double_card);
        mCdmaCount = (TextView) findViewById(R.id.cdma_cardcount);
        mCdmaReset = (Button) findViewById(R.id.cdma_countresetbutton);
        Log.d(TAG, "mCdmaReset.getText(); = " + mCdmaReset.getText());
        mCdmaCount.setText(getString(R.string.cdma_card_count)
                + ProjectMenu
                        .get_simoffline(CDMA_CARD));
        Log.d(TAG, "SIMCard = " + ProjectMenu
                .get_simoffline(CDMA_CARD));
        mGsmCount = (TextView) findViewById(R.id.gsm_cardcount);
        mGsmCount.setText(getString(R.string.gsm_card_count)
                + ProjectMenu
                        .get_simoffline(GSM_CARD));
        Log.d(TAG, "SIMCard = " + ProjectMenu
                .get_simoffline(GSM_CARD));
        mGsmReset = (Button) findViewById(R.id.gsm_countresetbutton);
        mCdmaReset.setOnClickListener(this);
        mGsmReset.setOnClickListener(this);
    }

    private void singelDropTest() {
        // Single-card layout: one label and one reset button, which read and clear DROP_PATH
        // through card index DEFAULT_SIM_CARD.
        setContentView(R.layout.drop_count_single_card);
        SIMCount = (TextView) findViewById(R.id.simcardcount);
        SIMResetBt = (Button) findViewById(R.id.simcountresetbutton);
        SIMCount.setText(getString(R.string.simcard_count)
                + ProjectMenu
                        .get_simoffline(DEFAULT_SIM_CARD));
        SIMResetBt.setOnClickListener(this);
    }
}
