/*
 * Tests the machine-credibility menu and its three screens. The drop-count screens read counts
 * from files in /data/offlinelogs; the receiver and speaker screens play looping audio. Drop-count
 * tests write the files before the screen starts, reset a count through its Yes dialog, and check
 * both the file and the label. Both audio tests run one play, stop, play and leave sequence. It
 * checks that volume, mode and routing change while playing and are put back on leaving. After
 * each test the count files and folder are deleted, and /data too if it was not there before.
 */
package com.android.huawei.projectmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CredibilityTest {
    private static final File LOGS = new File("/data/offlinelogs");
    /**
     * Read when the test instance is built, before any file is written, so removeLogs knows
     * whether /data existed already.
     */
    private final boolean dataExisted = LOGS.getParentFile().exists();

    @After
    public void removeLogs() {
        for (String name : new String[] {"simoffline.txt", "slot1_simoffline.txt", "slot2_simoffline.txt"}) {
            new File(LOGS, name).delete();
        }
        // delete removes only an empty folder, which is why the count files go first.
        LOGS.delete();
        if (!dataExisted) {
            LOGS.getParentFile().delete();
        }
    }

    private static void count(String file, String value) throws Exception {
        // Creates the folders when missing; value becomes the file's whole content.
        LOGS.mkdirs();
        Files.write(new File(LOGS, file).toPath(), value.getBytes("UTF-8"));
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(LOGS, file).toPath()), "UTF-8");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void resetWithYes(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Accepts the confirmation dialog the reset button opens, then idles so the reset's posted
        // work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuRowsOpenDropCountReceiverAndSpeakerTests() throws Exception {
        ListActivity menu = Phone.start(new Intent("com.android.huawei.MACHINECREDIBILITYTEST"));
        Class<?>[] screens = {DropCount.class, ReceiverTest.class, SpeakerTest.class};
        for (int row = 0; row < 3; row++) {
            shadowOf(menu.getListView()).performItemClick(row);
            // Compares by resolved activity class, not by the intent's action.
            assertEquals(screens[row].getName(),
                    menu.getPackageManager().resolveActivity(Phone.nextStarted(), 0).activityInfo.name);
        }
    }

    @Test
    public void oneCardDropCountShowsAndResetsTheSimCount() throws Exception {
        // With a single SIM slot, the screen shows simoffline.txt's count and an SD count of 0,
        // though no SD file is written.
        count("simoffline.txt", "3");
        DropCount drop = Phone.start(new Intent("com.android.huawei.DROPCOUNT"));
        assertEquals("SIM Card Drop Count: 3", text(drop, R.id.simcardcount));
        assertEquals("SD Card Drop Count: 0", text(drop, R.id.sdcount));
        resetWithYes(drop, R.id.simcountresetbutton);
        assertEquals("0", read("simoffline.txt"));
        assertEquals("SIM Card Drop Count: 0", text(drop, R.id.simcardcount));
    }

    @Test
    public void twoCardDropCountShowsAndResetsEachSlot() throws Exception {
        // This modem type gives two slots: the slot1 and slot2 files, labelled CDMA and GSM.
        SystemProperties.set("ro.modem.type", "mtk,6085");
        count("slot1_simoffline.txt", "4");
        count("slot2_simoffline.txt", "5");
        DropCount drop = Phone.start(new Intent("com.android.huawei.DROPCOUNT"));
        assertEquals("CDMA Card Drop Count: 4", text(drop, R.id.cdma_cardcount));
        assertEquals("GSM Card Drop Count: 5", text(drop, R.id.gsm_cardcount));
        resetWithYes(drop, R.id.cdma_countresetbutton);
        assertEquals("0", read("slot1_simoffline.txt"));
        assertEquals("CDMA Card Drop Count: 0", text(drop, R.id.cdma_cardcount));
        // Resetting one slot leaves the other's count untouched.
        assertEquals("GSM Card Drop Count: 5", text(drop, R.id.gsm_cardcount));
        resetWithYes(drop, R.id.gsm_countresetbutton);
        assertEquals("0", read("slot2_simoffline.txt"));
        assertEquals("GSM Card Drop Count: 0", text(drop, R.id.gsm_cardcount));
    }

    /** Plays from row 0, stops from row 1, plays again and leaves; returns the screen's AudioManager. */
    private static AudioManager playStopAndLeave(String action, int raw, String routing) throws Exception {
        // Every player the screen creates, in creation order, so the second play can be checked
        // apart from the first.
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Each source gets 1000 ms of media, so the shadow player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioManager audio = Phone.lenientAudio();
        // Starting values differ from what the screen sets, so putting them back on leaving can be
        // seen: mode IN_COMMUNICATION and music volume 4.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // The activity is built by its resolved class with an explicit intent, so the controller
        // can drive pause and stop.
        String name = Phone.app().getPackageManager().resolveActivity(new Intent(action), 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        ActivityController<ListActivity> screen = Robolectric.buildActivity(
                (Class<ListActivity>) Class.forName(name), new Intent(action).setClassName(Phone.app(), name)).setup();

        shadowOf(screen.get().getListView()).performItemClick(0);
        MediaPlayer player = players.get(0);
        assertEquals(raw, shadowOf(player).getSourceResId());
        assertTrue(player.isLooping() && player.isPlaying());
        // While playing, music volume is at its maximum and mode is NORMAL.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(routing, shadowOf(audio).getParameter("mmi_routing"));
        shadowOf(screen.get().getListView()).performItemClick(1);
        // Row 1 releases the player: its shadow reaches END, not just STOPPED.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        shadowOf(screen.get().getListView()).performItemClick(0);
        // Leaving during the second play must release that player and restore mode and volume.
        screen.pause().stop();
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        return audio;
    }

    @Test
    public void receiverTestPlaysMusicWithMmiRoutingAndRestoresOnLeaving() throws Exception {
        AudioManager audio = playStopAndLeave("com.android.huawei.RECIEVERTEST", R.raw.music, "1");
        // On leaving, the receiver screen sets mmi_routing back to "0".
        assertEquals("0", shadowOf(audio).getParameter("mmi_routing"));
    }

    @Test
    public void speakerTestPlaysTheSpeakerToneAndRestoresOnLeaving() throws Exception {
        // The speaker screen never sets mmi_routing, so the expected value is null.
        playStopAndLeave("com.android.huawei.SPEAKERTEST", R.raw.speaker, null);
    }
}
