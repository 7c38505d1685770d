package com.android.huawei.projectmenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for the tests: delivers a broadcast to the receivers the manifest
 * resolves it to, and starts the activity an intent resolves to.
 */
final class Phone {
    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers the broadcast as the system does, filters' data included; returns the receivers. */
    static List<String> deliver(Intent intent) throws Exception {
        List<String> names = new ArrayList<String>();
        for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app(), intent);
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /** The next activity intent the app started, or null. */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Resolves the intent through the manifest and starts, resumes and shows that activity. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("nothing resolves " + intent);
        }
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        Intent explicit = new Intent(intent).setClassName(app(), info.activityInfo.name);
        return Robolectric.buildActivity(type, explicit).setup().get();
    }

    /** Starts the next activity the app asked for. */
    static <T extends Activity> T startNext() throws Exception {
        Intent next = nextStarted();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return start(next);
    }

    static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    /** The native stand-in's item, as the device holds it; null when it has none. */
    static String item(String name) throws Exception {
        File file = new File(System.getenv("PROJECTMENU_DEVICE"), name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    /** Sets the native stand-in's item; null removes it. */
    static void item(String name, String value) throws Exception {
        File file = new File(System.getenv("PROJECTMENU_DEVICE"), name);
        file.delete();
        if (value != null) {
            Files.write(file.toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Makes the device refuse to set the item: the stand-in cannot write an item that is a folder. */
    static void refuse(String name) throws Exception {
        item(name, null);
        new File(System.getenv("PROJECTMENU_DEVICE"), name).mkdir();
    }

    /** Host quirk: Robolectric's AudioManager wants "key=value;", a phone takes "mmi_routing=1" as is. */
    static AudioManager lenientAudio() {
        AudioManager audio = new AudioManager(app()) {
            @Override
            public void setParameters(String pairs) {
                super.setParameters(pairs.endsWith(";") ? pairs : pairs + ";");
            }
        };
        ShadowContextImpl context = Shadow.extract(app().getBaseContext());
        context.setSystemService(Context.AUDIO_SERVICE, audio);
        return audio;
    }
}
