/*
 * Runs a flash test screen around the camera. The start/stop button launches a worker thread whose
 * passes call ProjectMenu.setLightTest(3), bump a counter and, while a camera is open, take a
 * picture with flash mode "on". The picture callback restarts the preview 1200 ms later through
 * the handler. A second button cycles a keep-on level from 0 to 3 and hands it to
 * ProjectMenu.setLightTest. The camera is opened in onResume and surfaceChanged and released in
 * onPause and surfaceDestroyed, with the worker and onPause sharing the activity's lock, while all
 * view updates go through handleMessage on the thread that built the activity.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/** Test Case for Flash Light. */
public class FlashLightTest extends Activity implements
        SurfaceHolder.Callback, Handler.Callback {

    private static final String TAG = "FlashLightTest";
    private static final int START_PREVIEW = 1;
    private static final int UPDATE_SCREEN = 2;
    private static final int FLASH_COUNT = 3;

    /**
     * Preference read when the surface changes, defaulting to "on", and when it is destroyed,
     * defaulting to "auto"; the value becomes the camera's flash mode.
     */
    public static final String KEY_FLASH_MODE = "pref_camera_flashmode_key";

    /**
     * Set on start and cleared on stop or in onDestroy; volatile because the worker reads it at
     * the end of every pass.
     */
    private volatile boolean mTestFlag = false;
    /** The worker of the latest start: a worker still finishing its pass after a stop ends then. */
    private volatile Thread mFlashTestThread = null;
    /**
     * Touched only on the UI thread: flipped by each start/stop click and read by handleMessage to
     * label that button.
     */
    private boolean mIsFlashTestingRunning = false;
    private SurfaceView mPreview = null;

    private Camera mCamera = null;
    private SurfaceHolder mHolder = null;
    private Camera.Parameters mParameters = null;

    /**
     * Created with the activity, so this class's handleMessage runs on the activity's thread; the
     * worker posts every view update here instead of touching views itself.
     */
    private Handler mHandler = new Handler(this);

    private Button flashOnBtn;
    private Button keepOnfBtn;
    /**
     * Static, so the keep-on level survives recreating the activity; clicks keep it in the range 0
     * to 3.
     */
    private static int mCountKeepOnBnt = 0;

    private TextView txtCountLabel = null;
    private TextView txtCountContent = null;

    private SharedPreferences mPreferences;
    /**
     * Number of worker passes so far; incremented on the worker and shown through
     * UPDATE_FLASH_TEXT and UPDATE_SCREEN.
     */
    private int mFlashCount = 0;
    /**
     * Has the same value as FLASH_COUNT, but FLASH_COUNT is only an argument to
     * ProjectMenu.setLightTest and is never sent as a message code, so handleMessage sees no
     * clash.
     */
    private static final int UPDATE_FLASH_TEXT = 3;

    /** Camera ShutterCallback */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    /** Camera RawCallback */
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    /** Camera JpegCallback */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            // Taking a picture stops the camera preview, so START_PREVIEW restarts it 1200 ms
            // after the JPEG arrives.
            mHandler.sendEmptyMessageDelayed(START_PREVIEW, 1200);
        }
    };

    /** On Create. */
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.flashlight_aging_test);

        flashOnBtn = (Button) findViewById(R.id.flash_on);
        keepOnfBtn = (Button) findViewById(R.id.keep_on);
        flashOnBtn.setText(getString(R.string.aging_test_flash_start));
        // The keep-on label follows the level, which outlives the activity.
        mHandler.sendEmptyMessage(UPDATE_SCREEN);

        txtCountLabel = (TextView) findViewById(R.id.flash_count_label);
        txtCountContent = (TextView) findViewById(R.id.flash_count_content);
        txtCountLabel.setText(getString(R.string.flash_count_title));
        txtCountContent.setText(String.valueOf(mFlashCount));

        /* Keep the screen on */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initialize the preview surface
        try {
            mPreview = (SurfaceView) findViewById(R.id.surfaceView);
            mHolder = mPreview.getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        flashOnBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only a click while stopped starts a worker, and the toggle below then marks the
                // test as running; a click while running starts nothing and just clears the flag.
                if (!mIsFlashTestingRunning) {
                    mTestFlag = true;
                    Thread mflashLightTestThread = new Thread(new Runnable() {
                        public void run() {
                            // One pass: setLightTest, refresh, 1 s wait, count, optional flash
                            // picture, refresh, 1 s wait, so a pass takes about 2 s plus the
                            // picture call.
                            do {
                                // actually on the flash
                                ProjectMenu.setLightTest(FLASH_COUNT);
                                mHandler.sendEmptyMessage(UPDATE_SCREEN);
                                SystemClock.sleep(1000);

                                // update the count
                                mFlashCount++;
                                mHandler.sendEmptyMessage(UPDATE_FLASH_TEXT);

                                // mCamera is null when opening failed or after onPause. A pass
                                // then only calls setLightTest and advances the count. The lock
                                // keeps onPause from releasing the camera during the shot.
                                synchronized (FlashLightTest.this) {
                                    if (mCamera != null) {
                                        mParameters.setFlashMode("on");
                                        mCamera.setParameters(mParameters);

                                        mCamera.takePicture(
                                                new Camera.ShutterCallback() {
                                                    public void onShutter() {
                                                    }
                                                }, new Camera.PictureCallback() {

                                                    public void onPictureTaken(
                                                            byte[] data, Camera camera) {
                                                    }
                                                }, new Camera.PictureCallback() {

                                                    public void onPictureTaken(
                                                            byte[] data, Camera camera) {
                                                        mHandler.sendEmptyMessageDelayed(START_PREVIEW, 1200);
                                                    }
                                                });
                                    }
                                }
                                mHandler.sendEmptyMessage(UPDATE_SCREEN);
                                SystemClock.sleep(1000);

                            } while (mTestFlag && mFlashTestThread == Thread.currentThread());
                        }
                    });
                    // Published before start, so the new worker's loop check sees itself as the
                    // current worker.
                    mFlashTestThread = mflashLightTestThread;
                    mflashLightTestThread.start();
                }

                mIsFlashTestingRunning = !mIsFlashTestingRunning;
                if (!mIsFlashTestingRunning)
                    mTestFlag = false;
                mHandler.sendEmptyMessage(UPDATE_SCREEN);
            }
        });

        keepOnfBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                mCountKeepOnBnt++;
                // The level runs 1, 2, 3 and then wraps: a click at 3 makes 4, which resets to 0.
                if (mCountKeepOnBnt > 3) {
                    mCountKeepOnBnt = 0;
                }
                ProjectMenu.setLightTest(mCountKeepOnBnt);
                mHandler.sendEmptyMessage(UPDATE_SCREEN);
            }
        });

    }

    public void onResume() {
        super.onResume();

        // Reopens the camera released by onPause and restarts its preview.
        initCamera();
    }

    public void onPause() {
        super.onPause();

        // Same lock as the worker's picture step, so the camera is not released in the middle of a
        // shot; clearing mCamera makes later passes skip the picture.
        synchronized (this) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Ends the flash worker after its current pass.
        mTestFlag = false;
    }

    /**
     * Opens and configures the camera if it is not open yet, then starts
     * the preview.
     */
    public void initCamera() {
        // Parameters are configured only on a fresh open; an already open camera keeps its
        // settings and only gets its preview display and preview set again below.
        if (mCamera == null) {
            openCamera();
            if (mCamera != null) {
                mParameters = mCamera.getParameters();
                mParameters.setRotation(0);
                mParameters.setFlashMode("on");
                mCamera.setParameters(mParameters);
            }

        }
        if (mCamera != null) {
            setPreviewDisplay(mHolder);

            mCamera.startPreview();
        }

    }

    /**
     * On failure it releases the camera, clears mCamera and rethrows as a RuntimeException, which
     * initCamera does not catch, so it leaves onResume.
     */
    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    /** Handle Messages. */
    public boolean handleMessage(final Message msg) {
        // Returning false for handled messages also lets Handler.handleMessage run, and this
        // Handler does not override it, so nothing more happens.
        Log.d(TAG, "handleMessage msg.what =" + msg.what);
        switch (msg.what) {
        // Posted 1200 ms after a picture; nothing happens if the camera was released in the
        // meantime.
        case START_PREVIEW:
            if (mCamera != null) {
                Log.d(TAG, "start PreView");
                mCamera.startPreview();
            }
            break;

        case UPDATE_FLASH_TEXT:
            txtCountContent.setText(String.valueOf(mFlashCount));
            break;

        case UPDATE_SCREEN:
            if (mIsFlashTestingRunning) {
                flashOnBtn.setText(getString(R.string.aging_test_flash_stop));
            } else {
                flashOnBtn.setText(getString(R.string.aging_test_flash_start));
            }

            // Label for the keep-on level; the click handler keeps the level in 0 to 3, so the
            // default branch leaves the label unchanged.
            switch (mCountKeepOnBnt) {
            case 0:
                keepOnfBtn.setText(getString(R.string.aging_test_flash_keepon_off));
                break;
            case 1:
                keepOnfBtn.setText(getString(R.string.aging_test_flash_keepon_v1));
                break;
            case 2:
                keepOnfBtn.setText(getString(R.string.aging_test_flash_keepon_v2));
                break;
            case 3:
                keepOnfBtn.setText(getString(R.string.aging_test_flash_keepon_v3));
                break;
            default:
                break;
            }
            txtCountContent.setText(String.valueOf(mFlashCount));

            break;

        default:
            return false;
        }

        return false;
    }

    /**
     * Does nothing while a camera is open. On failure the exception is logged and mCamera stays
     * null, which both callers check before using it.
     */
    private void openCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                Log.i(TAG, "surfaceCreated open outside mCamera : " + mCamera);
            }

            catch (Exception e) {
                Log.e(TAG, "fail to connect Camera", e);
            }
        }
    }

    /**
     * Applies the saved flash mode, attaches this surface and starts the preview on a helper
     * thread that the UI thread joins, so the method returns only once startPreview has finished
     * or failed. A failed setPreviewDisplay releases the camera, and its RuntimeException, like
     * any other exception here, is caught and logged below.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.d("TAG", "surfaceChanged");
        openCamera();

        if (mCamera != null) {

            try {
                mParameters = mCamera.getParameters();
                mParameters.set("camera_enabled", "1");
                mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                String flashMode = mPreferences.getString(
                        KEY_FLASH_MODE, "on");
                mParameters.setFlashMode(flashMode);
                mParameters.setColorEffect("none");

                mCamera.setParameters(mParameters);
                Log.i(TAG, "set flashMode to be on");
                try {
                    mCamera.setPreviewDisplay(holder);
                } catch (Throwable ex) {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    throw new RuntimeException("setPreviewDisplay failed", ex);
                }

                Thread startPreviewThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mCamera.startPreview();

                        } catch (Exception e) {

                            mCamera.stopPreview();
                            mCamera.release();
                            mCamera = null;
                        }
                    }
                });
                startPreviewThread.start();
                Log.d(TAG, "startPreview");
                startPreviewThread.join();

            } catch (Exception e) {
                Log.i(TAG, "surfaceChanged mCamera  failed!!!");
                e.printStackTrace();
            }

        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
    }

    /**
     * Writes the preferred flash mode, default "auto", then stops the preview and releases the
     * camera; onResume or the next surfaceChanged opens it again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            Log.i("TAG", "surfaceDestroyed mCamera" + mCamera);

            mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String flashMode = mPreferences.getString(
                    KEY_FLASH_MODE, "auto");
            mParameters.setFlashMode(flashMode);
            mCamera.setParameters(mParameters);
            Log.i(TAG, "set flashMode to be auto");

            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

}
