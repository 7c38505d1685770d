/*
 * Runs a microphone aging loop: the start button records from the chosen mic into a private AMR
 * file, and a Handler driven by delayed messages then plays it back, deletes it and records again
 * until the stop button, an error or teardown ends it. mState records whether the recorder or the
 * player is live, and stop() reads it to release the right one, so each record, play and delete
 * step calls stop() first. The music stream is forced to full volume in normal mode on create, and
 * the earlier mode and volume are saved beforehand and put back in onStop. A "key_type" extra of
 * "second" selects the second mic.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import android.system.ErrnoException;
import libcore.io.Libcore;
import android.system.StructStat;

public class MicAging extends Activity {
	private static final int EVENT_RECORD = 1;
	private static final int EVENT_PLAY = 2;
	private static final int EVENT_DEL_FILE = 3;
	/**
	 * Gap in ms between steps; from the end of playback to the next recording there are three such
	 * gaps: completion, callback, delete, record.
	 */
	private static final int EVENT_INTERVAL_TIME = 1 * 1000;
	private static final int EVENT_PLAY_CALLBACK = 4;

	/**
	 * RECORD_TIME ends a recording that no EVENT_PLAY cuts short, and PLAY_TIME is how long after
	 * the start button the first recording is stopped and played.
	 */
	private static final int RECORD_TIME = 10 * 60 * 1000;// ms
	private static final int PLAY_TIME = 1 * 60 * 1000;// ms

	private static final String TAG = "MicAging";
	private static final String AUDIO_PREFIX = "recording";

	private static final int IDLE = 0;
	private static final int RECORDING = 1;
	private static final int PLAYING = 2;

	// 0 = master mic, 1 = second mic
	private int mType = 0;
	/**
	 * Only one of RECORDING and PLAYING holds at a time, and a failed start leaves IDLE, so stop()
	 * then releases nothing.
	 */
	private int mState = IDLE;
	/**
	 * Filled by saveAudioParameter and written back by restoreAudioParameter.
	 */
	private int mPreMode = 0;
	private int mPreVolume = 0;
	/**
	 * Base time for the run time that handleError shows.
	 */
	private long mStartTime = 0;

	private Button mBtnMicOn = null;
	private Button mBtnMicOff = null;
	private TextView mTxtMsg = null;
	private File mSampleFile = null;
	private MediaPlayer mMediaPlayer = null;
	private MediaRecorder mRecorder = null;
	private AudioManager mAudioManager = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(null != intent){
			Bundle bundle = intent.getExtras();
			String type = (bundle != null) ? bundle.getString("key_type") : null;
			if("second".equals(type))
				mType = 1;
		}
	  
		setContentView(R.layout.mic_aging);
	  
		mBtnMicOn = (Button) findViewById(R.id.mic_aging_on);
		mBtnMicOff = (Button) findViewById(R.id.mic_aging_off);
	  
		mTxtMsg = (TextView) findViewById(R.id.mic_current_status);
  
		mBtnMicOn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example trace: the press is at t=0, recording starts at once, and EVENT_PLAY
				// fires at 60 s, so the first file holds about one minute.
				mStartTime = System.currentTimeMillis();
				mHandler.sendEmptyMessage(EVENT_RECORD);
				mHandler.sendEmptyMessageDelayed(EVENT_PLAY, PLAY_TIME);
				updateBtnStatus(true);
			}
		});
	  
		mBtnMicOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All four message kinds are cleared before stop() so that no queued step starts
				// the loop again after the user ends it.
				mHandler.removeMessages(EVENT_RECORD);
				mHandler.removeMessages(EVENT_PLAY);
				mHandler.removeMessages(EVENT_DEL_FILE);
				mHandler.removeMessages(EVENT_PLAY_CALLBACK);
				stop();
				deleteFile();
				updateBtnStatus(false);
			}
		});
	  
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saving must come before setting, or the saved values would be the forced full volume and
		// normal mode.
		saveAudioParameter();
		setAudioParameter();
		updateBtnStatus(false);
	}
  
	@Override
	protected void onStop() {
		stop();
		restoreAudioParameter();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending message of every kind.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
  
	private void startRecording() {
		// Releasing any live recorder or player first keeps at most one media object open.
		stop();
		if(1 == mType){
			mAudioManager.setParameters("dualmic_type=secondMic");
			Log.d(TAG, "second mic");
		}
		else{
			mAudioManager.setParameters("dualmic_type=masterMic");
			Log.d(TAG, "master mic");
		}
		
		try {
			// createTempFile adds a unique part between prefix and suffix in the private
			// "recordings" dir, so each cycle writes a new file.
			mSampleFile = File.createTempFile(AUDIO_PREFIX, ".amr", getDir("recordings", Context.MODE_PRIVATE));
		} catch (IOException e) {
			Log.e(TAG, "Unable to access temp file!");
			handleError();
			return;
		}
	  
		mRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, then output format, then encoder and output
		// file, then prepare and start.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
  
		try {
			mRecorder.prepare();
			mRecorder.start();
			mState = RECORDING;
		} catch (IOException e) {
			Log.e(TAG, "Internal application error!");
			// mState is still IDLE from the stop() above, so the handler queues no EVENT_DEL_FILE,
			// and handleError ends the loop.
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			handleError();
		}
	}
  
	private void stopRecording() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			Log.d(TAG, "stopRecording ");
		} else {
			Log.d(TAG, "stopRecording null");
		}
	}
	
	private void stop(){
		if(mState == RECORDING){
			Log.d(TAG, "stop recording");
			stopRecording();
		}
		else if(mState == PLAYING){
			Log.d(TAG, "stop playing");
			stopAudio();
		}
		
		// Reset even when nothing was live, so a repeated stop() is a no-op.
		mState = IDLE;
	}
  
	private void playAudio() {
		stop();
	  
		// A file that was never created or is already deleted cannot be played, and that ends the
		// loop through handleError.
		if (mSampleFile != null && mSampleFile.exists()) {
			String tmpFilePath = mSampleFile.getAbsolutePath();
			// Mode set using the file's own uid and gid before it is opened for playback.
			chmodFile(tmpFilePath);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(mPlayCompleteListener);
	      
			FileInputStream in = null;
			try {
				in = new FileInputStream(mSampleFile);
				mMediaPlayer.setDataSource(in.getFD());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// PLAYING is set only after start returns, so after an exception stop() does not
				// touch the released player.
				mState = PLAYING;
			} catch (Exception e) {
				mMediaPlayer.release();
				mMediaPlayer = null;
				Log.e(TAG, "error: " + e.getMessage(), e);
				handleError();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.w(TAG, "close failed: " + e);
					}
				}
			}
		} else {
			handleError();
		}
	}
  
	private void stopAudio() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			Log.e(TAG, "stopAudio");
		} else {
			Log.e(TAG, "stopAudio null");
		}
	}
  
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
  
			case EVENT_RECORD:
				startRecording();
				// The recording is deleted after RECORD_TIME unless an EVENT_PLAY removes this
				// message first. A recording that failed to start has ended the cycle.
				if (mState == RECORDING) {
					sendEmptyMessageDelayed(MicAging.EVENT_DEL_FILE, RECORD_TIME);
				}
				break;
	         
			case EVENT_PLAY:
				// Cancels the pending 10-minute delete; playAudio's own stop() then ends the
				// recording, so the file it plays is the one just recorded.
				mHandler.removeMessages(MicAging.EVENT_DEL_FILE);
				playAudio();
				break;
	         
			case EVENT_DEL_FILE:
				stop();
				deleteFile();
				// Queues the next recording and so restarts the cycle; EVENT_PLAY is queued only
				// by the start button, so later recordings end by this 10-minute delete.
				sendEmptyMessageDelayed(MicAging.EVENT_RECORD, EVENT_INTERVAL_TIME);
				break;
	         
			case EVENT_PLAY_CALLBACK:
				// Second one-second step of the chain from completion to delete to the next
				// recording.
				sendEmptyMessageDelayed(MicAging.EVENT_DEL_FILE, EVENT_INTERVAL_TIME);
				break;

			default:
				break;
			}
		}
	};
  
	private MediaPlayer.OnCompletionListener mPlayCompleteListener = new MediaPlayer.OnCompletionListener() {
  
		public void onCompletion(MediaPlayer mp) {
			// The player ended by itself, so stop() releases it and returns mState to IDLE before
			// the next step is queued.
			stop();
			mHandler.sendEmptyMessageDelayed(EVENT_PLAY_CALLBACK, EVENT_INTERVAL_TIME);
		}
	};
	
	private void setAudioParameter(){	
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);		
		// The music stream is used here, which is also the stream whose volume is saved and
		// restored.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
		mAudioManager.setMode(AudioManager.MODE_NORMAL); 	
	}
	
	private void saveAudioParameter(){
		mPreMode = mAudioManager.getMode();
		mPreVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	private void restoreAudioParameter(){
		mAudioManager.setMode(mPreMode);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreVolume, AudioManager.FLAG_PLAY_SOUND);
	}
	
	private void updateBtnStatus(boolean ifStart){
		if(ifStart){
			mTxtMsg.setText("");
			mBtnMicOn.setEnabled(false);
			mBtnMicOff.setEnabled(true);
		}
		else{
			mBtnMicOn.setEnabled(true);
			mBtnMicOff.setEnabled(false);
		}
	}
	
	/**
	 * Clears every step, shows seconds since the start press and resets the buttons; example:
	 * start at 1,000,000 ms and error at 1,125,700 ms gives 125,700 / 1000 = 125 s, since integer
	 * division drops the remainder.
	 */
	private void handleError(){
		mHandler.removeMessages(EVENT_RECORD);
		mHandler.removeMessages(EVENT_PLAY);
		mHandler.removeMessages(EVENT_DEL_FILE);
		mHandler.removeMessages(EVENT_PLAY_CALLBACK);
		int count = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
		mTxtMsg.setText("stop by error, run time:" + count + " s");
		deleteFile();
        updateBtnStatus(false);
	}
	
	private void deleteFile() {
		// stop() first, so the recorder or player no longer holds the file when it is deleted.
		stop();
	  
		if (mSampleFile != null && mSampleFile.exists()) {
			String tmpFilePath = mSampleFile.getAbsolutePath();
			chmodFile(tmpFilePath);
			mSampleFile.delete();
			Log.d(TAG, "deleteFile");
		}
	}
		
	private void chmodFile(String path) {
		int mode = 0x180;// 0600;
		StructStat stat = null;
		try {
			// stat supplies the current owner and group, so setPermissions changes only the mode
			// bits.
			stat = Libcore.os.stat(path);
		} catch (ErrnoException e) {
			Log.w(TAG, "stat(" + path + ") result: " + e);
		}
		FileUtils.setPermissions(path, mode, stat.st_uid, stat.st_gid);
	}
}
