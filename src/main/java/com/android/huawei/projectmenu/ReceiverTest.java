/*
 * Plays a looping sound at full music volume with an audio routing parameter set, and stops it on
 * request or when the activity stops. onCreate saves the audio mode and music volume, and onStop
 * puts them back. Start always stops any running player first, so mMediaPlayer holds at most one
 * player.
 */
package com.android.huawei.projectmenu;

import android.app.ListActivity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ReceiverTest extends ListActivity {
    

    private static final String TAG = "ReceiverTest";
    /**
     * Captured by saveAudioParameter and written back by restoreAudioParameter.
     */
    private int mPreMode = 0;
    private int mPreVolume = 0;
    /**
     * Null whenever nothing is playing; stopAudio uses this to decide whether there is a player to
     * release.
     */
    private MediaPlayer mMediaPlayer = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String[] items = { getString(R.string.common_aging_test_start),
                getString(R.string.common_aging_test_stop) };

        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items));
        saveAudioParameter();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        switch (position) {
        case 0:
            // Releasing first keeps a second tap on start from leaving the earlier player running.
            stopAudio();
            playAudio();
            break;
        case 1:
            stopAudio();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onStop() {
        // Stops playback before restoring, so the saved volume is applied after playback has
        // ended.
        stopAudio();
        restoreAudioParameter();
        super.onStop();
    }

public void playAudio(){
	// Runs before the player is created, so volume, mode and routing are changed even if creation
	// then fails.
	setAudioParameter();
	try{
            // MediaPlayer.create returns null on failure; the NullPointerException from setLooping
            // then falls into the second catch, which clears the field.
            mMediaPlayer = MediaPlayer.create(this, R.raw.music);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
	}catch(IllegalArgumentException e){
		mMediaPlayer  = null;
		Log.e(TAG,"playAudio error!");
	}catch(Exception e){
		mMediaPlayer = null;
		Log.e(TAG,"error: " + e.getMessage(),e);
	}
}
    private void stopAudio() {
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            // Sent only when a player was released, undoing the routing value set in
            // setAudioParameter.
            audioManager.setParameters("mmi_routing=0");
            Log.d(TAG, "mmi_routing=0");
        }
    }

    private void setAudioParameter() {
        AudioManager audioManager =(AudioManager)getSystemService(AUDIO_SERVICE);
        int max =audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Raises the music stream to its maximum; FLAG_PLAY_SOUND plays the volume-change sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max,
                AudioManager.FLAG_PLAY_SOUND);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setParameters("mmi_routing=1");
        Log.d(TAG, "mmi_routing=1");
    }

    private void saveAudioParameter() {
        AudioManager audioManager =(AudioManager)getSystemService(AUDIO_SERVICE);
        mPreMode = audioManager.getMode();
        mPreVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void restoreAudioParameter() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(mPreMode);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreVolume,
                AudioManager.FLAG_PLAY_SOUND);
    }
}
