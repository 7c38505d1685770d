/*
 * Shows and changes a lock setting through two radio buttons, a confirm button and a cancel
 * button. onResume reads the current status from ProjectMenu and checks the matching button.
 * Confirm reads the buttons back through getLockState: state 0 asks for a password in a dialog and
 * passes it to ProjectMenu.setATLockClose, and state 1 calls ProjectMenu.setATLockOpen directly.
 * Each call's result is shown in a plain success or failed dialog, and cancel just finishes the
 * activity.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

public class ATLockActivity extends Activity {
	private static final String TAG = "ATLockActivity";
	/**
	 * Assigned each time the password dialog is inflated and read later by that dialog's yes
	 * handler, so it always points at the field of the most recently built dialog.
	 */
	private EditText mEditPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_lock_layout);
		bindBtnConfirm();
		bindBtnCancel();
	}
	@Override
	protected void onResume() {
		super.onResume();	
		RadioButton rdoOn = (RadioButton)this.findViewById(R.id.at_lock_rdoOn);
		RadioButton rdoOff = (RadioButton)this.findViewById(R.id.at_lock_rdoOff);
		
		// Status 0 checks rdoOn and 1 checks rdoOff. Any other value clears both buttons, so
		// neither option is preselected and confirm does nothing until the user picks one.
		int status = ProjectMenu.getATLockStatus();
		if (status == 0)
		{
			rdoOn.setChecked(true);
			rdoOff.setChecked(false);
		}
		else if (1 == status)
		{
			rdoOn.setChecked(false);
			rdoOff.setChecked(true);
		}
		else
		{
			rdoOn.setChecked(false);
			rdoOff.setChecked(false);
		}	
	}
	@Override
	protected void onPause() {
		super.onPause();
	} 

	/**
	 * Returns 1 when rdoOn is checked, 0 when rdoOff is checked, and -1 when neither is. The
	 * confirm handler ignores -1.
	 */
	private int getLockState()
	{
		RadioButton rdoOn = (RadioButton)ATLockActivity.this.findViewById(R.id.at_lock_rdoOn);
		RadioButton rdoOff = (RadioButton)ATLockActivity.this.findViewById(R.id.at_lock_rdoOff);
		return rdoOn.isChecked() ? 1 : (rdoOff.isChecked() ? 0 : -1);
	}
	
	private void bindBtnConfirm(){	
		ATLockActivity.this.findViewById(R.id.at_lock_btnConfirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final so the nested dialog listener can capture it for its log line.
				final int state = getLockState();
				if (state == 0 || 1 == state){
					if (state == 0){
						LayoutInflater factory = LayoutInflater.from(ATLockActivity.this);
						// A fresh view is inflated per click, so every password dialog starts with
						// an empty field.
						View textEntryView = factory.inflate(R.layout.at_switch_layout, null);
						mEditPwd = (EditText)textEntryView.findViewById(R.id.lock_at_pwd);
						mEditPwd.setHeight(30);
						mEditPwd.setWidth(300);
						new AlertDialog.Builder(ATLockActivity.this)
						.setView(textEntryView)
						.setPositiveButton("yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										String pwd = mEditPwd.getText()
												.toString();
										Log.d(TAG, "state:"+state);
										boolean ret = ProjectMenu.setATLockClose(pwd) ;
										new AlertDialog.Builder(ATLockActivity.this)
												.setMessage(ret?"success":"failed")
												.setPositiveButton(
														"OK",null).show();			
										// Runs after the result dialog is shown, so the typed
										// password does not stay in the field.
										mEditPwd.setText("");
									}
								})
						.setNegativeButton("",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {}
								}).show();
					} else
					{		
						boolean ret = ProjectMenu.setATLockOpen();
						new AlertDialog.Builder(ATLockActivity.this)
							.setMessage(ret?"success":"failed")
							.setPositiveButton("OK",null).show();			
					}
				}
			}
		});
	}
	
	private void bindBtnCancel(){
		findViewById(R.id.at_lock_btnCancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
