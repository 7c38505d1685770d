/*
 * Tests aging screens reached from the aging menu: mic record and playback, vibrator patterns,
 * sensor and gyroscope readouts, SD card copying and key counts. Screens open by menu row through
 * AgingMenuTest.open, and idle advances the main looper to run their delayed steps. Some checks
 * read private fields by reflection: the mic handler, the SD card worker threads and a static
 * gyroscope array. That array is zeroed before each sensor test because it outlives the screen. SD
 * card tests run real threads on host files, so they wait on wall-clock time and remove
 * /sdcard/temp afterwards.
 */
package com.android.huawei.projectmenu;

import static com.android.huawei.projectmenu.AgingMenuTest.idle;
import static com.android.huawei.projectmenu.AgingMenuTest.open;
import static com.android.huawei.projectmenu.AgingMenuTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The mic, vibrator, sensor, SD card and key-count aging screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAgingTest {
    /**
     * Gyroscope text after turn. The second event's rates (0.5, 1, -1) rad/s times the 2 s since
     * the first event give (1, 2, -2).
     */
    private static final String ANGLES = "Gyroscope:\nangle[0]=1.0\nangle[1]=2.0\nangle[2]=-2.0";
    private AudioManager audio;
    private MicAging mic;

    /** Opens the row's mic test. */
    private void openMic(int row) throws Exception {
        // Kept so tests can read the audio parameters the screen sets.
        audio = Phone.lenientAudio();
        mic = open(row);
        mic.findViewById(R.id.mic_aging_on).performClick();
        // Status is empty just after Start. idle(0) then runs the posted start, which makes the
        // first recording.
        assertEquals("", text(mic, R.id.mic_current_status));
        idle(0);
    }

    private String[] recordings() {
        // Names in the screen's private recordings folder: a playback deletes the file, and each
        // new recording adds one.
        return mic.getDir("recordings", Context.MODE_PRIVATE).list();
    }

    private void assertStoppedByError() {
        // System.currentTimeMillis runs on the host's clock, not Robolectric's: only the form is known.
        assertTrue(text(mic, R.id.mic_current_status).matches("stop by error, run time:\\d+ s"));
        assertTrue(mic.findViewById(R.id.mic_aging_on).isEnabled());
    }

    @Test
    public void micStartRecordsPlaysBackAndRecordsAgainUntilStop() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openMic(6);
        // Row 6 asks for "secondMic"; row 5, in the next test, asks for "masterMic".
        assertEquals("secondMic", shadowOf(audio).getParameter("dualmic_type"));
        String first = recordings()[0];
        // Playback after a minute, 3 s long; the file goes 2 s after its end, a new recording 1 s later.
        idle(60 * 1000 + 3000 + 2000);
        // At 65 s the first file is gone and no new one exists yet.
        assertEquals(0, recordings().length);
        // One more second brings a recording under a new name.
        idle(1000);
        assertNotEquals(first, recordings()[0]);
        // Stop removes the current recording and enables Start again.
        mic.findViewById(R.id.mic_aging_off).performClick();
        assertEquals(0, recordings().length);
        assertTrue(mic.findViewById(R.id.mic_aging_on).isEnabled());
    }

    @Test
    public void micFailedPlaybackOrRecordingStopsWithTheRunTime() throws Exception {
        // With no media info, the playback at one minute fails to prepare and stops the cycle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        openMic(5);
        assertEquals("masterMic", shadowOf(audio).getParameter("dualmic_type"));
        idle(60 * 1000);
        assertStoppedByError();
        assertEquals(0, recordings().length);
        // With a plain file in place of the folder, the recording made at start fails at once.
        File dir = mic.getDir("recordings", Context.MODE_PRIVATE);
        dir.delete();
        assertTrue(dir.createNewFile());
        try {
            openMic(5);
            assertStoppedByError();
            // The failed recording ended the cycle: nothing is left to delete the file later.
            assertFalse(((Handler) ReflectionHelpers.getField(mic, "mHandler")).hasMessages(3));
        } finally {
            dir.delete();
        }
    }

    /** Leaves the screen as Back does. */
    private static void leave(Activity screen) {
        // A bare Instrumentation calls the lifecycle methods directly, as Back would.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
    }

    @Test
    public void micLeftWhileRunningRecordsNoMore() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openMic(5);
        String[] first = recordings();
        leave(mic);
        // By then a cycle left running would have played, deleted and recorded again.
        idle(60 * 1000 + 3000 + 3000);
        // Same names as before leaving: no step of the cycle ran after the screen was left.
        assertArrayEquals(first, recordings());
    }

    @Test
    public void vibratorRowsRunTheirPatternsUntilPressedAgainOrLeft() throws Exception {
        Class<?>[] types = {CommonVibratorAgingTest.class, LinearVibratorAgingTest.class};
        // Patterns by row: common is 1000 ms off then 2000 ms on, linear 0 then 2000. Repeat index
        // 0 loops the pattern.
        long[][] patterns = {{1000, 2000}, {0, 2000}};
        for (int row = 0; row < 2; row++) {
            // A fresh menu each round, because the previous screen was left paused.
            VibratorAgingTest ways = open(7);
            assertEquals(2, ways.getListView().getCount());
            shadowOf(ways.getListView()).performItemClick(row);
            Activity screen = Phone.startNext();
            assertEquals(types[row], screen.getClass());
            Button button = (Button) screen.findViewById(R.id.vibrator_button);
            ShadowVibrator vibrator = shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE));
            button.performClick();
            assertArrayEquals(patterns[row], vibrator.getPattern());
            assertEquals(0, vibrator.getRepeat());
            assertEquals("true Stop", vibrator.isVibrating() + " " + button.getText());
            button.performClick();
            assertEquals("false Start", vibrator.isVibrating() + " " + button.getText());
            // The third press starts vibrating again, so only the pause below can stop it.
            button.performClick();
            new Instrumentation().callActivityOnPause(screen);
            assertEquals("false Start", vibrator.isVibrating() + " " + button.getText());
        }
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE));
    }

    /** Gives the phone its five sensors, clears the kept angles and opens the menu's row. */
    private static <T extends Activity> T openSensors(Class<T> screen, int row) throws Exception {
        for (int type : new int[] {Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT, Sensor.TYPE_ACCELEROMETER,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
            // Registers each sensor type the two screens listen to.
            sensors().addSensor(ShadowSensor.newInstance(type));
        }
        // The static angles outlive each screen, so they are zeroed to stop earlier tests' turns
        // from adding up.
        ReflectionHelpers.setStaticField(screen, "mGyroscope_Values", new float[3]);
        return open(row);
    }

    private static void send(int type, long timestamp, float... values) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(type)).setValues(values).setTimestamp(timestamp).build());
        // Runs any UI update the listener posted.
        idle(0);
    }

    /** Two gyroscope events 2 s apart, the second at (0.5, 1, -1) rad/s: the angles become ANGLES. */
    private static void turn() {
        // The first event only sets the start time. Its rates of 9 are not counted, since ANGLES
        // comes from the second event's rates over the 2 s gap.
        send(Sensor.TYPE_GYROSCOPE, 1000000000L, 9f, 9f, 9f);
        send(Sensor.TYPE_GYROSCOPE, 3000000000L, 0.5f, 1f, -1f);
    }

    @Test
    public void sensorTestShowsEachSensorsValues() throws Exception {
        SensorTest screen = openSensors(SensorTest.class, 9);
        send(Sensor.TYPE_PROXIMITY, 1, 3f);
        send(Sensor.TYPE_LIGHT, 1, 120f);
        send(Sensor.TYPE_ACCELEROMETER, 1, 0.5f, -9.5f, 1.5f);
        send(Sensor.TYPE_MAGNETIC_FIELD, 1, 20f, 30f, -40f);
        turn();
        assertEquals("Proximity Sensor:\n3.0", text(screen, R.id.approachSen));
        assertEquals("Ambient Light Sensor:\n120.0", text(screen, R.id.envSen));
        assertEquals("Accelerometer:\nGx 0.5 \nGy -9.5 \nGz 1.5", text(screen, R.id.accelerometerSen));
        assertEquals("Magnetic Sensor:\n20.0\n30.0\n-40.0", text(screen, R.id.magneticSen));
        assertEquals(ANGLES, text(screen, R.id.gyroscopeSen));
    }

    @Test
    public void gyroscopeTestShowsItsAnglesOnlyWhileOn() throws Exception {
        GyroscopeTest screen = openSensors(GyroscopeTest.class, 10);
        turn();
        // While off, events change no text.
        assertEquals("", text(screen, R.id.gyroscope_sen_data));
        screen.findViewById(R.id.gyro_operat_button).performClick();
        assertEquals("Turn Gyroscope Off", text(screen, R.id.gyro_operat_button));
        // Once on, the angles taken during turn while off appear; zero rates over the next 2 s add
        // nothing.
        send(Sensor.TYPE_GYROSCOPE, 5000000000L, 0f, 0f, 0f);
        assertEquals(ANGLES, text(screen, R.id.gyroscope_sen_data));
        screen.findViewById(R.id.gyro_operat_button).performClick();
        // Off again: 1 rad/s over 2 s would add 2 to each angle, yet the text stays the same.
        send(Sensor.TYPE_GYROSCOPE, 7000000000L, 1f, 1f, 1f);
        assertEquals(ANGLES, text(screen, R.id.gyroscope_sen_data));
    }

    @Test
    public void gyroscopeAnglesLeaveOutTheTimeSpentPaused() throws Exception {
        SensorTest sensor = openSensors(SensorTest.class, 9);
        GyroscopeTest gyro = openSensors(GyroscopeTest.class, 10);
        gyro.findViewById(R.id.gyro_operat_button).performClick();
        send(Sensor.TYPE_GYROSCOPE, 1, 5f, 5f, 5f);
        // After pause and resume, the first event again only sets the start time. turn then gives
        // ANGLES, and the rates of 5 before the pause are not counted.
        for (Activity screen : new Activity[] {sensor, gyro}) {
            new Instrumentation().callActivityOnPause(screen);
            new Instrumentation().callActivityOnResume(screen);
        }
        turn();
        assertEquals(ANGLES, text(sensor, R.id.gyroscopeSen));
        assertEquals(ANGLES, text(gyro, R.id.gyroscope_sen_data));
    }

    private static final File SD_TEMP = new File("/sdcard/temp");
    /**
     * Read before the test writes, so cleanup removes /sdcard only if this run created it.
     */
    private final boolean hadSdcard = new File("/sdcard").exists();
    private SDCardTest sd;

    /** Opens the SD card test on a card with room (100000 free blocks of 4 KB); returns its button. */
    private Button openSdCardTest() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
        sd = open(13);
        return (Button) sd.findViewById(R.id.sdcard_test);
    }

    private static void waitFor(File file) throws Exception {
        // Polls up to 10 s of wall-clock time, because the copy runs on a real thread that idle
        // does not drive.
        for (long end = System.currentTimeMillis() + 10000; !file.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
    }

    private void join(String thread) throws Exception {
        Thread worker = ReflectionHelpers.getField(sd, thread);
        // A bounded join makes the check fail rather than hang when a thread does not end.
        worker.join(10000);
        assertFalse(worker.isAlive());
    }

    @After
    public void removeSdCardCopies() {
        if (sd != null) {
            // deleteDir is the screen's own method. /sdcard then goes only if it was absent before
            // the test and is now empty.
            sd.deleteDir(SD_TEMP.getPath());
            if (!hadSdcard) {
                new File("/sdcard").delete();
            }
        }
    }

    @Test
    public void sdCardTestCopiesMusicUntilStopThenDeletesTheFolder() throws Exception {
        Button button = openSdCardTest();
        button.performClick();
        idle(0);
        assertEquals("Stop SD Card Test", button.getText().toString());
        // Waiting for file 3 lets the test compare file 2, which must be complete by then.
        waitFor(new File(SD_TEMP, "3_music.mp3"));
        button.performClick();
        join("copyThread");
        // Each copy must match the raw music resource, read here from the source tree.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/music.wav")),
                Files.readAllBytes(new File(SD_TEMP, "2_music.mp3").toPath()));
        // Runs what the stop posted. The delete thread must then end, taking the folder with it.
        idle(0);
        join("deleteThread");
        assertFalse(SD_TEMP.exists());
        assertEquals("Start SD Card Test", button.getText().toString());
    }

    @Test
    public void sdCardTestSurvivesAFileItCannotOpenAndEndsOldCopies() throws Exception {
        Button button = openSdCardTest();
        // A folder where the first copy goes: its file cannot be opened.
        new File(SD_TEMP, "0_music.mp3").mkdirs();
        button.performClick();
        idle(0);
        File second = new File(SD_TEMP, "1_music.mp3");
        // The copy moves past the folder to the next file name.
        waitFor(second);
        assertTrue(second.exists());
        Thread first = ReflectionHelpers.getField(sd, "copyThread");
        Throwable[] crash = {null};
        // Captures any uncaught exception from the first copy thread, so its absence can be
        // asserted.
        first.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Holding the resources keeps the copy within its file while stop and start are tapped.
        synchronized (sd.getAssets()) {
            Thread.sleep(100);
            // Stop then Start: the first thread must end on its own while a new one begins.
            button.performClick();
            button.performClick();
            idle(0);
        }
        first.join(10000);
        assertFalse(first.isAlive());
        assertNull(crash[0]);
        // Leaving while the second copy runs must end that thread too.
        leave(sd);
        join("copyThread");
    }

    @Test
    public void keyCountWithoutItsNodeShowsTheToast() throws Exception {
        open(15);
        // The key-count node is missing here, so the screen can only show this toast.
        assertEquals("Key count value is null! pls contact bottom team!", ShadowToast.getTextOfLatestToast());
    }
}
