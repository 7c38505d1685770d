/*
 * Offers two list entries that start or stop a frequency lock, with a dialog form that depends on
 * whether the phone reports itself as CDMA. onCreate builds the menu and sets isCDMA once. Tapping
 * the first entry opens the LOCK_SCREEN dialog, whose OK handler checks the typed fields, calls
 * ProjectMenu.lockCdmaFreq or ProjectMenu.lockFreq, and keeps the result in lockSuccess. Tapping
 * the second entry sends an all-zero request straight away and keeps stopLockSuccess. The result
 * dialogs read those flags only when onCreateDialog builds them, so each one is removed before it
 * is shown again.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.regex.Pattern;

public class LockFrequency extends ListActivity {
	/**
	 * Rebuilt on every onCreate; index 0 starts a lock and index 1 stops it, matching the cases in
	 * onListItemClick.
	 */
	private static String[] mMenu;

	private static final int LOCK_SCREEN = 1;

	private static final int LOCK_SCREEN_INFO = 2;

	private static final int STOP_LOCK_SCREEN = 3;

	/**
	 * The entry fields are looked up only inside the OK handlers, so they stay null until OK is
	 * first pressed.
	 */
	EditText entryEditText = null;

	// CDMA use
	EditText bandClassText = null;

	EditText cdmaFreqText = null;

	EditText sIDText = null;

	EditText nIDText = null;

	EditText evdoBandText = null;

	EditText evdoFreqText = null;

	/**
	 * Set once in onCreate; it picks the entry layout, the request format and the success titles.
	 */
	boolean isCDMA = false;

	/**
	 * Written by an OK handler just before LOCK_SCREEN_INFO is rebuilt, so the title always shows
	 * the latest lock attempt.
	 */
	boolean lockSuccess;

	boolean stopLockSuccess;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMenu = new String[] { getString(R.string.start_lock_freq),
				getString(R.string.stop_lock_freq) };
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mMenu));

		// check if GSM or CDMA
		TelephonyManager manager = TelephonyManager.getDefault();
		int phoneType = manager.getPhoneType();
		// Any phone type other than CDMA takes the single-number path.
		if (TelephonyManager.PHONE_TYPE_CDMA == phoneType) {
			isCDMA = true;
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		switch (position) {
		case 0:
			// get the freq and set the freq
			showDialog(LOCK_SCREEN);
			break;
		case 1:
			if (isCDMA) {
				// Uses the same key order as the lock string built in the CDMA OK handler, but
				// with enable=0 and every value zero.
				String data = "enable=0 band_class=0 cdma_freq=0 sid=0 nid=0 evdo_band_class=0 evdo_freq=0 ";
				Log.i("LockCDMAFre", "res = " + data);
				stopLockSuccess = ProjectMenu.lockCdmaFreq(data);
			} else {
				stopLockSuccess = ProjectMenu.lockFreq(0);
			}
			Log.i("###", "stopLock = " + stopLockSuccess);
			// showDialog reuses a dialog once it has been built for an id; removing it first makes
			// onCreateDialog run again so the title reflects the current stopLockSuccess.
			removeDialog(STOP_LOCK_SCREEN);
			showDialog(STOP_LOCK_SCREEN);
			break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case LOCK_SCREEN:
			if (isCDMA) {
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(
						R.layout.lock_cdma_frequency, null);
				return new AlertDialog.Builder(this)
						.setView(textEntryView)
						.setPositiveButton(
								R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Each OK press looks the views up again from
										// textEntryView, the inflated form captured by this
										// handler.
										bandClassText = (EditText) textEntryView
												.findViewById(R.id.band_class);
										cdmaFreqText = (EditText) textEntryView
												.findViewById(R.id.cdma_freq);
										sIDText = (EditText) textEntryView
												.findViewById(R.id.sid);
										nIDText = (EditText) textEntryView
												.findViewById(R.id.nid);
										evdoBandText = (EditText) textEntryView
												.findViewById(R.id.evdo_band_class);
										evdoFreqText = (EditText) textEntryView
												.findViewById(R.id.evdo_freq);

										String fieldValues[] = new String[6];
										fieldValues[0] = bandClassText == null ? null
												: bandClassText.getText()
														.toString();
										fieldValues[1] = cdmaFreqText == null ? null
												: cdmaFreqText.getText()
														.toString();
										fieldValues[2] = sIDText == null ? null : sIDText
												.getText().toString();
										fieldValues[3] = nIDText == null ? null : nIDText
												.getText().toString();
										fieldValues[4] = evdoBandText == null ? null
												: evdoBandText.getText()
														.toString();
										fieldValues[5] = evdoFreqText == null ? null
												: evdoFreqText.getText()
														.toString();

										boolean invalidEntry = false;
										// Each of the six fields must be non-empty, digits only
										// and at most six characters; the first failing field
										// stops the loop. For example "283" passes, while
										// "1234567" (seven digits) and "28a" fail.
										for (int i = 0; i < 6; i++) {
											int length = fieldValues[i].length();
											if (TextUtils.isEmpty(fieldValues[i])) {
												invalidEntry = true;
												break;
											} else {
												if (!Pattern
														.matches("[0-9]+",
																fieldValues[i])
														|| length >= 7) {
													invalidEntry = true;
													break;
												}
											}
										}

										if (invalidEntry) {
											new AlertDialog.Builder(
													LockFrequency.this)
													.setMessage(
															R.string.entry_unpermission)
													.setPositiveButton(
															R.string.yes, null)
													.show();
										} else {
											// For example, the inputs 0, 283, 4, 5, 0, 100 give
											// "enable=1 band_class=0 cdma_freq=283 sid=4 nid=5
											// evdo_band_class=0 evdo_freq=100 ", including the
											// trailing space.
											String data = "enable=1" + " band_class=" + fieldValues[0] + " cdma_freq=" + fieldValues[1]
													+ " sid=" + fieldValues[2]
													+ " nid=" + fieldValues[3]
													+ " evdo_band_class=" + fieldValues[4]
													+ " evdo_freq=" + fieldValues[5]
													+ " ";
											Log.i("LockCDMAFre", "res = " + data);
											lockSuccess = ProjectMenu.lockCdmaFreq(data);
											Log.i("###", "lockSuccess"
													+ lockSuccess);
											removeDialog(LOCK_SCREEN_INFO);
											showDialog(LOCK_SCREEN_INFO);
											// The LOCK_SCREEN dialog is cached and reused, so
											// clearing the fields here empties the form for its
											// next showing; after invalid input the typed text is
											// kept.
											bandClassText.setText("");
											cdmaFreqText.setText("");
											sIDText.setText("");
											nIDText.setText("");
											evdoBandText.setText("");
											evdoFreqText.setText("");
										}
									}
								}).setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();

			}
			else {
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(
						R.layout.lock_screen_entry, null);
				return new AlertDialog.Builder(this)
						.setView(textEntryView)
						.setPositiveButton(
								R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										entryEditText = (EditText) textEntryView
												.findViewById(R.id.entry_data);

										int lockData;
										String lockDataStr = entryEditText == null ? null
												: entryEditText.getText()
														.toString();
										int length = lockDataStr.length();
										if (!TextUtils.isEmpty(lockDataStr)) {
											// Fewer than ten characters means at most nine digits,
											// and the largest of those, 999999999, fits in an int,
											// so parseInt cannot overflow; "1234567890" is
											// rejected.
											if (Pattern.matches("[0-9]+",
													lockDataStr)
													&& length < 10) {
												lockData = Integer
														.parseInt(lockDataStr);
												lockSuccess = ProjectMenu
														.lockFreq(lockData);
												Log.i("###", "lockSuccess"
														+ lockSuccess);
												removeDialog(LOCK_SCREEN_INFO);
												showDialog(LOCK_SCREEN_INFO);
												entryEditText.setText("");
											} else {
												// Non-empty but invalid input is cleared, while
												// empty input gets the separate entry_null message.
												entryEditText.setText("");
												new AlertDialog.Builder(
														LockFrequency.this)
														.setMessage(
																R.string.entry_unpermission)
														.setPositiveButton(
																R.string.yes,
																null).show();
											}
										} else {
											new AlertDialog.Builder(
													LockFrequency.this)
													.setMessage(
															R.string.entry_null)
													.setPositiveButton(
															R.string.yes, null)
													.show();
										}
									}
								}).setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
			}
		case LOCK_SCREEN_INFO:
			// On success the title depends on the phone type; on failure the same fail string is
			// used for both phone types.
			return new AlertDialog.Builder(LockFrequency.this).setTitle(
					lockSuccess ? (isCDMA ? R.string.lock_cdma_freqency_success
							:R.string.lock_screen_success)
							: R.string.lock_screen_fail).setPositiveButton(
					R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();
		case STOP_LOCK_SCREEN:// dialog for stop lock screen
			return new AlertDialog.Builder(LockFrequency.this).setTitle(
					stopLockSuccess ? (isCDMA ? R.string.stop_lock_cdma_freqency_success
							: R.string.stop_lock_screen_success)
							: R.string.stop_lock_screen_fail).setPositiveButton(
					R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();

		default:
			break;
		}
		// Any id other than the three dialog constants falls through to the default handling.
		return super.onCreateDialog(id);
	}
}
