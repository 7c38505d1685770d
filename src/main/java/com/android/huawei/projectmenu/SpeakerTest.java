/*
 * Loops a raw sound at maximum music volume, started and stopped from a two-item list, and
 * restores the previous audio mode and volume in onStop. The previous settings are saved once in
 * onCreate, before maximum volume is applied. playAudio reapplies the audio settings each time,
 * and stopAudio releases the player. HOME and POWER key-downs are consumed while a player exists,
 * and extra window flags are added on each resume.
 */
package com.android.huawei.projectmenu;

import android.app.ListActivity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SpeakerTest extends ListActivity {
    private static final String TAG = "SpeakerTest";
    /**
     * Defaults hold only until saveAudioParameter runs in onCreate; onStop writes them back.
     */
    private int mPreMode = AudioManager.MODE_NORMAL;
    private int mPreVolume = 0;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Both values are added to the window flags in onResume.
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER_HOME = 1 << 31;
    public static final int FLAG_KEYEVENT_PASS_TO_USER = 1 << 27;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String[] items = new String[2];
        items[0] = getString(R.string.common_aging_test_start);
        items[1] = getString(R.string.common_aging_test_stop);
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Save must come before set; in the other order the saved volume would already be the
        // maximum.
        saveAudioParameter();
        setAudioParameter();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        switch (position) {
            case 0:
                // Stopping first ensures a repeated Start never leaves an earlier looping player
                // running unreleased.
                stopAudio();
                playAudio();
                break;
            case 1:
                stopAudio();
                break;
        }
    }

    @Override
    protected void onStop() {
        // The saved values come from onCreate only, so every onStop restores that same snapshot.
        stopAudio();
        restoreAudioParameter();
        super.onStop();
    }

    /**
     * play speaker sound
     */
    public void playAudio() {
        setAudioParameter();
        try {
            // create returns null when the resource can't be prepared; the NullPointerException
            // from setLooping then falls into the generic catch, leaving mMediaPlayer null.
            mMediaPlayer = MediaPlayer.create(this, R.raw.speaker);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            mMediaPlayer = null;
            Log.e(TAG, "playAudio error!");
        } catch (Exception e) {
            mMediaPlayer = null;
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    /**
     * stop playing speaker voice
     */
    private void stopAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            // Releasing and nulling the player also ends the HOME/POWER swallowing in onKeyDown.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * set audio mode to normal and set max voice
     */
    private void setAudioParameter() {
        AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                AudioManager.FLAG_PLAY_SOUND);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * save audio mode and voice used to restore after test
     */
    private void saveAudioParameter() {
        AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        mPreMode = audioManager.getMode();
        mPreVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * restore audio mode and voice
     */
    private void restoreAudioParameter() {
        AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(mPreMode);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreVolume,
                AudioManager.FLAG_PLAY_SOUND);
    }

    protected void onResume() {
        super.onResume();
        Window mWindow = getWindow();
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mWindow.addFlags(FLAG_KEYEVENT_PASS_TO_USER);
        mWindow.addFlags(FLAG_KEYEVENT_PASS_TO_USER_HOME);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow HOME and POWER while the speaker is playing
        if (keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_POWER) {
            // Keys are consumed only while a player exists; after Stop they reach the default
            // handling.
            if (mMediaPlayer != null) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
