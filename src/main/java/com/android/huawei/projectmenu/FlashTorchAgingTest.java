/*
 * Switches the camera torch on and off for a number of cycles typed by the user, holding each
 * state for 2 s. The start click checks the count and posts a message to a background
 * HandlerThread, whose handler runs the whole loop. The stop click, onStop and onDestroy set
 * isStop, which the loop checks before each cycle. The camera opened in onCreate is released in
 * onStop and onDestroy, and the synchronized release and torch methods share isReleased so that a
 * running loop stops touching it.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class FlashTorchAgingTest extends Activity {
    private EditText etTimes = null;
    private Button start = null;
    private Button stop = null;
    
    private String strEt;
    /**
     * Cycles to run; each takes about 4 s, so 15 cycles run about a minute.
     */
    private int intEt;
    
    private Camera camera = null;
    private Camera.Parameters param = null;
    
    private HandlerThread hThread = null;
    private MyHandler myHandler = null;
    
    private boolean isStop =false;
    private boolean isReleased = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_torch_aging_test);
        
        etTimes = (EditText) findViewById(R.id.etTimes);
        start = (Button) findViewById(R.id.btTest);
        stop = (Button) findViewById(R.id.btStop);
        
        camera = Camera.open();
        param = camera.getParameters();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        start.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               
                    isStop = false;
                    strEt = etTimes.getText().toString();
                    // Anything but a whole number of up to nine digits, an empty field included,
                    // only shows a warning.
                    if (!strEt.matches("[0-9]{1,9}")) {
                        Toast.makeText(FlashTorchAgingTest.this, "Warning: Don't forget to input test time!", Toast.LENGTH_LONG)
                                .show();
                    }else {
                    // Nine digits at most always fit in an int, since 999999999 is below
                    // Integer.MAX_VALUE.
                    intEt = Integer.parseInt(strEt);
                    
                    // One HandlerThread runs the loop and its sleeps off the UI thread; a click
                    // while a loop runs queues the next loop behind it.
                    if (hThread == null) {
                        hThread = new HandlerThread("myThread");
                        hThread.start();
                        myHandler = new MyHandler(hThread.getLooper());
                    }
                    // The handler ignores the message code; every message runs one full loop.
                    myHandler.sendEmptyMessage(0);
                    }
               }
        });
        
        stop.setOnClickListener(new View.OnClickListener() { 
             @Override
             public void onClick(View v) { 
                 // The loop sees this before its next cycle, so the current cycle of up to 4 s
                 // still finishes.
                 isStop = true; 
                 } 
            });
    
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        releaseCamera();
        // Leaving the screen ends the activity, as the camera has just been released.
        this.finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStop = true;
        releaseCamera();
        if (hThread != null) {
            // Ends the looper; a loop in progress is not interrupted but exits at its next isStop
            // check.
            hThread.quit();
        }
    }

    /** The aging loop may still be running: it skips the torch once the camera is released. */
    private synchronized void releaseCamera() {
        camera.release();
        isReleased = true;
    }
    
    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            for (int i = 0; i < intEt && !(isStop); i++) {
                turnOnTorch();
                waitFor2Secs();
                turnOffTorch();
                waitFor2Secs();
            }
        }
        
    }
    
    public void waitFor2Secs() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Synchronized with releaseCamera, so a release cannot fall between the isReleased check and
     * setParameters.
     */
    public synchronized void turnOnTorch() {
        if (isReleased) {
            return;
        }
        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(param);
    }
    
    public synchronized void turnOffTorch() {
        if (isReleased) {
            return;
        }
        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(param);
    }
}
