/*
 * Drives a test screen that switches a power amplifier test mode between one WCDMA or GSM band and
 * off, through the native calls ProjectMenu.getPAStatusForMate and setPAStatusForMate. onCreate
 * finds fourteen buttons and a status label, then attaches one click listener to each, and
 * onResume reads the current mode from native code and redraws. Each On listener sends its band
 * code and each Off listener sends PA_CLOSE. Only a true result leads to updateButtonStatus, so
 * the screen changes only after the native side accepts a request. updateButtonStatus is the
 * single place that maps a mode code to enabled buttons and label text.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class PAAgingForMate extends Activity {
    /**
     * Mode codes sent to and read back from the native layer. The numbers do not follow band order
     * (WCDMA1 is 0x1, GSM900 is 0x2, WCDMA2 is 0x4), so compare against the constant, never
     * against a numeric position.
     */
    private static final int PA_WCDMA1_ON = 0x1;
	private static final int PA_WCDMA2_ON = 0x4;
	private static final int PA_WCDMA4_ON = 0x5;
	private static final int PA_WCDMA5_ON = 0x6;
	private static final int PA_WCDMA8_ON = 0x7;
	/**
	 * No button sends PA_WCDMA9_ON and updateButtonStatus has no branch for it, so a reading of
	 * 0x8 in onResume passes the range check yet leaves the buttons and label as they were.
	 */
	private static final int PA_WCDMA9_ON = 0x8;
	private static final int PA_GSM900_ON = 0x2;
	private static final int PA_GSM1800_ON = 0x3;
	/**
	 * Every Off button sends this code, and onResume falls back to it for readings outside 0x0 to
	 * 0x8.
	 */
	private static final int PA_CLOSE = 0x0;

	/**
	 * Paired On and Off buttons for each band. They stay null until onCreate looks them up, and
	 * both the listeners and updateButtonStatus dereference them without a null check.
	 */
	private Button btnWcdma1On = null;
	private Button btnWcdma1Off = null;
	private Button btnWcdma2On = null;
	private Button btnWcdma2Off = null;
	private Button btnWcdma4On = null;
	private Button btnWcdma4Off = null;
	private Button btnWcdma5On = null;
	private Button btnWcdma5Off = null;
	private Button btnWcdma8On = null;
	private Button btnWcdma8Off = null;
	private Button btnGsm900On = null;
	private Button btnGsm900Off = null;
	private Button btnGsm1800On = null;
	private Button btnGsm1800Off = null;
	/**
	 * Written only by updateButtonStatus, always as "Status: " followed by the mode name.
	 */
	private TextView tvCurrStatus = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or every lookup returns null
		// and the binder calls throw NullPointerException.
		setContentView(R.layout.pa_aging_mate);
		btnWcdma1On = (Button) findViewById(R.id.pa_Wcdma_Band1_Swtich_On);
		btnWcdma1Off = (Button) findViewById(R.id.pa_Wcdma_Band1_Swtich_Off);
		btnWcdma2On = (Button) findViewById(R.id.pa_Wcdma_Band2_Swtich_On);
		btnWcdma2Off = (Button) findViewById(R.id.pa_Wcdma_Band2_Swtich_Off);
		btnWcdma4On = (Button) findViewById(R.id.pa_Wcdma_Band4_Swtich_On);
		btnWcdma4Off = (Button) findViewById(R.id.pa_Wcdma_Band4_Swtich_Off);
		btnWcdma5On = (Button) findViewById(R.id.pa_Wcdma_Band5_Swtich_On);
		btnWcdma5Off = (Button) findViewById(R.id.pa_Wcdma_Band5_Swtich_Off);
		btnWcdma8On = (Button) findViewById(R.id.pa_Wcdma_Band8_Swtich_On);
		btnWcdma8Off = (Button) findViewById(R.id.pa_Wcdma_Band8_Swtich_Off);
		btnGsm900On = (Button) findViewById(R.id.pa_Gsm900_Switch_On);
		btnGsm900Off = (Button) findViewById(R.id.pa_Gsm900_Switch_Off);
		btnGsm1800On = (Button) findViewById(R.id.pa_Gsm1800_Swtich_On);
		btnGsm1800Off = (Button) findViewById(R.id.pa_Gsm1800_Swtich_Off);
		tvCurrStatus = (TextView) findViewById(R.id.pa_current_status);
		// The binders must run after all lookups because each one dereferences its button field.
		// Their order among themselves does not matter.
		this.binderWcdma1On();
		this.binderWcdma1Off();
		this.binderWcdma2On();
		this.binderWcdma2Off();
		this.binderWcdma4On();
		this.binderWcdma4Off();
		this.binderWcdma5On();
		this.binderWcdma5Off();
		this.binderWcdma8On();
		this.binderWcdma8Off();
		this.binderGsm900On();
		this.binderGsm900Off();
		this.binderGsm1800On();
		this.binderGsm1800Off();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading on each resume, not once in onCreate, lets the screen follow the mode the native
		// side reports after the user returns from another screen.
		int status = ProjectMenu.getPAStatusForMate();
	    // A reading of -1 fails the first test and a reading of 9 fails the second, so both are
	    // drawn as PA_CLOSE. The value is only clamped for display and is not written back.
	    if (status < 0x0 || status > 0x8) {
		    status = PA_CLOSE;
	    }
        // Only redraws the screen and makes no native call, so the hardware mode is not touched
        // here.
        updateButtonStatus(status);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Sends PA_WCDMA1_ON (0x1). A true result shows "success" and redraws with that mode. A false
	 * result shows "failed" and leaves every button unchanged, so the screen still shows the last
	 * accepted mode.
	 */
	private void binderWcdma1On() {
		this.btnWcdma1On.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_WCDMA1_ON) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_WCDMA1_ON);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Every Off button sends the same PA_CLOSE code rather than a band-specific one.
	 * updateButtonStatus leaves only the active band's Off button enabled, so only one of them can
	 * be pressed.
	 */
	private void binderWcdma1Off() {
		this.btnWcdma1Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_CLOSE) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_CLOSE);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Same pattern as binderWcdma1On, with code 0x4. A failure leaves the previous state on
	 * screen.
	 */
	private void binderWcdma2On() {
		this.btnWcdma2On.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_WCDMA2_ON) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_WCDMA2_ON);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void binderWcdma2Off() {
		this.btnWcdma2Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_CLOSE) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_CLOSE);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Same pattern, with code 0x5 for WCDMA Band4.
	 */
	private void binderWcdma4On() {
		this.btnWcdma4On.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_WCDMA4_ON) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_WCDMA4_ON);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void binderWcdma4Off() {
		this.btnWcdma4Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_CLOSE) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_CLOSE);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Same pattern, with code 0x6 for WCDMA Band5.
	 */
	private void binderWcdma5On() {
		this.btnWcdma5On.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_WCDMA5_ON) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_WCDMA5_ON);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void binderWcdma5Off() {
		this.btnWcdma5Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_CLOSE) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_CLOSE);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Same pattern, with code 0x7 for WCDMA Band8.
	 */
	private void binderWcdma8On() {
		this.btnWcdma8On.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_WCDMA8_ON) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_WCDMA8_ON);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void binderWcdma8Off() {
		this.btnWcdma8Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_CLOSE) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_CLOSE);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Same pattern, with code 0x2. The GSM bands share the single mode value with the WCDMA bands,
	 * so turning this on replaces any active WCDMA band.
	 */
	private void binderGsm900On() {
		this.btnGsm900On.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_GSM900_ON) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_GSM900_ON);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void binderGsm900Off() {
		this.btnGsm900Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_CLOSE) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_CLOSE);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Same pattern, with code 0x3 for GSM 1800.
	 */
	private void binderGsm1800On() {
		this.btnGsm1800On.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_GSM1800_ON) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_GSM1800_ON);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Last of the seven Off listeners. Like the others, it sends PA_CLOSE and redraws only on a
	 * true result.
	 */
	private void binderGsm1800Off() {
		this.btnGsm1800Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ProjectMenu.setPAStatusForMate(PA_CLOSE) == true) {
					Toast.makeText(PAAgingForMate.this, "success", Toast.LENGTH_LONG).show();
					updateButtonStatus(PA_CLOSE);
				} else {
					Toast.makeText(PAAgingForMate.this, "failed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * In a band branch, that band's On button is disabled and its Off button enabled, every other
	 * On button is enabled, and every other Off button is disabled. The result is at most one
	 * usable Off button and one missing On button. For example, type 0x4 disables btnWcdma2On,
	 * enables btnWcdma2Off and sets the label to "Status: WCDMA Band2 On". A code that matches no
	 * branch changes nothing.
	 */
	private void updateButtonStatus(int type) {
		// Each branch sets all fourteen buttons explicitly, so adding a band means adding its two
		// buttons to every branch, not only writing a new branch.
		if (PA_WCDMA1_ON == type) {
			btnWcdma1On.setEnabled(false);
			btnWcdma1Off.setEnabled(true);
			btnWcdma2On.setEnabled(true);
			btnWcdma2Off.setEnabled(false);
			btnWcdma4On.setEnabled(true);
			btnWcdma4Off.setEnabled(false);
			btnWcdma5On.setEnabled(true);
			btnWcdma5Off.setEnabled(false);
			btnWcdma8On.setEnabled(true);
			btnWcdma8Off.setEnabled(false);
			btnGsm900On.setEnabled(true);
			btnGsm900Off.setEnabled(false);
			btnGsm1800On.setEnabled(true);
			btnGsm1800Off.setEnabled(false);
			tvCurrStatus.setText("Status: " + "WCDMA Band1 On");
		} else if (PA_WCDMA2_ON == type) {
			btnWcdma1On.setEnabled(true);
			btnWcdma1Off.setEnabled(false);
			btnWcdma2On.setEnabled(false);
			btnWcdma2Off.setEnabled(true);
			btnWcdma4On.setEnabled(true);
			btnWcdma4Off.setEnabled(false);
			btnWcdma5On.setEnabled(true);
			btnWcdma5Off.setEnabled(false);
			btnWcdma8On.setEnabled(true);
			btnWcdma8Off.setEnabled(false);
			btnGsm900On.setEnabled(true);
			btnGsm900Off.setEnabled(false);
			btnGsm1800On.setEnabled(true);
			btnGsm1800Off.setEnabled(false);
			tvCurrStatus.setText("Status: " + "WCDMA Band2 On");
		} else if (PA_WCDMA4_ON == type) {
			btnWcdma1On.setEnabled(true);
			btnWcdma1Off.setEnabled(false);
			btnWcdma2On.setEnabled(true);
			btnWcdma2Off.setEnabled(false);
			btnWcdma4On.setEnabled(false);
			btnWcdma4Off.setEnabled(true);
			btnWcdma5On.setEnabled(true);
			btnWcdma5Off.setEnabled(false);
			btnWcdma8On.setEnabled(true);
			btnWcdma8Off.setEnabled(false);
			btnGsm900On.setEnabled(true);
			btnGsm900Off.setEnabled(false);
			btnGsm1800On.setEnabled(true);
			btnGsm1800Off.setEnabled(false);
			tvCurrStatus.setText("Status: " + "WCDMA Band4 On");
		} else if (PA_WCDMA5_ON == type) {
			btnWcdma1On.setEnabled(true);
			btnWcdma1Off.setEnabled(false);
			btnWcdma2On.setEnabled(true);
			btnWcdma2Off.setEnabled(false);
			btnWcdma4On.setEnabled(true);
			btnWcdma4Off.setEnabled(false);
			btnWcdma5On.setEnabled(false);
			btnWcdma5Off.setEnabled(true);
			btnWcdma8On.setEnabled(true);
			btnWcdma8Off.setEnabled(false);
			btnGsm900On.setEnabled(true);
			btnGsm900Off.setEnabled(false);
			btnGsm1800On.setEnabled(true);
			btnGsm1800Off.setEnabled(false);
			tvCurrStatus.setText("Status: " + "WCDMA Band5 On");
		} else if (PA_WCDMA8_ON == type) {
			btnWcdma1On.setEnabled(true);
			btnWcdma1Off.setEnabled(false);
			btnWcdma2On.setEnabled(true);
			btnWcdma2Off.setEnabled(false);
			btnWcdma4On.setEnabled(true);
			btnWcdma4Off.setEnabled(false);
			btnWcdma5On.setEnabled(true);
			btnWcdma5Off.setEnabled(false);
			btnWcdma8On.setEnabled(false);
			btnWcdma8Off.setEnabled(true);
			btnGsm900On.setEnabled(true);
			btnGsm900Off.setEnabled(false);
			btnGsm1800On.setEnabled(true);
			btnGsm1800Off.setEnabled(false);
			tvCurrStatus.setText("Status: " + "WCDMA Band8 On");
		} else if (PA_GSM900_ON == type) {
			btnWcdma1On.setEnabled(true);
			btnWcdma1Off.setEnabled(false);
			btnWcdma2On.setEnabled(true);
			btnWcdma2Off.setEnabled(false);
			btnWcdma4On.setEnabled(true);
			btnWcdma4Off.setEnabled(false);
			btnWcdma5On.setEnabled(true);
			btnWcdma5Off.setEnabled(false);
			btnWcdma8On.setEnabled(true);
			btnWcdma8Off.setEnabled(false);
			btnGsm900On.setEnabled(false);
			btnGsm900Off.setEnabled(true);
			btnGsm1800On.setEnabled(true);
			btnGsm1800Off.setEnabled(false);
			tvCurrStatus.setText("Status: " + "GSM 900 On");
		} else if (PA_GSM1800_ON == type) {
			btnWcdma1On.setEnabled(true);
			btnWcdma1Off.setEnabled(false);
			btnWcdma2On.setEnabled(true);
			btnWcdma2Off.setEnabled(false);
			btnWcdma4On.setEnabled(true);
			btnWcdma4Off.setEnabled(false);
			btnWcdma5On.setEnabled(true);
			btnWcdma5Off.setEnabled(false);
			btnWcdma8On.setEnabled(true);
			btnWcdma8Off.setEnabled(false);
			btnGsm900On.setEnabled(true);
			btnGsm900Off.setEnabled(false);
			btnGsm1800On.setEnabled(false);
			btnGsm1800Off.setEnabled(true);
			tvCurrStatus.setText("Status: " + "GSM 1800 On");
		} else if (PA_CLOSE == type) {
			btnWcdma1On.setEnabled(true);
			btnWcdma1Off.setEnabled(false);
			btnWcdma2On.setEnabled(true);
			btnWcdma2Off.setEnabled(false);
			btnWcdma4On.setEnabled(true);
			btnWcdma4Off.setEnabled(false);
			btnWcdma5On.setEnabled(true);
			btnWcdma5Off.setEnabled(false);
			btnWcdma8On.setEnabled(true);
			btnWcdma8Off.setEnabled(false);
			btnGsm900On.setEnabled(true);
			btnGsm900Off.setEnabled(false);
			btnGsm1800On.setEnabled(true);
			btnGsm1800Off.setEnabled(false);
			tvCurrStatus.setText("Status: " + "Close");
		}
	}
}
