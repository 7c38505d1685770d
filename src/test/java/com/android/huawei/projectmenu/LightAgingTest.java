/*
 * Opens the light aging screens through AgingMenuTest.open and reads the levels they write to
 * device items. Timed steps are sampled by waiting through AgingMenuTest.idle between reads. The
 * flash and torch screens work on background threads. Their tests find the threads a click
 * started, join them with timeouts and inspect private fields. After each test, restore() puts
 * light_0 back to 255, light_2 to 0 and flash_light to 0.
 */
package com.android.huawei.projectmenu;

import static com.android.huawei.projectmenu.AgingMenuTest.idle;
import static com.android.huawei.projectmenu.AgingMenuTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The LCD, backlight, key light, flash and torch aging screens. */
@RunWith(RobolectricTestRunner.class)
public class LightAgingTest {
    @After
    public void restore() throws Exception {
        Phone.item("light_0", "255");
        Phone.item("light_2", "0");
        Phone.item("flash_light", "0");
    }

    /** The item's levels, the first now and each next after ms more. */
    private static String levels(String item, long ms, int count) throws Exception {
        String levels = Phone.item(item);
        // For count 5 and ms 1500 it reads once now and after each of four waits, joining the
        // values with spaces, for example "0 85 170 255 0".
        for (int i = 1; i < count; i++) {
            idle(ms);
            levels += " " + Phone.item(item);
        }
        return levels;
    }

    @Test
    public void lcdTestMenuKeyStepsTheFill() throws Exception {
        // The counter is static and so outlives any one activity; resetting it makes the first
        // menu key press give black whatever earlier tests left.
        ReflectionHelpers.setStaticField(LCDTest.class, "mCount", 0);
        LCDTest lcd = open(0);
        // Each down-up pair of the menu key moves to the next fill in this order. The fifth fill
        // is a drawable resource, so it is compared by the resource id it was created from instead
        // of by a color.
        for (int fill : new int[] {Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, R.drawable.idi_tm_grid,
                Color.WHITE}) {
            lcd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            lcd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            Drawable now = lcd.findViewById(R.id.layout).getBackground();
            assertEquals(fill, now instanceof ColorDrawable ? ((ColorDrawable) now).getColor()
                    : shadowOf(now).getCreatedFromResId());
        }
    }

    @Test
    public void backlightTestsSetTheLevelsAndRestoreTheSavedBrightness() throws Exception {
        // Brightness 102 and a different light level 7 are stored first. The full backlight screen
        // raises light_0 to 255 while shown. Reading 102 after the pause shows it restores the
        // saved brightness, not the earlier level.
        Settings.System.putInt(Phone.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        Phone.item("light_0", "7");
        LCDBackgroundLightTest full = open(4);
        assertEquals("255", Phone.item("light_0"));
        new Instrumentation().callActivityOnPause(full);
        assertEquals("102", Phone.item("light_0"));
        // The LED nodes are absent here: their failure is only logged.
        LCDThreeLightTest three = open(3);
        // The three-level screen steps light_0 every 1.5 seconds through 0, 85, 170 and 255, then
        // wraps back to 0.
        assertEquals("0 85 170 255 0", levels("light_0", 1500, 5));
        new Instrumentation().callActivityOnPause(three);
        assertEquals("102", Phone.item("light_0"));
        // Starting again leaves the restored 102 in place until the looper runs; the step then
        // written is 85.
        new Instrumentation().callActivityOnStart(three);
        assertEquals("102 85", levels("light_0", 0, 2));
    }

    @Test
    public void keyLightBlinksAndEndsAtZero() throws Exception {
        LEDAgingTest led = open(12);
        // Sampled each second, the key light is on for one step in three: 0 0 255 0 0 255.
        assertEquals("0 0 255 0 0 255", levels("light_2", 1000, 6));
        new Instrumentation().callActivityOnPause(led);
        // Pausing writes 0; after resuming, the first sample is 0 and a sample two seconds later
        // is 255.
        assertEquals("0", Phone.item("light_2"));
        new Instrumentation().callActivityOnResume(led);
        assertEquals("0 255", levels("light_2", 2000, 2));
    }

    /** Clicks the button; returns the worker threads the click started. */
    private static Set<Thread> workers(Button button) {
        // Snapshots live threads before and after the click. The difference, kept to threads with
        // the default Thread-N names, is what the click started; looper and other named threads
        // drop out.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        button.performClick();
        Set<Thread> workers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        workers.removeAll(before);
        workers.removeIf(t -> !t.getName().startsWith("Thread-"));
        return workers;
    }

    @Test
    public void flashLoopRunsUntilPressedAgainAndKeepOnCyclesTheLevel() throws Exception {
        // Resets the static keep-on counter so the Keep On presses below start at level 1.
        ReflectionHelpers.setStaticField(FlashLightTest.class, "mCountKeepOnBnt", 0);
        FlashLightTest flash = open(8);
        Button start = (Button) flash.findViewById(R.id.flash_on);
        Set<Thread> workers = workers(start);
        // Polls the private flash counter for up to 5 seconds, until three flashes have run on the
        // worker thread.
        for (long end = System.currentTimeMillis() + 5000;
                (Integer) ReflectionHelpers.getField(flash, "mFlashCount") < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // A second press stops the loop, and every worker must end within 5 seconds.
        start.performClick();
        for (Thread worker : workers) {
            worker.join(5000);
            assertFalse(worker.isAlive());
        }
        idle(0);
        int count = ReflectionHelpers.getField(flash, "mFlashCount");
        assertTrue(count >= 3);
        // The shown count matches the field, flash_light is left at 3, and the button reads Start
        // Flash again.
        assertEquals(count + " 3 Start Flash", AgingMenuTest.text(flash, R.id.flash_count_content) + " "
                + Phone.item("flash_light") + " " + start.getText());
        // The open camera took pictures: their JPEG callbacks queued the preview's restart.
        assertTrue(((Handler) ReflectionHelpers.getField(flash, "mHandler")).hasMessages(1));
        Button keepOn = (Button) flash.findViewById(R.id.keep_on);
        // Keep On cycles flash_light through 1, 2 and 3 and back to 0, and the button label
        // follows each level.
        for (String level : new String[] {"1 Keep On: Level 1", "2 Keep On: Level 2", "3 Keep On: Level 3",
                "0 Keep On: Off"}) {
            keepOn.performClick();
            idle(0);
            assertEquals(level, Phone.item("flash_light") + " " + keepOn.getText());
        }
    }

    @Test
    public void flashWorkerEndsWhenRestartedOrWhenTheScreenIsLeft() throws Exception {
        FlashLightTest flash = open(8);
        Button start = (Button) flash.findViewById(R.id.flash_on);
        Set<Thread> workers = workers(start);
        Set<Thread> restarted;
        // Holding the screen's lock keeps the worker in its pass, before the end-of-pass check.
        synchronized (flash) {
            while ((Integer) ReflectionHelpers.getField(flash, "mFlashCount") < 1) {
                Thread.sleep(5);
            }
            // Stopped and started again while the worker still finishes its pass: only the new one goes on.
            start.performClick();
            restarted = workers(start);
        }
        // The first worker, stopped in the middle of a pass, must still end, while the thread from
        // the restart stays alive.
        for (Thread worker : workers) {
            worker.join(5000);
            assertFalse(worker.isAlive());
        }
        assertTrue(restarted.iterator().next().isAlive());
        workers = restarted;
        // Pausing and destroying the screen must end the restarted worker too.
        new Instrumentation().callActivityOnPause(flash);
        new Instrumentation().callActivityOnDestroy(flash);
        for (Thread worker : workers) {
            worker.join(5000);
            assertFalse(worker.isAlive());
        }
    }

    @Test
    public void torchRunsTheCountedCyclesOrWarnsWhenEmpty() throws Exception {
        FlashTorchAgingTest torch = open(14);
        // An empty count and a count of 1.5 get the same warning toast and start no run.
        for (String times : new String[] {"", "1.5"}) {
            ShadowToast.reset();
            ((EditText) torch.findViewById(R.id.etTimes)).setText(times);
            torch.findViewById(R.id.btTest).performClick();
            assertEquals("Warning: Don't forget to input test time!", ShadowToast.getTextOfLatestToast());
        }
        Camera camera = ReflectionHelpers.getField(torch, "camera");
        // Starts from the camera's mode before the run and appends each new mode seen while
        // polling every 20 ms; the endsWith check drops repeats, giving "auto torch off".
        String modes = camera.getParameters().getFlashMode();
        ((EditText) torch.findViewById(R.id.etTimes)).setText("1");
        torch.findViewById(R.id.btTest).performClick();
        HandlerThread worker = ReflectionHelpers.getField(torch, "hThread");
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind the run on the worker's looper, so the latch opens only
        // once that one cycle is done.
        new Handler(worker.getLooper()).post(done::countDown);
        while (done.getCount() > 0) {
            String mode = camera.getParameters().getFlashMode();
            modes += modes.endsWith(mode) ? "" : " " + mode;
            Thread.sleep(20);
        }
        assertEquals("auto torch off", modes);

        // The next start runs on the same thread. Leaving during a cycle releases the camera, and
        // the loop leaves the released camera alone.
        torch.findViewById(R.id.btTest).performClick();
        assertSame(worker, ReflectionHelpers.getField(torch, "hThread"));
        // Waits until the second run has turned the torch on.
        while (!"torch".equals(camera.getParameters().getFlashMode())) {
            Thread.sleep(20);
        }
        new Instrumentation().callActivityOnStop(torch);
        // The latch shows that the worker's queue drains within 10 seconds after the stop; quit()
        // then ends the thread.
        CountDownLatch left = new CountDownLatch(1);
        new Handler(worker.getLooper()).post(left::countDown);
        assertTrue(left.await(10, TimeUnit.SECONDS));
        worker.quit();
        assertEquals("torch", camera.getParameters().getFlashMode());
    }
}
