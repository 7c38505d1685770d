/*
 * Exercises device hardware chosen by the run_flag bit mask from the launching intent: vibration,
 * a looping sound at full music volume, a cycling screen brightness, and a camera preview that can
 * also take flash pictures in a loop. onResume switches on each selected feature and onPause
 * switches them off. The camera is opened in surfaceCreated and released in surfaceDestroyed.
 * Camera preview normally begins from the CAMERA_TEST message that surfaceChanged posts, because
 * the preview calls in onResume do nothing while mCamera is still null. All timed steps are
 * messages on one Handler whose callback is this activity, so they run on the main thread.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class RunActivity extends Activity implements SurfaceHolder.Callback, Handler.Callback {

	private static final String TAG = "MixedTest";
	/**
	 * Handler message codes. They are separate from the run_flag bits even where the values match.
	 */
	private static final int CAMERA_TEST = 1;
	private static final int TAKE_PICTURE = 2;
	private static final int LCD_LIGHT = 4;

	private Vibrator mVibrator;
	private int mActiveFlag = 0;

	/**
	 * Music volume saved when the speaker test starts and put back when it stops.
	 */
	private int mCurrentVolume = 0;
	private AudioManager mAudioManager = null;
	private MediaPlayer mediaPlayer = null;
	private Handler mHandler = new Handler(this);
	/**
	 * Current step of the brightness cycle, one of 0, 128 or 255.
	 */
	private int mCurrentBrightness = 0;

	/**
	 * Tracks whether stopPreview is needed, so stopping twice is harmless.
	 */
	private boolean mPreviewing = false;

	private Camera mCamera = null;
	private Camera.Parameters mParameters = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runactivity);

		SurfaceView surface = (SurfaceView) findViewById(R.id.surface);
		SurfaceHolder holder = surface.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// The intent must carry extras. A missing run_flag key reads as 0, and then nothing is
		// exercised.
		mActiveFlag = getIntent().getExtras().getInt("run_flag");
		
	}

	// run_flag bits: 1 camera, 2 camera with flash, 4 vibrator, 8 speaker, 0x10 LCD light
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		if ((mActiveFlag & 4) > 0) {
			setVibrator(true);
		}
		if ((mActiveFlag & 8) > 0) {
			setSpeaker(true);
		}
		if ((mActiveFlag & 0x10) > 0) {
			setLCDLight(true);
		}
		if ((mActiveFlag & 1) > 0) {
			setCameraPreview(true, false);
		}
        // With run_flag 3 both calls run, and the second one also schedules a flash picture.
        if ((mActiveFlag & 2) > 0) {
            setCameraPreview(true, true);
        }

	}

	@Override
	protected void onPause() {
		super.onPause();

		if ((mActiveFlag & 4) > 0) {
			setVibrator(false);
		}
		// One stop covers both camera bits. The later call for bit 2 finds mPreviewing false and
		// does nothing.
		if ((mActiveFlag & 1) > 0 || (mActiveFlag & 2) > 0) {
			setCameraPreview(false, false);
		}
		if ((mActiveFlag & 8) > 0) {
			setSpeaker(false);
		}
		if ((mActiveFlag & 0x10) > 0) {
			setLCDLight(false);
		}
        if ((mActiveFlag & 2) > 0) {
            setCameraPreview(false, true);
        }
	}

	private void setSpeaker(boolean onOrOff) {
		if (null == mAudioManager) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		if (onOrOff) {
			// The null check stops a second start from overwriting the saved volume with the
			// already-raised one.
			if (null == mediaPlayer) {
				int maxVolum = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolum, AudioManager.FLAG_PLAY_SOUND);

				try {
					// MediaPlayer.create returns null when it fails. The following setLooping call
					// then throws, and the catch logs it.
					mediaPlayer = MediaPlayer.create(this, R.raw.speaker);
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				} catch (Exception e) {
					Log.e(TAG, "error: " + e.getMessage(), e);
				}
			}
		} else {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// Runs even when no player exists, so the saved volume is restored in every case.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	private void setCameraPreview(boolean onOrOff, boolean flashlight) {
		if (onOrOff) {
			// Before surfaceCreated opens the camera, this branch is skipped.
			if (mCamera != null) {
				mCamera.startPreview();
				mPreviewing = true;

				if (flashlight) {
					// One second after preview starts, TAKE_PICTURE fires the flash shot.
					mHandler.sendEmptyMessageDelayed(TAKE_PICTURE, 1000);
				}
			}
		} else {
			if (mCamera != null && mPreviewing) {
				mCamera.stopPreview();
				mPreviewing = false;
			}
		}
 	}

	private void setVibrator(boolean onOrOff) {
		if (onOrOff) {
			if (mVibrator == null) {
				mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}
			// With repeat index 0 the pattern loops until cancel: it waits 2000 ms, vibrates 1000
			// ms, then starts over.
			mVibrator.vibrate(new long[] { 2000, 1000 }, 0);
		} else {
			if (mVibrator != null) {
				mVibrator.cancel();
				// Cleared so that the next start fetches the service again.
				mVibrator = null;
			}
		}
	}

	private void setLCDLight(boolean onOrOff) {
		if (onOrOff) {
			// Starts the brightness cycle at once. Each LCD_LIGHT message then posts the next one.
			mHandler.sendEmptyMessage(LCD_LIGHT);
		} else {
			mHandler.removeMessages(LCD_LIGHT);
			// Removing pending messages first keeps a queued step from setting a brightness again
			// after the override is cleared.
			setLightBrightness(-1);
		}
	}

	private void setLightBrightness(int value) {
		// The override is temporary: the saved brightness setting is left unchanged. -1 clears it.
		DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		// Maps 0 to 255 onto the 0 to 1 float range, so 128 becomes about 0.502. Negative values
		// map to NaN.
		displayManager.setTemporaryBrightness(Display.DEFAULT_DISPLAY, value < 0 ? Float.NaN : value / 255f);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// mParameters comes from surfaceCreated, which runs before surfaceChanged. The supported
		// sizes are only logged.
		List<Camera.Size> supSize = mParameters.getSupportedPreviewSizes();
		for (Camera.Size size : supSize) {
			Log.d(TAG, "size, witdh:" + size.width + "height:" + size.height);
		}
		
		// The preview is forced to 176x144 whether or not that size is in the logged list.
		mParameters.setPreviewSize(176, 144);
		mParameters.set("antibanding", "60hz");
		mParameters.set("camera_enabled", "1");

		mCamera.setParameters(mParameters);
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException exception) {
		}

		// Starts the preview 100 ms later through CAMERA_TEST, once the display is attached.
		mHandler.sendEmptyMessageDelayed(CAMERA_TEST, 100);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			mCamera = Camera.open();
			mParameters = mCamera.getParameters();
		} else {
			// The old camera is released before reopening because Camera.open fails while a camera
			// is still held.
			mCamera.release();
			mCamera = Camera.open();
			mParameters = mCamera.getParameters();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// Drops a pending preview start so it cannot reach the camera after release.
			// TAKE_PICTURE is covered by the null check in its handler.
			mHandler.removeMessages(CAMERA_TEST);
			if (mPreviewing) {
				mCamera.stopPreview();
				mPreviewing = false;
			}
			mCamera.release();
			mCamera = null;
		}
	}

	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case CAMERA_TEST:
			Log.d(TAG, "CAMERA_TEST");
			// When both bits are set, the flash mode wins.
			if ((2 & mActiveFlag) > 0) {
				setCameraPreview(true, true);
			} else if ((1 & mActiveFlag) > 0) {
				setCameraPreview(true, false);
			}
			break;
		case TAKE_PICTURE:

			if (mCamera != null) {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				mCamera.setParameters(mParameters);
				// Only the JPEG callback acts. It posts CAMERA_TEST 1.2 s later, which restarts
				// the preview and schedules the next picture. This gives the loop preview, then 1
				// s, then picture, then 1.2 s, then preview again.
				mCamera.takePicture(new Camera.ShutterCallback() {
					public void onShutter() {
					}
				}, new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {
					}
				}, new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {
						mHandler.sendEmptyMessageDelayed(CAMERA_TEST, 1200);
					}
				});
			}
			break;
		case LCD_LIGHT:

			setLightBrightness(128);

			// cycle the brightness 0 -> 128 -> 255 -> 0
			if (0 == mCurrentBrightness) {
				mCurrentBrightness = 128;
			} else if (128 == mCurrentBrightness) {
				mCurrentBrightness = 255;
			} else {
				mCurrentBrightness = 0;
			}
			setLightBrightness(mCurrentBrightness);
			// Reposts itself every second until setLCDLight(false) removes it.
			mHandler.sendEmptyMessageDelayed(LCD_LIGHT, 1000);
			break;

		default:
			break;

		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing
		// here.
		return false;
	}

}
