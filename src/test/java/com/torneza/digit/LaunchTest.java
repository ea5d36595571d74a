/*
 * Tests start-up: MainActivity copies the bundled data into its files directory behind a
 * CircleProgressDialog, then starts StartActivity and finishes. The copy runs as an
 * AsyncThreadTask on the one shared background thread, so a task queued ahead of it can hold it
 * back. Later launches skip the copy while the stored data version matches, and a different
 * version makes the copy run again.
 */
package com.torneza.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.torneza.digit.guideview.CircleProgressDialog;
import com.torneza.utility.AsyncThreadTask;
import com.torneza.utility.SettingHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void clearSettings() {
        SettingHelper.initSettingsPreference();
    }

    @Test
    public void launcherSplashOpensStartScreenWithCoinsAndRank() throws Exception {
        MainActivity main = TestHost.launch();

        // The level file exists right after launch, and the start screen then opens with the
        // default 10 coins.
        assertTrue(new File(main.getFilesDir(), "plus/currentlevel.dat").exists());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertEquals("10", ((TextView) start.findViewById(R.id.g_joker)).getText().toString());
        assertEquals("  등외", ((TextView) start.findViewById(R.id.ranking_data)).getText().toString());
    }

    @Test
    public void firstRunCopiesDataBehindDialogAndNewDataVersionCopiesAgain() throws Exception {
        TestHost.setNetwork(false);
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the shared single thread until countDown, so MainActivity's copy waits in the
        // queue behind it and the dialog stays on screen where the test can see it.
        new AsyncThreadTask<Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer param) {
                try {
                    hold.await(); // keeps the copy queued behind it
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CircleProgressDialog);
        assertTrue(dialog.isShowing());
        // Three seconds in, the copy has not run, so no activity has been started yet.
        assertNull(shadowOf(main).getNextStartedActivity());
        hold.countDown();
        TestHost.copied(main);
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(dialog.isShowing());
        File level = new File(main.getFilesDir(), "plus/currentlevel.dat");
        // Level 0 is stored as 10000, the +10000 form that Jmiroutility.controlLevel writes.
        assertEquals("10000", new String(Files.readAllBytes(level.toPath())));
        // The image files are 332 and 345 blocks of 100 bytes, the block size that getImageFileNew
        // reads.
        assertEquals(33200, new File(main.getFilesDir(), "image/total0.sum").length());
        assertEquals(34500, new File(main.getFilesDir(), "image/total1.sum").length());
        assertEquals(1, SettingHelper.getDataVersion());
        int name = SettingHelper.getNamePassword();
        assertTrue(name >= 21000 && name <= 99999);

        // Level 7 is written by hand; an unchanged file and no new dialog after the relaunch show
        // that the copy was skipped.
        Files.write(level.toPath(), "10007".getBytes());
        TestHost.launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("10007", new String(Files.readAllBytes(level.toPath())));

        // A stored version of 2 differs from the 1 that the copy records, so the data is copied
        // again and the level resets, while the name password is kept.
        SettingHelper.setDataVersion(2);
        TestHost.launch();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("10000", new String(Files.readAllBytes(level.toPath())));
        assertEquals(1, SettingHelper.getDataVersion());
        assertEquals(name, SettingHelper.getNamePassword());
    }
}
