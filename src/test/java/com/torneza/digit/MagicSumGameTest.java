/*
 * Exercises the magic-sum game under Robolectric. A test builds the activity directly or from the
 * start screen, reads each grid cell's drawable name to recover its digit and state, and solves
 * the board. Solving searches for an arrangement of the movable digits and then reproduces it with
 * pairs of taps. TestHost.idle then advances the clock so the tests can check score, level title,
 * board size, coins, the rewarded-ad offer, the ranking popup and the exit dialog. The static
 * helpers cell, tap, text, seconds, bg and answer are also imported by PickCellGameTest.
 */
package com.torneza.digit;

import static com.torneza.digit.TestHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.utility.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagicSumGameTest {

    /**
     * Runs before every test, because these tests write level, coin and sound settings that later
     * code reads back.
     */
    @Before
    public void clearSettings() {
        SettingHelper.initSettingsPreference();
    }

    /**
     * Returns the resource entry name of the drawable shown at grid position p. Callers read the
     * digit at index 7 and the state from the suffix ("normal", "hint" or "correct"). The child at
     * p must already be a laid-out ImageView, so callers idle before reading.
     */
    static String cell(Activity a, int p) {
        GridView g = a.findViewById(R.id.gridview1);
        ImageView v = (ImageView) g.getChildAt(p);
        return a.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    /**
     * Goes through the GridView's item-click path, as a touch would, passing the same child view
     * and position.
     */
    static void tap(Activity a, int p) {
        GridView g = a.findViewById(R.id.gridview1);
        g.performItemClick(g.getChildAt(p), p, 0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /**
     * Parses the "mm:ss" text into total seconds, so "01:00" gives 60 and "00:59" gives 59.
     */
    static int seconds(Activity a) {
        String[] t = text(a, R.id.timer_time).split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    /**
     * Gives the resource id the background was created from, so tests can compare it with
     * R.drawable or R.color constants.
     */
    static int bg(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Reads the shown board, finds an arrangement of the movable digits that makes every line the sum, swaps there by taps. */
    static void solve(Activity a) {
        // n is the grid side and sum is the target shown in wordexplain.
        GridView g = a.findViewById(R.id.gridview1);
        int n = g.getNumColumns(), sum = Integer.parseInt(text(a, R.id.wordexplain));
        int[] d = new int[n * n];
        List<Integer> m = new ArrayList<>();
        // Digits are kept in row-major order; positions drawn as "normal" are movable and go into
        // m in ascending order, while all others stay fixed.
        for (int p = 0; p < d.length; p++) {
            d[p] = cell(a, p).charAt(7) - '0';
            if (cell(a, p).endsWith("normal")) m.add(p);
        }
        // The search runs on a copy so that d still mirrors the shown board while the taps are
        // worked out.
        int[] t = d.clone();
        assertTrue(arrange(t, m, 0, n, sum));
        // When the board already matches a solution, no swap is needed, so the first movable cell
        // is tapped once instead; this requires m to be non-empty.
        if (Arrays.equals(t, d)) tap(a, m.get(0));
        // For each misplaced cell p, a later movable cell q that holds p's target digit and is
        // itself misplaced is tapped after p. For example, with cells 2, 5, 7 holding 3, 1, 2 and
        // target 1, 2, 3, the taps are 2 then 5 and then 5 then 7.
        for (int p : m) {
            for (int q : m) {
                if (d[p] != t[p] && q > p && d[q] == t[p] && d[q] != t[q]) {
                    tap(a, p);
                    tap(a, q);
                    // Mirrors the swap the two taps make, so later comparisons see the current
                    // board.
                    d[q] = d[p];
                    d[p] = t[p];
                }
            }
        }
    }

    /**
     * Backtracking search in which positions before m[k] are settled. Row i ends at cell i*n+n-1
     * and column i ends at n*n-n+i, and any line ending before next must already total sum, or the
     * branch is pruned. For n = 3 and next = 7, rows 0 and 1 and column 0 are checked. When k
     * equals m.size(), next is n*n, so every line is checked.
     */
    private static boolean arrange(int[] d, List<Integer> m, int k, int n, int sum) {
        int next = k < m.size() ? m.get(k) : n * n;
        for (int i = 0; i < n; i++) {
            int r = 0, c = 0;
            for (int j = 0; j < n; j++) {
                r += d[i * n + j];
                c += d[j * n + i];
            }
            if (i * n + n - 1 < next && r != sum || n * n - n + i < next && c != sum) return false;
        }
        if (k == m.size()) return true;
        // Indexed by digit 0 to 9, so equal digits are tried at m[k] only once and duplicate
        // branches are skipped.
        boolean[] tried = new boolean[10];
        for (int i = k; i < m.size(); i++) {
            if (tried[d[m.get(i)]]) continue;
            tried[d[m.get(i)]] = true;
            // Places the candidate at m[k], recurses, and undoes the swap on failure; on success d
            // is left holding the solution.
            swap(d, m.get(k), m.get(i));
            if (arrange(d, m, k + 1, n, sum)) return true;
            swap(d, m.get(k), m.get(i));
        }
        return false;
    }

    private static void swap(int[] d, int a, int b) {
        int x = d[a];
        d[a] = d[b];
        d[b] = x;
    }

    /**
     * Clicks the relay button and builds the game from the intent that StartActivity started for
     * result, so the game receives the start screen's extras.
     */
    private static MainGameActivity startGame(StartActivity start) {
        start.findViewById(R.id.ib_main_relay).performClick();
        IntentForResult req = shadowOf(start).getNextStartedActivityForResult();
        return Robolectric.buildActivity(MainGameActivity.class, req.intent).setup().get();
    }

    /**
     * Takes the next activity the game started for result, checks its class and builds it with
     * that same intent.
     */
    private static Activity result(Activity game, Class<? extends Activity> type) {
        IntentForResult req = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(type.getName(), req.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, req.intent).setup().get();
    }

    /**
     * Clicks a popup button and hands the popup's result code and data to the game as if the popup
     * had finished, using the popup's intent as the request.
     */
    static void answer(Activity game, Activity popup, int button) {
        popup.findViewById(button).performClick();
        Intent req = popup.getIntent();
        shadowOf(game).receiveResult(req, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    @Test
    public void roundFromStartScreenScoresPassesEndsOnRankingAndRestarts() {
        TestHost.setNetwork(false);
        TestHost.registerMusic();
        SettingHelper.setUseSound(true);
        SettingHelper.setSelectAd(0);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        MainGameActivity game = startGame(start);
        // A fresh start gives a 3x3 board.
        assertEquals(9, ((GridView) game.findViewById(R.id.gridview1)).getCount());

        // Idling lets the board be drawn; cell 0 starts as a hint and is tapped before the solve.
        TestHost.idle(50);
        assertTrue(cell(game, 0).endsWith("hint"));
        tap(game, 0);
        solve(game);
        TestHost.idle(50);
        assertTrue(cell(game, 0).endsWith("correct"));
        TestHost.idle(1050);
        int solved = Integer.parseInt(text(game, R.id.g_tv_score));
        assertTrue(solved > 1000);
        assertEquals(R.drawable.img_tt_lv01, bg(game, R.id.iv_title_level_img));
        assertEquals(1, SettingHelper.getDigitLevel());

        // A pass spends one coin, leaving 9 shown, and 1600 ms later the score is 30 lower.
        game.findViewById(R.id.g_joker).performClick();
        assertEquals("9", text(game, R.id.g_tv_joker));
        TestHost.idle(1600);
        String score = String.valueOf(solved - 30);
        assertEquals(score, text(game, R.id.g_tv_score));

        // Running the clock out starts the ranking popup, which shows the round score at the top
        // and stores game sort 1 and this score as the monthly best.
        TestHost.idle(61000);
        Activity rank = result(game, Ranking_Activity.class);
        assertEquals(score, text(rank, R.id.tv_game_score));
        assertEquals("Orca", text(rank, R.id.tv_ranking_name_0));
        assertEquals(score, text(rank, R.id.tv_ranking_score_0));
        assertEquals(1, SettingHelper.getGameSort());
        assertEquals(solved - 30, SettingHelper.getMonthBestScore());
        // Restart zeroes the score, so the next timed-out round reports 0.
        answer(game, rank, R.id.ib_restart);
        assertEquals("0", text(game, R.id.g_tv_score));

        TestHost.idle(62000);
        rank = result(game, Ranking_Activity.class);
        assertEquals("0", text(rank, R.id.tv_game_score));
        // Finish closes the game; feeding its result back to the start screen updates the coin
        // count and the grade image.
        answer(game, rank, R.id.ib_finish);
        assertTrue(game.isFinishing());
        shadowOf(start).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        assertEquals("9", text(start, R.id.g_joker));
        assertEquals(R.drawable.grade1, bg(start, R.id.ib_main_cscore));
    }

    /** Builds the game and stops and restarts its clock by taps, so the clock counts from 0. */
    private static MainGameActivity game() {
        // The first click on the clock hides the time text and the second click shows it again.
        MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        game.findViewById(R.id.timer_clock).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.timer_time).getVisibility());
        game.findViewById(R.id.timer_clock).performClick();
        TestHost.idle(50);
        return game;
    }

    /** Waits, reads the seconds gone from the shown clock, solves the board, lets the next one come; returns the seconds gone. */
    private static int solveAfter(Activity game, long millis) {
        TestHost.idle(millis);
        // The clock counts down, so a shown 00:59 gives 61 - 59 = 2.
        int gone = 61 - seconds(game);
        solve(game);
        // Waiting 1000 ms lets the next board appear before the caller reads the score or the
        // board.
        TestHost.idle(1000);
        return gone;
    }

    private static int score(Activity game) {
        return Integer.parseInt(text(game, R.id.g_tv_score));
    }

    @Test
    public void solvedBoardsScoreByTimeAndLevelUpWhenFastOrEverySecond() {
        MainGameActivity game = game();
        int p = solveAfter(game, 1500);
        // The first solve adds 43 + 17(60 - p) + 20 + (60 - p); for p = 2 that is 43 + 986 + 20 +
        // 58 = 1107.
        assertEquals(43 + 17 * (60 - p) + 20 + 60 - p, score(game));
        assertEquals(R.drawable.img_tt_lv01, bg(game, R.id.iv_title_level_img));
        int before = score(game);
        p = solveAfter(game, 15000);
        // The second solve doubles the 43 term and switches the title to level 2.
        assertEquals(before + 2 * 43 + 17 * (60 - p), score(game));
        assertEquals(R.drawable.img_tt_lv02, bg(game, R.id.iv_title_level_img));
        before = score(game);
        p = solveAfter(game, 12000);
        // The third solve triples the 43 term while the level stays at 2.
        assertEquals(before + 3 * 43 + 17 * (60 - p), score(game));
        assertEquals(R.drawable.img_tt_lv02, bg(game, R.id.iv_title_level_img));
        assertEquals(2, SettingHelper.getDigitLevel());
    }

    @Test
    public void boardGrowsAboveLevelsSevenAndSixteenWithBonus() {
        SettingHelper.setDigitLevel(7);
        MainGameActivity game = game();
        // Level 7 still uses a 3x3 board; one fast solve moves to level 8 with a 4x4 board and 100
        // extra points.
        assertEquals(9, ((GridView) game.findViewById(R.id.gridview1)).getCount());
        int p = solveAfter(game, 1500);
        assertEquals(8 * 43 + 17 * (60 - p) + 8 * 20 + 60 - p + 100, score(game));
        assertEquals(R.drawable.img_tt_lv08, bg(game, R.id.iv_title_level_img));
        assertEquals(16, ((GridView) game.findViewById(R.id.gridview1)).getCount());

        // Starting at level 16 gives a 4x4 board; one fast solve grows it to 5x5 with 200 extra
        // points.
        SettingHelper.setDigitLevel(16);
        game = game();
        assertEquals(16, ((GridView) game.findViewById(R.id.gridview1)).getCount());
        p = solveAfter(game, 1500);
        assertEquals(33 + 17 * 43 + 17 * (60 - p) + 30 + 17 * 20 + 60 - p + 200, score(game));
        assertEquals(25, ((GridView) game.findViewById(R.id.gridview1)).getCount());
    }

    @Test
    public void passSpendsCoinShowsAnswerAndIsRefusedAtZeroTitleAndMusicAreSaved() {
        SettingHelper.setRelayPoint(1);
        SettingHelper.setUseSound(true);
        TestHost.registerMusic();
        MainGameActivity game = game();
        // With one coin, the pass takes the coin to 0 and every cell then shows "correct" or
        // "hint".
        game.findViewById(R.id.g_joker).performClick();
        assertEquals(0, SettingHelper.getRelayPoint());
        TestHost.idle(50);
        for (int p = 0; p < 9; p++) assertTrue(cell(game, p).matches(".*(correct|hint)"));
        TestHost.idle(1500);
        assertEquals("-30", text(game, R.id.g_tv_score));
        // A second pass without coins is refused with a toast and leaves the score at -30.
        game.findViewById(R.id.g_joker).performClick();
        assertEquals("Not enough coins.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(game, R.id.g_tv_joker));
        TestHost.idle(1600);
        assertEquals("-30", text(game, R.id.g_tv_score));

        // Clicking the title stores game color 1 and sets the body background to back0.
        game.findViewById(R.id.g_rl_title).performClick();
        assertEquals(1, SettingHelper.getGameColor());
        assertEquals(R.color.back0, bg(game, R.id.back_body));
        // The music button's selected state and the stored sound flag change together on each
        // click.
        View music = game.findViewById(R.id.bgm_on_off);
        assertTrue(music.isSelected());
        music.performClick();
        assertFalse(music.isSelected() || SettingHelper.isUseSound());
        music.performClick();
        assertTrue(music.isSelected() && SettingHelper.isUseSound());
    }

    @Test
    public void timeOutOffersRewardedAdWhoseRewardContinuesOnFreshClock() {
        MainGameActivity game = game();
        TestHost.idle(41000);
        // The clock image changes as time runs down; just past 61 s the reward-ad panel appears
        // with a five-second countdown.
        assertEquals(R.drawable.img_tt_timer_20, bg(game, R.id.timer_clock));
        TestHost.idle(10000);
        assertEquals(R.drawable.img_tt_timer_10, bg(game, R.id.timer_clock));
        TestHost.idle(10100);
        assertEquals(View.VISIBLE, game.findViewById(R.id.display_reward_ad).getVisibility());
        assertEquals("Video starting in 5", text(game, R.id.timer));
        // When the countdown ends, the panel hides, a toast confirms the extra chance and the
        // clock is reset, without any popup being started.
        TestHost.idle(5000);
        assertEquals(View.GONE, game.findViewById(R.id.display_reward_ad).getVisibility());
        assertEquals("You got another chance!", toast());
        assertEquals(R.drawable.img_tt_timer_90, bg(game, R.id.timer_clock));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        TestHost.idle(61000);
        result(game, Ranking_Activity.class);
    }

    @Test
    public void closingTheOfferOpensResultAndNextTimeOutHasNoOffer() {
        TestHost.setNetwork(false);
        MainGameActivity game = game();
        TestHost.idle(61100);
        // Cancelling the offer hides the panel and opens the ranking popup; after a restart, the
        // next timeout shows no offer.
        game.findViewById(R.id.ib_adcancel).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.display_reward_ad).getVisibility());
        answer(game, result(game, Ranking_Activity.class), R.id.ib_restart);
        TestHost.idle(61100);
        assertEquals(View.GONE, game.findViewById(R.id.display_reward_ad).getVisibility());
        result(game, Ranking_Activity.class);
    }

    @Test
    public void backLeavesAtOnceBeforeTwoSolvesThenAsksThroughExitDialog() {
        MainGameActivity game = game();
        // After a single solve, back finishes the game at once with RESULT_OK and stores activity
        // result 1024.
        solveAfter(game, 1500);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertEquals(1024, SettingHelper.getActivityResult());

        game = game();
        solveAfter(game, 1500);
        // After two solves, back opens the exit dialog instead; cancel keeps the game running and
        // ok finishes it.
        solveAfter(game, 0);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(game, result(game, Exit_Activity.class), R.id.ib_cancel);
        assertFalse(game.isFinishing());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(game, result(game, Exit_Activity.class), R.id.ib_ok);
        assertTrue(game.isFinishing());
    }

    @Test
    public void clocksShowTimeLeftInAZoneWithAHalfHourOffset() {
        // The JVM-wide default zone is set to a +5:30 zone, and each activity must show 00:59 or
        // 01:00 one second after start.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            for (Class<? extends Activity> type : Arrays.asList(MainGameActivity.class, TorneZaActivity.class, AddQuizActivity.class)) {
                ActivityController<? extends Activity> game = Robolectric.buildActivity(type).setup();
                TestHost.idle(1000);
                assertTrue(type.getSimpleName(), Arrays.asList("00:59", "01:00").contains(text(game.get(), R.id.timer_time)));
                game.pause().stop().destroy();
            }
        } finally {
            // Passing null restores the JVM's own default zone, so later tests are unaffected.
            TimeZone.setDefault(null);
        }
    }

    @Test
    public void leavingRightAfterASolveDestroysTheGameBeforeItsNextBoard() {
        TestHost.registerMusic();
        ActivityController<MainGameActivity> magic = Robolectric.buildActivity(MainGameActivity.class).setup();
        TestHost.idle(50);
        // Backs out right after a solve and destroys the game, then idles 2 s so any board still
        // pending after the solve would run against the destroyed activity.
        solve(magic.get());
        magic.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        magic.pause().stop().destroy();
        TestHost.idle(2000);

        // The other two games repeat this after a right pick with music on.
        for (Class<? extends Activity> type : Arrays.asList(TorneZaActivity.class, AddQuizActivity.class)) {
            ActivityController<? extends Activity> game = Robolectric.buildActivity(type).setup();
            game.get().findViewById(R.id.bgm_on_off).performClick(); // music on
            tap(game.get(), PickCellGameTest.pick(game.get())[0]);
            game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(game.get().isFinishing());
            game.pause().stop().destroy();
            TestHost.idle(1000);
        }
    }
}
