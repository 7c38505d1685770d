/*
 * Shows a single-choice dialog that sets the boolean system property persist.sys.hw.engmode. The
 * mapping is inverted: choosing index 0 writes "false" and index 1 writes "true". The preselected
 * item reflects the current value, a confirmation message follows each choice, and both its button
 * and Cancel finish the activity.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemProperties;

public class SearchNetWorkSet extends Activity {

	public static final int TELECOM_SETTING_ON = 0;
	public static final int TELECOM_SETTING_OFF = 1;
	public static final int SHOW_TELECOM_SETTING = 0;
	/**
	 * An unset property reads as false, which preselects index 0.
	 */
	public static final String TELECOM_SETTING = "persist.sys.hw.engmode";
	private int switchChoose = TELECOM_SETTING_OFF;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Add the default setting.
		if (!SystemProperties.getBoolean(TELECOM_SETTING, false)) {
			// The property is false or absent, so index 0 (TELECOM_SETTING_ON) is preselected.
			switchChoose = TELECOM_SETTING_ON;
		} else {
			switchChoose = TELECOM_SETTING_OFF;
		}
		// The dialog is the activity's only content, and each path out of it ends in finish().
		showDialog(SHOW_TELECOM_SETTING);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		return new AlertDialog.Builder(this).setTitle(
				R.string.search_network_switch).setSingleChoiceItems(
				R.array.set_search_network_switch, switchChoose,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Removed so that a later showDialog would rebuild it with a fresh
						// preselection rather than reuse the cached one.
						SearchNetWorkSet.this.removeDialog(SHOW_TELECOM_SETTING);
						if (which == TELECOM_SETTING_ON) {
							// Choosing "on" clears the property by writing "false"; choosing "off"
							// at index 1 writes "true".
							SystemProperties.set(TELECOM_SETTING, "false");
							new AlertDialog.Builder(
									SearchNetWorkSet.this)
									.setMessage(
											R.string.search_network_switch_open_sucess)
									.setPositiveButton(R.string.yes,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {

													SearchNetWorkSet.this
															.finish();
												}
											}).show();
						} else if (which == TELECOM_SETTING_OFF) {
							SystemProperties.set(TELECOM_SETTING, "true");
							new AlertDialog.Builder(
									SearchNetWorkSet.this)
									.setMessage(
											R.string.search_network_switch_close_sucess)
									.setPositiveButton(R.string.yes,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {

													SearchNetWorkSet.this
															.finish();
												}
											}).show();
						}
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Cancel leaves the property unchanged.
						SearchNetWorkSet.this.removeDialog(SHOW_TELECOM_SETTING);
						SearchNetWorkSet.this.finish();
					}
				}).create();
	}
}
