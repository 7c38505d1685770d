/*
 * Drives a power-amplifier aging test from eight buttons, an On and an Off for each of CDMA, GSM
 * 900, GSM 1800 and GSM 1900. onCreate looks up the views and attaches a listener to each button.
 * Each listener sends one code to ProjectMenu.setPAStatus and, when it returns true, calls
 * updateButtonStatus to set which buttons are enabled and the status text. onResume reads the
 * state back with ProjectMenu.getPAStatus and feeds it through the same method. The view fields
 * are shared by all listeners and by onResume, so onCreate must assign them before either runs.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Test screen that sends power-amplifier aging codes through ProjectMenu.setPAStatus. The buttons
 * show the last command that succeeded.
 */
public class PAAging extends Activity
{
    /**
     * These start null and are filled by findViewById in onCreate. The listeners and
     * updateButtonStatus use them without null checks.
     */
    private Button                   btnCdmaOn                = null;
    private Button                   btnCdmaOff               = null;
    private Button                   btnGsm900On              = null;
    private Button                   btnGsm900Off              = null;
    private Button                   btnGsm1800On             = null;
    private Button                   btnGsm1800Off             = null;
    private Button                   btnGsm1900On             = null;
    private Button                   btnGsm1900Off             = null;
    private TextView                 tvCurrStatus             = null;

    /**
     * Codes passed to ProjectMenu.setPAStatus and compared with getPAStatus results. Every GSM Off
     * button sends 0, while CDMA Off sends 9. No button here sends the WCDMA codes 5 to 8.
     */
    private static final int         PA_CLOSE                 = 0;
    private static final int         PA_CDMA_ON               = 1;
    private static final int         PA_CDMA_CLOSE            = 9;
    private static final int         PA_GSM900_ON             = 2;
    private static final int         PA_GSM1800_ON            = 3;
    private static final int         PA_GSM1900_ON            = 4;
    private static final int         PA_WCDMA4_ON             = 5;
    private static final int         PA_WCDMA5_ON             = 6;
    private static final int         PA_WCDMA8_ON             = 7;
    private static final int         PA_WCDMA9_ON             = 8;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, because they search the
        // views it inflates.
        this.setContentView(R.layout.pa_aging);

        btnCdmaOn = (Button) this.findViewById(R.id.pa_cdma_Band_Swtich_On);
        btnCdmaOff = (Button) this.findViewById(R.id.pa_cdma_Band_Swtich_Off);
        btnGsm900On = (Button) this.findViewById(R.id.pa_Gsm900_Switch_On);
        btnGsm900Off = (Button) this.findViewById(R.id.pa_Gsm900_Switch_Off);
        btnGsm1800On = (Button) this.findViewById(R.id.pa_Gsm1800_Swtich_On);
        btnGsm1800Off = (Button) this.findViewById(R.id.pa_Gsm1800_Swtich_Off);
        tvCurrStatus = (TextView) this.findViewById(R.id.pa_current_status);
        btnGsm1900On = (Button) this.findViewById(R.id.pa_Gsm1900_Swtich_On);
        btnGsm1900Off = (Button) this.findViewById(R.id.pa_Gsm1900_Swtich_Off);
        // The order of these calls does not change behaviour, since each one only attaches a
        // listener to its own button.
        binderCdmaOff();
        binderCdmaOn();
        binderGsm900On();
        binderGsm900Off();
        binderGsm1800On();
        binderGsm1800Off();
        binderGsm1900On();
        binderGsm1900Off();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The status is read back on every resume. The range check resets anything outside 0..8
        // to 0.
        int status = ProjectMenu.getPAStatus();
        // Example: a read-back of 9, the CDMA close code, is above 8 and becomes 0, which gives
        // the same idle layout that the 9 branch of updateButtonStatus would give.
        if (status < 0 || status > PA_WCDMA9_ON)
        {
            status = PA_CLOSE;
        }
        updateButtonStatus(status);
    }

    @Override
    protected void onPause()
    {
        // No setPAStatus call is made here, so leaving the screen sends no close code.
        super.onPause();
    }

    private void binderCdmaOff()
    {
        btnCdmaOff.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Sends 9 but redraws with 0. Both values give the idle layout, with every On
                // button enabled and every Off button disabled.
                if (ProjectMenu.setPAStatus(PA_CDMA_CLOSE))
                {
                    // The buttons are redrawn only on success, so after a failure they keep their previous state.
                    Toast.makeText(PAAging.this, "success", Toast.LENGTH_LONG).show();
                    updateButtonStatus(PA_CLOSE);
                }
                else
                {
                    Toast.makeText(PAAging.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
   
    private void binderCdmaOn()
    {
        btnCdmaOn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Log.e("PAAging", "binderCdmaOn");
                // On success the same code goes to updateButtonStatus, so the redraw matches the
                // band just switched on: code 1 disables CDMA On and enables CDMA Off.
                if (ProjectMenu.setPAStatus(PA_CDMA_ON))
                {
                    Toast.makeText(PAAging.this, "success", Toast.LENGTH_LONG).show();
                    updateButtonStatus(PA_CDMA_ON);
                }
                else
                {
                    Toast.makeText(PAAging.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    private void binderGsm1900On()
    {
        btnGsm1900On.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Log.e("PAAging", "binderGsm1900On");
                // GSM 1900 uses code 4, which updateButtonStatus maps to the "GSM 1900 On" text.
                if (ProjectMenu.setPAStatus(PA_GSM1900_ON))
                {
                    Toast.makeText(PAAging.this, "success", Toast.LENGTH_LONG).show();
                    updateButtonStatus(PA_GSM1900_ON);
                }
                else
                {
                    Toast.makeText(PAAging.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void binderGsm1900Off()
    {
        btnGsm1900Off.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Log.e("PAAging", "binderGsm1900Off");
                // Sends the shared close code 0, the same request as the GSM 900 and GSM 1800 Off
                // buttons, rather than a code specific to 1900.
                if (ProjectMenu.setPAStatus(PA_CLOSE))
                {
                    Toast.makeText(PAAging.this, "success", Toast.LENGTH_LONG).show();
                    updateButtonStatus(PA_CLOSE);
                }
                else
                {
                    Toast.makeText(PAAging.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    private void binderGsm900On()
    {
        btnGsm900On.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // GSM 900 uses code 2. Unlike the CDMA On and GSM 1900 listeners, this one writes
                // no log entry.
                if (ProjectMenu.setPAStatus(PA_GSM900_ON))
                {
                    Toast.makeText(PAAging.this, "success", Toast.LENGTH_LONG).show();
                    updateButtonStatus(PA_GSM900_ON);
                }
                else
                {
                    Toast.makeText(PAAging.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    
    private void binderGsm900Off()
    {
        btnGsm900Off.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Code 0 again, so this button sends the same request as the other GSM Off
                // buttons, whichever band is on.
                if (ProjectMenu.setPAStatus(PA_CLOSE))
                {
                    Toast.makeText(PAAging.this, "success", Toast.LENGTH_LONG).show();
                    updateButtonStatus(PA_CLOSE);
                }
                else
                {
                    Toast.makeText(PAAging.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    private void binderGsm1800On()
    {
        btnGsm1800On.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // GSM 1800 uses code 3. On success only GSM 1800 On is disabled and GSM 1800 Off
                // enabled.
                if (ProjectMenu.setPAStatus(PA_GSM1800_ON))
                {
                    Toast.makeText(PAAging.this, "success", Toast.LENGTH_LONG).show();
                    updateButtonStatus(PA_GSM1800_ON);
                }
                else
                {
                    Toast.makeText(PAAging.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    private void binderGsm1800Off()
    {
        btnGsm1800Off.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Same close code 0. The redraw returns every band to On enabled and Off disabled.
                if (ProjectMenu.setPAStatus(PA_CLOSE))
                {
                    Toast.makeText(PAAging.this, "success", Toast.LENGTH_LONG).show();
                    updateButtonStatus(PA_CLOSE);
                }
                else
                {
                    Toast.makeText(PAAging.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * In each branch, at most one band has its On disabled and
     * its Off enabled. Every other band shows On enabled and Off disabled. A status with no
     * branch, such as 5 to 8, leaves the buttons and text unchanged.
     */
    private void updateButtonStatus(int status)
    {
        // Example: status 4 skips this branch and matches the next, which disables GSM 1900 On,
        // enables GSM 1900 Off, enables the other three On buttons, disables their Off buttons and
        // shows "Status: GSM 1900 On".
        if (PA_CDMA_ON == status)
        {
            btnCdmaOn.setEnabled(false);
            btnCdmaOff.setEnabled(true);
            btnGsm1900On.setEnabled(true);
            btnGsm1900Off.setEnabled(false);
            btnGsm900On.setEnabled(true);
            btnGsm900Off.setEnabled(false);
            btnGsm1800On.setEnabled(true);
            btnGsm1800Off.setEnabled(false);
            tvCurrStatus.setText("Status: PA CDMA  On");
        }
        else if( PA_GSM1900_ON == status)
        {
            btnCdmaOn.setEnabled(true);
            btnCdmaOff.setEnabled(false);
            btnGsm1900On.setEnabled(false);
            btnGsm1900Off.setEnabled(true);
            btnGsm900On.setEnabled(true);
            btnGsm900Off.setEnabled(false);
            btnGsm1800On.setEnabled(true);
            btnGsm1800Off.setEnabled(false);
            tvCurrStatus.setText("Status: GSM 1900 On");
        }
        else if( PA_GSM900_ON == status)
        {
            btnCdmaOn.setEnabled(true);
            btnCdmaOff.setEnabled(false);
            btnGsm1900On.setEnabled(true);
            btnGsm1900Off.setEnabled(false);
            btnGsm900On.setEnabled(false);
            btnGsm900Off.setEnabled(true);
            btnGsm1800On.setEnabled(true);
            btnGsm1800Off.setEnabled(false);
            tvCurrStatus.setText("Status: GSM 900 On");
        }
        else if( PA_GSM1800_ON == status)
        {
            btnCdmaOn.setEnabled(true);
            btnCdmaOff.setEnabled(false);
            btnGsm1900On.setEnabled(true);
            btnGsm1900Off.setEnabled(false);
            btnGsm900On.setEnabled(true);
            btnGsm900Off.setEnabled(false);
            btnGsm1800On.setEnabled(false);
            btnGsm1800Off.setEnabled(true);
            tvCurrStatus.setText("Status: GSM 1800 On");
        }
        else if( PA_CLOSE == status)
        {
            btnCdmaOn.setEnabled(true);
            btnCdmaOff.setEnabled(false);
            btnGsm1900On.setEnabled(true);
            btnGsm1900Off.setEnabled(false);
            btnGsm900On.setEnabled(true);
            btnGsm900Off.setEnabled(false);
            btnGsm1800On.setEnabled(true);
            btnGsm1800Off.setEnabled(false);
            tvCurrStatus.setText("Status: Close");
        }
        else if( PA_CDMA_CLOSE == status)
        {
            btnCdmaOn.setEnabled(true);
            btnCdmaOff.setEnabled(false);
            btnGsm1900On.setEnabled(true);
            btnGsm1900Off.setEnabled(false);
            btnGsm900On.setEnabled(true);
            btnGsm900Off.setEnabled(false);
            btnGsm1800On.setEnabled(true);
            btnGsm1800Off.setEnabled(false);
            tvCurrStatus.setText("Status: Close");
        }
    }
}
