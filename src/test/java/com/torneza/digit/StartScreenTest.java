/*
 * Robolectric tests of StartActivity. They check that it shows saved preferences on creation,
 * saves the choices its toggles make, and starts the game screens for a result and refreshes when
 * they return. They also step through stage pictures read from index and data files. Preferences
 * are reset before each test; the picture test runs the launcher first so its copied files exist.
 * The helpers turn views into comparable values: text reads a TextView, res reads the drawable
 * resource id Robolectric recorded, shown returns the displayed bitmap and picture decodes the
 * expected one straight from assets.
 */
package com.torneza.digit;

import static com.torneza.digit.TestHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.utility.SettingHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Before
    public void clearSettings() {
        SettingHelper.initSettingsPreference();
    }

    @Test
    public void startScreenShowsSavedStateAndSavesChoices() {
        // Offline creation shows its toast. The stored values appear as joker text "42", drawable
        // grade7, rank text with two leading spaces and the "등" suffix, and back color 4 as
        // gradient5.
        TestHost.setNetwork(false);
        SettingHelper.setGradeLevel(7);
        SettingHelper.setRelayPoint(42);
        SettingHelper.setPersonRank(5);
        SettingHelper.setBackColor(4);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("No network. Some features are off.", toast());
        assertEquals("42", text(start, R.id.g_joker));
        assertEquals(R.drawable.grade7, res(start.findViewById(R.id.ib_main_cscore).getBackground()));
        assertEquals("  5 등", text(start, R.id.ranking_data));
        assertEquals(R.drawable.gradient5, res(start.findViewById(R.id.start_body).getBackground()));

        // One title click sets the back color to 0, stored and shown as gradient0.
        start.findViewById(R.id.rl_title).performClick();
        assertEquals(R.drawable.gradient0, res(start.findViewById(R.id.start_body).getBackground()));
        assertEquals(0, SettingHelper.getBackColor());

        assertEquals("Continue", text(start, R.id.g_continue));
        // Continue toggles to New and stores a start level of 0.
        start.findViewById(R.id.g_continue).performClick();
        assertEquals("New", text(start, R.id.g_continue));
        assertEquals(0, SettingHelper.getStartLevel());

        // Sound starts off after the reset; one click turns it on and stores it.
        View sound = start.findViewById(R.id.g_dic_sound);
        assertEquals(R.drawable.n_sound_off, res(sound.getBackground()));
        sound.performClick();
        assertEquals(R.drawable.n_sound_on, res(sound.getBackground()));
        assertTrue(SettingHelper.isUseSound());

        // The board button works even offline and opens the community page with ACTION_VIEW.
        start.findViewById(R.id.g_dic_search).performClick();
        Intent board = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, board.getAction());
        assertEquals("https://community.example/board/16", board.getDataString());
    }

    @Test
    public void gameScreensReturnAndRefreshGradeAndCoins() throws Exception {
        TestHost.setNetwork(false);
        // A saved level of "10039" is written before the screen is built; the quiz button later
        // overwrites it.
        File level = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plus/currentlevel.dat");
        level.getParentFile().mkdirs();
        Files.write(level.toPath(), "10039".getBytes());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Grade and relay points are changed after creation, so the screen shows them only once it
        // reads preferences again.
        SettingHelper.setGradeLevel(25);
        SettingHelper.setRelayPoint(77);

        start.findViewById(R.id.ib_main_relay).performClick();
        Intent game = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(MainGameActivity.class.getName(), game.getComponent().getClassName());
        // A canceled result still shows "10", not the stored 77. Only RESULT_OK refreshes the
        // view: the joker becomes "77" and grade 25 is drawn as grade21.
        shadowOf(start).receiveResult(game, Activity.RESULT_CANCELED, null);
        assertEquals("10", text(start, R.id.g_joker));
        shadowOf(start).receiveResult(game, Activity.RESULT_OK, null);
        assertEquals("77", text(start, R.id.g_joker));
        assertEquals(R.drawable.grade21, res(start.findViewById(R.id.ib_main_cscore).getBackground()));

        // The quiz button writes "10000" over the saved level before starting AddQuizActivity, and
        // an OK result again refreshes the joker, here to 5.
        SettingHelper.setRelayPoint(5);
        start.findViewById(R.id.tb_settings_relay_quiz).performClick();
        assertEquals("10000", new String(Files.readAllBytes(level.toPath())));
        game = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(AddQuizActivity.class.getName(), game.getComponent().getClassName());
        shadowOf(start).receiveResult(game, Activity.RESULT_OK, null);
        assertEquals("5", text(start, R.id.g_joker));

        start.findViewById(R.id.tb_settings_relay_first).performClick();
        game = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(TorneZaActivity.class.getName(), game.getComponent().getClassName());

        // Getting coins needs network: offline it shows a toast and starts nothing.
        start.findViewById(R.id.tb_settings_get_coin).performClick();
        assertEquals("The internet is off.", toast());
        assertNull(shadowOf(start).getNextStartedActivityForResult());
    }

    @Test
    public void stagePicturesStepWrapAndSwitchSets() throws Exception {
        TestHost.setNetwork(false);
        // launch runs the splash and waits out its first-run copy, which puts image/total0.idx
        // under the files directory used further down.
        MainActivity main = TestHost.launch();
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ImageView stage = start.findViewById(R.id.select_image);

        // Set 0 has 40 stages: left from 0 wraps to 39, and right from 39 wraps back to 0.
        start.findViewById(R.id.btn_right).performClick();
        assertTrue(picture(0, 1).sameAs(shown(stage)));
        start.findViewById(R.id.btn_left).performClick();
        start.findViewById(R.id.btn_left).performClick();
        assertTrue(picture(0, 39).sameAs(shown(stage)));
        start.findViewById(R.id.btn_right).performClick();
        assertTrue(picture(0, 0).sameAs(shown(stage)));

        // A leftward 100 px swipe goes to the next stage and a rightward one goes back. A 15 px
        // move changes nothing: the drawable stays the very same object.
        swipe(start, 200, 100);
        assertTrue(picture(0, 1).sameAs(shown(stage)));
        swipe(start, 100, 200);
        assertTrue(picture(0, 0).sameAs(shown(stage)));
        Drawable before = stage.getDrawable();
        swipe(start, 100, 115);
        assertSame(before, stage.getDrawable());

        // The level button switches to set B, stores 1 and shows set 1's stage 0, which differs
        // from set 0's.
        start.findViewById(R.id.ib_main_level).performClick();
        assertEquals("Pictures B", text(start, R.id.ib_main_level));
        assertEquals(1, SettingHelper.getTourImage());
        assertTrue(picture(1, 0).sameAs(shown(stage)));
        assertFalse(picture(0, 0).sameAs(shown(stage)));

        // The screen reads the copied index, not the asset. Deleting the index makes switching
        // back to set 0 hide the picture, while set 1 still loads on the next click.
        File index = new File(start.getFilesDir(), "image/total0.idx");
        byte[] records = Files.readAllBytes(index.toPath());
        index.delete();
        start.findViewById(R.id.ib_main_level).performClick();
        assertEquals(View.INVISIBLE, stage.getVisibility());
        start.findViewById(R.id.ib_main_level).performClick();
        assertTrue(picture(1, 0).sameAs(shown(stage)));

        System.arraycopy("        ".getBytes(), 0, records, 8, 8); // stage 0's end record is padding
        // Writing the index back with stage 0's end record blanked hides the picture again, just
        // as a missing index does.
        Files.write(index.toPath(), records);
        start.findViewById(R.id.ib_main_level).performClick();
        assertEquals(View.INVISIBLE, stage.getVisibility());
    }

    /**
     * Each stage owns two 8-byte ASCII records in the .idx: its start at stage*8 and its end,
     * which is the next stage's start. Trimmed and multiplied by 100, they give byte offsets into
     * the .sum file, and the slice between them is one encoded image. For stage 1, the records at
     * bytes 8 and 16 are read; a record "12" padded with spaces means offset 1200.
     */
    private static Bitmap picture(int set, int stage) throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        byte[] idx = assets.open("image/total" + set + ".idx").readAllBytes();
        byte[] sum = assets.open("image/total" + set + ".sum").readAllBytes();
        int from = Integer.parseInt(new String(idx, stage * 8, 8).trim()) * 100;
        int to = Integer.parseInt(new String(idx, stage * 8 + 8, 8).trim()) * 100;
        return BitmapFactory.decodeByteArray(sum, from, to - from);
    }

    /**
     * Fails first if the view is hidden, so sameAs is only asked about a displayed bitmap; sameAs
     * compares pixels, not objects.
     */
    private static Bitmap shown(ImageView view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Unlike the guide's swipe, no idle follows, so the stage change must already be visible when
     * dispatch returns. The 5 px vertical drift is small beside the horizontal move.
     */
    private static void swipe(Activity activity, float fromX, float toX) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 440, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 445, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
