/*
 * Runs an SD card write stress test that keeps copying a raw audio resource into /sdcard/temp
 * under new file names until it is stopped. Whenever free space drops below CHECK_AVAIABLE_SIZE
 * MB, the directory is wiped. One button toggles the test. Starting posts START_COPY_FILE, and the
 * main-thread handler responds by spawning a thread that runs the copyMode loop. Stopping clears
 * isCopy and posts DELETE_FILE, which spawns a thread that removes the directory. isCopy and
 * copyThread are shared between the UI thread and the worker threads.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SDCardTest extends Activity implements
		android.view.View.OnClickListener {

	public static final String TAG = "SDCardTest";

    /**
     * Streams of the copy in progress, held in fields so the catch block in copyFiles can close
     * them.
     */
    private InputStream fosfrom = null;    
    private FileOutputStream fosto = null;
    private Handler handler = null;
    /**
     * The copy loop checks this against its own thread, so assigning a newer thread makes an older
     * loop exit.
     */
    private Thread copyThread = null;
    private Thread deleteThread = null;
    
    /**
     * Cleared by onClick and onDestroy; the copy loop then ends after its current file.
     */
    private boolean isCopy = true;
    /**
     * Never reset, so file names keep rising across start and stop cycles within one activity
     * instance.
     */
    private int copytimes = 0;
    private File toFile = null;
    private Button SDTest = null;
    /**
     * True while the test is idle. onClick flips it on each press.
     */
    private Boolean isTestComplete = true;
    
    public static final int START_COPY_FILE = 0;
    public static final int DELETE_FILE = 1;
    public static final int CHECK_AVAIABLE_SIZE =50;//MB
    public static final String COPY_PATH = "/sdcard/temp";
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sd_card_test);
        
        SDTest = (Button)findViewById(R.id.sdcard_test);
        SDTest.setText(R.string.start_sdcard_test);
       
        SDTest.setOnClickListener(this);
       
        Log.i(TAG, "onCreate");
        // The handler only spawns threads, so no file work runs on the UI thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_COPY_FILE:
                        copyThread =  new Thread(new Runnable() {    
                            @Override  
                            public void run() {
                                if (checkSDFull()) { 
                                    deleteDir(COPY_PATH);       
                                } 
                                copyMode(true);
                            }   
                        });  
                        copyThread.start();
                        break;   
                        
                    case DELETE_FILE:
                        deleteThread = new Thread(new Runnable() {    
                            @Override  
                            public void run() {    
                                deleteDir(COPY_PATH);
                            }   
                        });  
                        deleteThread.start();
                        break;
 
                    default:
                        break;
                }
            }
        };
        
    }
    
    public void copyFiles(File toFile) {
        // If the directory had to be created, this call returns without writing. For example, with
        // copytimes 0 the directory is made and 0_music.mp3 is skipped, then 1_music.mp3 is
        // written on the next pass.
        if (!toFile.getParentFile().exists()) {
           boolean created = toFile.getParentFile().mkdirs();
           Log.i(TAG, "create file" + toFile.getParentFile() +  "toFile.getParentFile().mkdirs() = " + created);
           if (created == true) {  
               return;
           }
        }
        try {
            fosfrom = getResources().openRawResource(R.raw.music);
            fosto = new FileOutputStream(toFile);   
            byte bt[] = new byte[1024];
            int c;  
            // read returns -1 at end of stream, which ends the loop.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
       } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            try {
                if (fosto != null) {
                    fosto.close();
                }
                fosfrom.close();
         } catch (IOException e1) {
                e1.printStackTrace();
         }
      }
    }
    
    /**
     * synchronized lets only one thread run the loop at a time. After stop and start, the new
     * thread waits until the old loop sees copyThread changed and leaves.
     */
    public synchronized void copyMode(boolean full) {
        if (full == true) {
            while (isCopy == true && copyThread == Thread.currentThread()) {
                // Checked before every file. The whole directory goes, and the next copyFiles call
                // recreates it.
                if (checkSDFull()) { 
                    deleteDir(COPY_PATH);             
                }
                // For example, copytimes 3 gives /sdcard/temp/3_music.mp3.
                String copyPath = "/sdcard/temp/" + copytimes + "_music.mp3";
                Log.i("devuser", "copyPath = " + copyPath);
                toFile = new File(copyPath);
                copyFiles(toFile);
                copytimes++;
                Log.e(TAG, "copytimes = " + copytimes);
            }
        } 
    }

    protected void onResume() {
        super.onResume();
    }
    
    // Returns true if less than CHECK_AVAIABLE_SIZE MB are free on the SD card
    public boolean checkSDFull() {
        boolean isFull = false;
        File sdcardDir = Environment.getExternalStorageDirectory();   
        StatFs sf = new StatFs(sdcardDir.getPath());               
        Log.i(TAG, "sdcardDir.getPath()=" + sdcardDir.getPath()); 
        Long blockSize = (long) sf.getBlockSize();              
        Long totalBlocks = (long) sf.getBlockCount();         
        Long availableBlocks = (long) sf.getAvailableBlocks();
        // Example: 12800 free blocks of 4096 bytes is 52428800 bytes, which is 50 MB. That is not
        // below 50, so the card does not count as full.
        long avaiableSize = availableBlocks * blockSize / (1024 * 1024);
        Log.i(TAG, "blockSize=" + blockSize + "totalBlocks=" + totalBlocks + "availableBlocks=" + availableBlocks);
        Log.i(TAG, "avaiable size " + avaiableSize + "MB");
        if (avaiableSize < CHECK_AVAIABLE_SIZE) {
            isFull = true;
            Log.e(TAG, "SD card is full");
        } else {
            isFull = false;
            Log.e(TAG, "SD card is not full");  
        }
        return isFull;
    }
    

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    // Deletes path and everything below it
    public boolean deleteDir(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            // Children are removed depth first, and the first failure stops the walk and returns
            // false. For a plain file or a missing path, only the final delete runs.
            String[] children = dir.list();
                for (int i=0; i<children.length; i++) {
                    boolean success = deleteDir(path + "/" + children[i]);
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete(); 
    }

    // Starts or stops the copy test
    @Override
    public void onClick(View v) {
        if (isTestComplete == true) {
            isCopy = true;
            // Dropping pending messages keeps a quick double press from spawning both a copy
            // thread and a delete thread.
            if (handler.hasMessages(START_COPY_FILE)) {
                handler.removeMessages(START_COPY_FILE);
            }
            if (handler.hasMessages(DELETE_FILE)) {
                handler.removeMessages(DELETE_FILE);
            }
            handler.sendEmptyMessageDelayed(START_COPY_FILE, 0);
            SDTest.setText(R.string.stop_sdcard_test);
            Log.i(TAG, "start sd test");
            isTestComplete = false;
        } else {
            isTestComplete = true;
            isCopy = false;
            if (handler.hasMessages(START_COPY_FILE)) {
                handler.removeMessages(START_COPY_FILE);
            }
            if (handler.hasMessages(DELETE_FILE)) {
                handler.removeMessages(DELETE_FILE);
            }
            // Deletion runs on its own thread and may overlap the copy loop while it finishes its
            // current file.
            handler.sendEmptyMessageDelayed(DELETE_FILE, 0);
            SDTest.setText(R.string.start_sdcard_test);
            Log.i(TAG, "stop sd test");
            Log.i(TAG, "isCopy = " + isCopy);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so that no new worker threads start after destroy.
        if (handler.hasMessages(START_COPY_FILE)) {
            handler.removeMessages(START_COPY_FILE);
        }
        if (handler.hasMessages(DELETE_FILE)) {
            handler.removeMessages(DELETE_FILE);
        }
        isCopy = false;
    }
}
