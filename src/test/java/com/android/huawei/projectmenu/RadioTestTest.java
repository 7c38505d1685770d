/*
 * Drives the radio-test screens under Robolectric: the menu rows and the SIM mode dialog, the
 * network status screen for each modem type, the mixed-test checkboxes, and the loads RunActivity
 * starts. Modem items are read and written through Phone.item. save and restore put card_mode and
 * network_status_6260 back because tests change them. Commands sent from a background thread are
 * awaited by sleeping and idling the main looper, while timed work such as status polling and
 * brightness steps is advanced with idleFor.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioTestTest {
    /**
     * Item values from before each test, written back after it so one test's changes don't reach
     * the next.
     */
    private String cardMode;
    private String status6260;

    @Before
    public void save() throws Exception {
        cardMode = Phone.item("card_mode");
        status6260 = Phone.item("network_status_6260");
    }

    @After
    public void restore() throws Exception {
        Phone.item("card_mode", cardMode);
        Phone.item("network_status_6260", status6260);
    }

    /** Idles the main looper until the background command's result shows. */
    private static void idleUntil(java.util.function.BooleanSupplier shown) throws Exception {
        // Polls at most 200 times, 50 ms apart, which is about 10 seconds; it returns without
        // failing if the result never shows, and the assertion that follows then reports it.
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            Thread.sleep(50);
            // The background result is handled on the main looper, so each wait also idles it to
            // let that message run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RadioTest radio() throws Exception {
        return Phone.start(new Intent("com.android.huawei.RADIO_TEST"));
    }

    /**
     * Clicks a row and returns the class name the started intent resolves to through the manifest,
     * without starting that activity.
     */
    private static String clickedScreen(RadioTest radio, int row) {
        shadowOf(radio.getListView()).performItemClick(row);
        return radio.getPackageManager().resolveActivity(Phone.nextStarted(), 0).activityInfo.name;
    }

    /** Resolves the intent through the manifest and sets up that activity, keeping its controller. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> controller(Intent intent) throws Exception {
        // The cast to Class<T> is unchecked, so the caller's type must match the activity the
        // manifest resolves, or get() fails with ClassCastException; setClassName makes the intent
        // explicit so the built activity receives it as its own.
        String name = Phone.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<T>) Class.forName(name), intent.setClassName(Phone.app(), name))
                .setup();
    }

    /**
     * getDeclaredField only finds fields declared on the activity's own class, not inherited ones;
     * setAccessible lets private fields be read.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by ms, running the delayed messages due in that window,
     * such as status polls or brightness steps.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void balongRowsOpenStatusMixedTestAndTheSimModeDialogWithItsResult() throws Exception {
        // With card_mode 1, the SIM mode dialog opens with its second row (position 1) checked.
        Phone.item("card_mode", "1");
        RadioTest radio = radio();
        assertEquals(Arrays.asList("Network Status", "Mixed Test", "SIM Mode Switch"),
                Phone.rows(radio.getListAdapter()));
        assertEquals(CurrentNetworkStatus.class.getName(), clickedScreen(radio, 0));
        assertEquals(MixedTestActivity.class.getName(), clickedScreen(radio, 1));

        // Row 2 shows a single-choice dialog instead of starting an activity.
        shadowOf(radio.getListView()).performItemClick(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0); // at^cqst=0, sent from a thread
        // The result dialog replaces the choice dialog once the background command finishes, so a
        // changed latest dialog marks completion.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("0", Phone.item("card_mode"));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(radio.getString(R.string.success_AT), shadowOf(success).getMessage().toString());
        // Confirming the success dialog reboots with the reason "reboot".
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager power = (PowerManager) radio.getSystemService(Context.POWER_SERVICE);
        assertEquals(Arrays.asList("reboot"), shadowOf(power).getRebootReasons());

        // After Phone.refuse on card_mode, the same dialog is clicked again. The failure shows
        // only as a toast, so the latest dialog is still the earlier success one.
        Phone.refuse("card_mode");
        shadowOf(dialog).clickOnItem(1); // at^cqst=1, refused
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(radio.getString(R.string.fail_AT), ShadowToast.getTextOfLatestToast());
        assertEquals(success, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void balongStatusShowsTheKeptFieldsAndPollsUntilPaused() throws Exception {
        // The modem type property selects the status format; balong shows the named fields listed
        // below, with srv_domain taken from a string resource.
        SystemProperties.set("ro.modem.type", "balong");
        ActivityController<CurrentNetworkStatus> status = controller(new Intent("com.android.huawei.QUERYNETWORKSTATUS"));
        assertEquals("srv_status:Service Available\nsrv_domain:" + status.get().getString(R.string.ps_cs)
                + "\nroam_status:Not Roaming\nsim_state:SIM Usable\nsysmode_name:WCDMA\nsubmode_name:WCDMA\n",
                text(status.get(), R.id.radiostatus));

        // The property is switched to 6260 while the screen is up; after 5 seconds of looper time
        // the next poll shows the 6260 format, which starts with mode:1.
        SystemProperties.set("ro.modem.type", "6260");
        idleFor(5000);
        assertTrue(text(status.get(), R.id.radiostatus).startsWith("mode:1\n"));
        // After pause, the 6260 item is changed, yet 20 seconds later the text still starts with
        // mode:1, so no poll ran after pause.
        status.pause();
        Phone.item("network_status_6260", "+XCELLINFO: 2,1,460,00,1,2,3");
        idleFor(20000);
        assertTrue(text(status.get(), R.id.radiostatus).startsWith("mode:1\n"));
    }

    @Test
    public void infineonStatusShowsCellInfoSignalQualityAndHspa() throws Exception {
        // With 6260, three views are filled: the cell info lines, the signal quality and the HSPA
        // value.
        SystemProperties.set("ro.modem.type", "6260");
        CurrentNetworkStatus status = Phone.start(new Intent("com.android.huawei.QUERYNETWORKSTATUS"));
        assertEquals("mode:1\ntype:0\nMCC:460\nMNC:01\nLAC:2540\nCI:5a3f1\nscrambling_code:120\n"
                + "dl_frequency:10713\nrscp:-85\necn0:-6\n", text(status, R.id.radiostatus));
        assertEquals("signalQuality : 20", text(status, R.id.signal_quality));
        assertEquals("HSPAInfo : 1", text(status, R.id.hspa));
    }

    @Test
    public void eachMixedTestBoxSetsItsRunFlagBit() throws Exception {
        // boxes[i] pairs with bits[i]; each box checked alone yields one run_flag bit, for example
        // cbxVibrator gives 0x4 and cbxLCD gives 0x10; the default of -1 reveals a missing extra.
        int[] boxes = {R.id.cbxLCD, R.id.cbxFlash, R.id.cbxSpeaker, R.id.cbxPreview, R.id.cbxVibrator};
        int[] bits = {0x10, 0x2, 0x8, 0x1, 0x4};
        for (int i = 0; i < boxes.length; i++) {
            // A fresh screen is started for each box so only that box is checked.
            MixedTestActivity mixed = Phone.start(new Intent("android.intent.action.MIXEDTEST"));
            ((CheckBox) mixed.findViewById(boxes[i])).setChecked(true);
            mixed.findViewById(R.id.btnStart).performClick();
            Intent run = Phone.nextStarted();
            assertEquals(RunActivity.class.getName(),
                    mixed.getPackageManager().resolveActivity(run, 0).activityInfo.name);
            assertEquals(bits[i], run.getIntExtra("run_flag", -1));
        }
    }

    @Test
    public void runActivityRunsTheLoadsOnResumeAndStopsThemOnPause() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every media source reports a 1000 ms duration with no preparation delay so players can
        // start; the create listener collects each MediaPlayer RunActivity makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioManager audio = (AudioManager) Phone.app().getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 4 so the test can see it raised to the maximum while running and put
        // back to 4 on pause.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        MixedTestActivity mixed = Phone.start(new Intent("android.intent.action.MIXEDTEST"));
        // Flash stays unchecked; the four checked boxes give run_flag 0x10|0x8|0x1|0x4 = 0x1D.
        for (int box : new int[] {R.id.cbxLCD, R.id.cbxSpeaker, R.id.cbxPreview, R.id.cbxVibrator}) {
            ((CheckBox) mixed.findViewById(box)).setChecked(true);
        }
        mixed.findViewById(R.id.btnStart).performClick();
        ActivityController<RunActivity> run = controller(Phone.nextStarted());
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) run.get().findViewById(R.id.surface)).getFakeSurfaceHolder();
        // The fake holder does not call back by itself, so surfaceCreated and then a 176x144
        // surfaceChanged are sent by hand before the preview is checked.
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 176, 144);
        idleFor(100);

        Vibrator vibrator = (Vibrator) Phone.app().getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern {2000, 1000} waits 2000 ms and then vibrates 1000 ms; repeat index 0 loops it
        // until cancelled.
        assertArrayEquals(new long[] {2000, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertEquals(1, players.size());
        assertEquals(R.raw.speaker, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isLooping() && players.get(0).isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Camera camera = (Camera) field(run.get(), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Brightness starts at 128 and reaches 255 after one second of looper time.
        assertEquals(128, field(run.get(), "mCurrentBrightness"));
        idleFor(1000);
        assertEquals(255, field(run.get(), "mCurrentBrightness"));

        // Pausing ends every load: the vibrator is cancelled, the player reaches END, the volume
        // returns to 4 and the preview stops.
        run.pause();
        assertTrue(shadowOf(vibrator).isCancelled());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(shadowOf(camera).isPreviewing());
        // Three more seconds leave mCurrentBrightness at 255, so no brightness change runs after
        // pause.
        idleFor(3000);
        assertEquals(255, field(run.get(), "mCurrentBrightness"));
    }
}
