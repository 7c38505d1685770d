/*
 * Radio test menu whose entries either start other test screens through intent actions or open
 * dialogs that read and switch the card mode through ProjectMenu commands. The menu array, and the
 * dialog used for row 2, depend on a product name read once from a kernel debug file into a static
 * field. Each mode dialog preselects the current mode from ProjectMenu.getCardMode and sends one
 * of two commands when an option is chosen. The single-mode dialog sends it on a worker thread
 * that stores the outcome in ret and posts to handler; the other two send it on the main thread.
 * Success opens a dialog that offers a reboot; failure shows a toast.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class RadioTest extends ListActivity {
    private String[] mMenu;
    /**
     * Outcome of the latest card mode command, read by handler and the dialog listeners after the
     * command that wrote it.
     */
    private boolean ret = false;
    /**
     * 1 until the handler sees a finished card mode thread; the handler sets it back to 1 once it
     * has shown the result.
     */
    private int flag = 1;
    
    /**
     * Dialog ids for showDialog; which product uses which id is decided in onListItemClick.
     */
    private static final int CHANGE_MTK_SIM_MODE = 0;
    private static final int CHANGE_6085_SIM_MODE = 1;
    private static final int CHANGE_SINGLE_SIM_MODE = 2;
	/**
	 * Read when the class is initialized and trimmed of whitespace, so the comparisons below match
	 * against the bare name.
	 */
	private static final String PRODUCT = FileOpenHelper.readFileByChars("/sys/kernel/debug/boardid/common/product/name").trim();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i("PRODUCT",PRODUCT + "jj");
		// The first and last branches pick the same array, so only the one exact name checked in
		// the middle branch gets the other menu.
		if (PRODUCT.contains("T9800L") || PRODUCT.contains("U9700L") || PRODUCT
				.contains("U9701L")) {
			mMenu = getResources().getStringArray(R.array.balong);
		}else if (PRODUCT.equals("C9800D")) {
			mMenu = getResources().getStringArray(R.array.mtkcdma);
		} else {
			mMenu = getResources().getStringArray(R.array.balong);
		}
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mMenu));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        switch (position) {
        case 0:
            startActivity(new Intent("com.android.huawei.QUERYNETWORKSTATUS"));
            break;
        case 1:
            startActivity(new Intent("android.intent.action.MIXEDTEST"));
            break;    
        case 2:
            // The listed names and any unmatched name use CHANGE_SINGLE_SIM_MODE; only the one
            // exact name uses CHANGE_MTK_SIM_MODE.
            if (PRODUCT.equals("T9800L") || PRODUCT.equals("U9800")|| PRODUCT.contains("U9700L") || PRODUCT
				.contains("U9701L") ){
				Log.i("###",PRODUCT);
				showDialog(CHANGE_SINGLE_SIM_MODE);
			}
			else if(PRODUCT.equals("C9800D")){
				Log.i("###",PRODUCT);
				showDialog(CHANGE_MTK_SIM_MODE);
				}
			else{
			showDialog(CHANGE_SINGLE_SIM_MODE);
			}
            break;
        case 3:
            	// Row 3 always uses CHANGE_6085_SIM_MODE, whatever the product.
            	showDialog(CHANGE_6085_SIM_MODE);

            break;
        default:
            break;
        }
    }
	  // Runs when the background card mode command has finished and shows its result
	  Handler handler = new Handler() {
        // Runs on the thread that created the activity, because the no-argument Handler binds to
        // the current thread's looper. So the dialog and toast appear on the main thread even
        // though the message comes from a worker. The message carries no data; the result is read
        // from ret.
        public void handleMessage(Message message) {
			flag = 0;
			// Starts as the failure text and is replaced only when ret is true.
			String msg = getString(R.string.fail_AT);
			Log.i("flag",""+flag);
			if(flag == 0){
				flag = 1;
				// ret holds what the command that just finished stored.
				if (ret) {
					msg = getString(R.string.success_AT);

							new AlertDialog.Builder(RadioTest.this).setMessage(msg).setPositiveButton(
									R.string.yes, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
																					PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
																					// Reboots with a reason string once the user
																					// confirms.
																					pm.reboot("reboot"); 
																					}
									}).show();
				} else {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
						
				}
				
        }

    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id, so each dialog reads the current card mode only
        // the first time it is shown.
        Dialog dialog = null;
        switch (id) {
        case CHANGE_SINGLE_SIM_MODE:
		int cardStatus1 = ProjectMenu.getCardMode("balong");
				Log.i("cardstatus", "" + cardStatus1);
				int mindex1 = -1;
				// A status other than 0 or 1 leaves the index at -1, which shows the list with no
				// item checked.
				if (cardStatus1 == 0) {
					mindex1 = 0;
				} else {
					if (1 == cardStatus1) {
						mindex1 = 1;
					}
				}
            
            // Options 0 and 1 of the sim_mode_switch array map to the two command variants, and
            // each choice sends its command at once.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.sim_mode_switch)
                    .setSingleChoiceItems(R.array.sim_mode_switch, mindex1,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
									Log.i("card",PRODUCT);
									if (which == 0) {
										Log.i("card",PRODUCT);
										// The AT command runs off the main thread; ret is written
										// from that thread, and the handler shows the result.
										new Thread(){
											@Override
												public void run(){
												ret = ProjectMenu.setCardMode("at^cqst=0");
											// Posts an empty message; handleMessage then reads ret
											// on the main thread.
											handler.sendMessage(handler.obtainMessage());
										}
									}.start();
								} else if (1 == which) {
									new Thread(){
											@Override
												public void run(){
									ret = ProjectMenu.setCardMode("at^cqst=1");
								handler.sendMessage(handler.obtainMessage());
							}
						}.start();
					}
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
            break;
        case CHANGE_MTK_SIM_MODE:
            int cardStatus = ProjectMenu.getCardMode("mtk");
			Log.i("cardstatusmtkS",""+cardStatus);
			int mindex = -1;
			// Same status-to-index mapping as the single-mode dialog: 0 or 1 checks that option,
			// anything else checks none.
			if (cardStatus == 0) {
				mindex = 0;
			} else {
				if (1 == cardStatus) {
					mindex = 1;
				}
			}
			dialog = new AlertDialog.Builder(this).setTitle(R.string.sim_mode_switch).setSingleChoiceItems(
				R.array.sim_mode_switch, mindex, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														String msg = getString(R.string.fail_AT);
														Log.i("card",PRODUCT);
														if (which == 0) {
														Log.i("card",PRODUCT);
														// Runs on the main thread, so the result is shown
														// only after the command returns.
														ret = ProjectMenu.setCardMode("AT+EVSIM=0");
														Log.i("ret",""+ret);
														} else if (1 == which) {
														ret = ProjectMenu.setCardMode("AT+EVSIM=1");
														}
														if (ret) {
															msg = getString(R.string.success_AT);
															new AlertDialog.Builder(RadioTest.this).setMessage(msg).setPositiveButton(
															R.string.yes, new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
																pm.reboot("reboot"); 
																								}
																					}).show();
															} else {
															Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
														}
								
												}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
						
														}
														}).create();    	
            
            
            break;
        case CHANGE_6085_SIM_MODE:
		int cardStatus2 = ProjectMenu.getCardMode("6085");
            Log.i("cardstatus",""+cardStatus2);
			int mindex2 = -1;
			// Status 0 or 1 checks that option; any other value keeps -1 and checks none.
			if (cardStatus2 == 0) {
				mindex2 = 0;
			} else {
				if (1 == cardStatus2) {
					mindex2 = 1;
				}
			}
            dialog = new AlertDialog.Builder(this).setTitle(R.string.sim_mode_switch).setSingleChoiceItems(
                    R.array.sim_mode_switch, mindex2, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String msg = getString(R.string.fail_AT);
									Log.i("card",PRODUCT);
                                    if (which == 0) {
										Log.i("card",PRODUCT);
                                    // Runs synchronously on the main thread, like the
                                    // CHANGE_MTK_SIM_MODE dialog, and the outcome is shown right
                                    // after.
                                    ret = ProjectMenu.setCardMode("AT^RWNV=855,1,00");
									Log.i("ret",""+ret);
                                    } else if (1 == which) {
                                    ret = ProjectMenu.setCardMode("AT^RWNV=855,1,01");
                                    }
                                    // Success shows a dialog whose yes button reboots; failure
                                    // shows only a short toast.
                                    if (ret) {
                                        msg = getString(R.string.success_AT);
                                    new AlertDialog.Builder(RadioTest.this).setMessage(msg).setPositiveButton(
                                            R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
																		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
																		pm.reboot("reboot"); 
																							}
																	}).show();
                                    } else {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).create();
            break;
        }
        // Ids outside the three constants return null.
        return dialog;
    }

}
