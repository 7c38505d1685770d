/*
 * Acts as a printing probe rather than an assertion test, so its output shows which component took
 * the code, which activity class opened, and the numbered rows of a list screen or list dialog.
 * When no activity was started, it prints a message and returns early.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: dials a secret code (-Dcode, default 2846579159) as the dialer does, lets the system
 * deliver it, starts the screen the app asks for and prints its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectMenuStart {
    @Test
    public void dial() throws Exception {
        String code = System.getProperty("code", "2846579159");
        Intent secret = new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://" + code));
        System.out.println("*#*#" + code + "#*#* reaches " + Phone.deliver(secret));
        Intent next = Phone.nextStarted();
        // Phone.nextStarted gives null when nothing was started, so the run ends with a message
        // instead of failing inside Phone.start.
        if (next == null) {
            System.out.println("no screen opens");
            return;
        }
        Activity screen = Phone.start(next);
        System.out.println("opens " + screen.getClass().getSimpleName());
        if (screen instanceof ListActivity) {
            print(Phone.rows(((ListActivity) screen).getListAdapter()));
        }
        // A screen may offer its choices in an AlertDialog instead of a list activity, so the
        // latest dialog is checked too; it is null when none was shown, and a dialog without items
        // has no list view.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.getListView() != null) {
            print(Phone.rows(dialog.getListView().getAdapter()));
        }
    }

    /**
     * Prints each row with its zero-based position, the same index a test passes to
     * performItemClick.
     */
    private static void print(java.util.List<String> rows) {
        for (int i = 0; i < rows.size(); i++) {
            System.out.println("  " + i + ": " + rows.get(i));
        }
    }
}
