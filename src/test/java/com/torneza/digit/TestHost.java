/*
 * Static helpers shared by the tests. They set what Robolectric's connectivity and media shadows
 * report, run the launcher and wait for its first-run copy, read the app's custom toast text and
 * advance the main looper's clock. idle(0) runs only tasks already due; a larger value also runs
 * delayed tasks as the clock passes them.
 */
package com.torneza.digit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The host's part for the tests: network state, media info for the music, the main looper's clock. */
final class TestHost {

    private TestHost() {
    }

    static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are set, so the app sees the same state whichever type it checks.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * ShadowMediaPlayer needs media info for a data source before a player can use it; this
     * registers the bgm_60 raw resource as 60 s long.
     */
    static void registerMusic() {
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.torneza.digit/" + R.raw.bgm_60),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Builds the launcher, runs the splash and waits for its first-run copy (progress dialog) to end. */
    static MainActivity launch() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        return copied(main);
    }

    static MainActivity copied(MainActivity main) throws InterruptedException {
        // Polls at most 250 times, 20 ms of real time each (about 5 s), while the latest dialog is
        // still showing. Idling between polls lets results from other threads reach the main
        // looper.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        return main;
    }

    /** The text of the latest toast made by Jmiroutility.jmiroToast. */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.jmiro_toast)).getText().toString();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
