/*
 * Tests the pick-cell games, in which the player taps a free cell whose digit completes the target
 * sum. pick, blanks and joker read the board through MagicSumGameTest's drawable helpers to find a
 * right and a wrong cell, count empty cells and locate the joker cell. The tests check the points
 * per tap, the level rise after every third right answer, the grid size and blank count per level,
 * the clock bonus, the coin-paid joker, and the ranking table stored as a string.
 */
package com.torneza.digit;

import static com.torneza.digit.MagicSumGameTest.answer;
import static com.torneza.digit.MagicSumGameTest.bg;
import static com.torneza.digit.MagicSumGameTest.cell;
import static com.torneza.digit.MagicSumGameTest.seconds;
import static com.torneza.digit.MagicSumGameTest.tap;
import static com.torneza.digit.MagicSumGameTest.text;
import static com.torneza.digit.TestHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.torneza.utility.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PickCellGameTest {

    @Before
    public void clearSettings() {
        // Resets the stored settings before each test, since these tests change coins and the
        // ranking string.
        SettingHelper.initSettingsPreference();
    }

    /** From the shown board: a free cell whose digit completes the sum (or -1), and a free cell whose digit does not (or -1). */
    static int[] pick(Activity a) {
        // Idles first so that a board just posted has been drawn.
        TestHost.idle(50);
        int need = Integer.parseInt(text(a, R.id.wordexplain)), right = -1, wrong = -1;
        int n = ((GridView) a.findViewById(R.id.gridview1)).getCount();
        // Subtracts the digits of cells already marked correct from the target; for example, a
        // target of 12 with correct cells 5 and 4 leaves 3.
        for (int p = 0; p < n; p++) if (cell(a, p).endsWith("correct")) need -= cell(a, p).charAt(7) - '0';
        // Only "normal" cells are free, and where several cells qualify, the last one found fills
        // each slot.
        for (int p = 0; p < n; p++) {
            if (!cell(a, p).endsWith("normal")) continue;
            if (cell(a, p).charAt(7) - '0' == need) right = p;
            else wrong = p;
        }
        return new int[] {right, wrong};
    }

    /**
     * Counts the cells drawn as "null_1".
     */
    static int blanks(Activity a) {
        int n = ((GridView) a.findViewById(R.id.gridview1)).getCount(), nulls = 0;
        for (int p = 0; p < n; p++) if (cell(a, p).equals("null_1")) nulls++;
        return nulls;
    }

    static int joker(Activity a) {
        TestHost.idle(50);
        int n = ((GridView) a.findViewById(R.id.gridview1)).getCount();
        // Returns the first cell drawn as "null_joker", or -1 when none is shown.
        for (int p = 0; p < n; p++) if (cell(a, p).equals("null_joker")) return p;
        return -1;
    }

    @Test
    public void roundFromStartScreenScoresRightWrongAndJokerThenEndsOnRanking() {
        // Seeds the stored ranking as name--score pairs with five entries.
        SettingHelper.setIQTotalScore("A--50--B--4--C--3--D--2--E--1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // This start-screen button launches TorneZaActivity for result; the game begins on a 2x2
        // board.
        start.findViewById(R.id.tb_settings_relay_first).performClick();
        IntentForResult req = shadowOf(start).getNextStartedActivityForResult();
        TorneZaActivity game = Robolectric.buildActivity(TorneZaActivity.class, req.intent).setup().get();
        assertEquals(4, ((GridView) game.findViewById(R.id.gridview1)).getCount());

        int expect = 0;
        for (int i = 0; i < 2; i++) {
            int[] p = pick(game);
            // The expect == 0 check limits the wrong tap to the first puzzle, where it costs 10;
            // each right tap adds 10.
            if (p[1] >= 0 && expect == 0) {
                tap(game, p[1]);
                expect -= 10;
                assertEquals(String.valueOf(expect), text(game, R.id.g_tv_score));
            }
            tap(game, p[0]);
            expect += 10;
            assertEquals(String.valueOf(expect), text(game, R.id.g_tv_score));
            TestHost.idle(200);
        }
        // The joker costs one coin, leaving 9, and tapping the joker cell scores 10 like a right
        // answer.
        game.findViewById(R.id.g_joker).performClick();
        assertEquals("9", text(game, R.id.g_tv_joker));
        assertEquals(9, SettingHelper.getRelayPoint());
        tap(game, joker(game));
        expect += 10;
        TestHost.idle(200);
        assertEquals(String.valueOf(expect), text(game, R.id.g_tv_score));
        assertEquals(R.drawable.img_tt_lv01, bg(game, R.id.iv_title_level_img));
        // After three right answers the board is 3x3.
        assertEquals(9, ((GridView) game.findViewById(R.id.gridview1)).getCount());

        // After 70 s the round has ended. The stored ranking then has this round's score second,
        // with names padded to a fixed width, and game sort is 0.
        TestHost.idle(70000);
        IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
        Activity rank = Robolectric.buildActivity(Ranking_Activity.class, next.intent).setup().get();
        assertEquals(String.valueOf(expect), text(rank, R.id.tv_game_score));
        assertEquals(0, SettingHelper.getGameSort());
        assertTrue(SettingHelper.getIQTotalScore().startsWith("A           --50--Orca        --" + expect + "--B"));
        assertEquals("Orca", text(rank, R.id.tv_ranking_name_1));

        answer(game, rank, R.id.ib_finish);
        assertTrue(game.isFinishing());
        shadowOf(start).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        assertEquals("9", text(start, R.id.g_joker));
    }

    @Test
    public void everyThirdAnswerRaisesLevelGridAndBlanksAndAddsSevenSecondsBelowTwenty() {
        TorneZaActivity game = Robolectric.buildActivity(TorneZaActivity.class).setup().get();
        // Expected grid side and blank count for levels 0 to 19, indexed by level.
        int[] side = {2, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6};
        int[] blanks = {0, 2, 0, 4, 4, 4, 0, 12, 8, 8, 4, 4, 0, 12, 4, 4, 4, 4, 4, 4};
        int expect = 0;
        for (int level = 0; level < 20; level++) {
            for (int i = 0; i < 3; i++) {
                int[] p = pick(game);
                // One wrong tap per level costs 10 + 5 * level, so level 4 costs 30; each right
                // tap gains the same amount.
                if (i == 0 && p[1] >= 0) {
                    tap(game, p[1]);
                    expect -= 10 + 5 * level;
                }
                assertEquals(side[level] * side[level], ((GridView) game.findViewById(R.id.gridview1)).getCount());
                assertEquals(blanks[level], blanks(game));
                int before = seconds(game);
                tap(game, p[0]);
                expect += 10 + 5 * level;
                assertEquals(String.valueOf(expect), text(game, R.id.g_tv_score));
                // The longer wait after the third answer lets the next level's board and clock
                // change appear.
                TestHost.idle(i < 2 ? 200 : 1000);
                // Below level 19, the clock must be at least 5 s higher than before the tap,
                // despite the wait; at level 19 it only goes down.
                if (i == 2) assertTrue(level < 19 ? seconds(game) - before >= 5 : seconds(game) < before);
            }
        }
        assertEquals(R.drawable.img_tt_lv20, bg(game, R.id.iv_title_level_img));
    }

    @Test
    public void jokerWorksOncePerPuzzleAndIsRefusedWithoutCoins() {
        SettingHelper.setRelayPoint(1);
        TorneZaActivity game = Robolectric.buildActivity(TorneZaActivity.class).setup().get();
        TestHost.registerMusic();
        View music = game.findViewById(R.id.bgm_on_off);
        // The music button turns selected on the first click and unselected on the second.
        music.performClick();
        assertTrue(music.isSelected());
        music.performClick();
        assertFalse(music.isSelected());
        // With one coin, two joker clicks on the same puzzle spend only that coin.
        game.findViewById(R.id.g_joker).performClick();
        game.findViewById(R.id.g_joker).performClick();
        assertEquals(0, SettingHelper.getRelayPoint());
        int j = joker(game);
        tap(game, j);
        TestHost.idle(50);
        // The tapped joker cell becomes "null_joker3" and scores 10.
        assertEquals("null_joker3", cell(game, j));
        assertEquals("10", text(game, R.id.g_tv_score));
        TestHost.idle(200);
        // On the next puzzle, with no coins, a toast refuses the joker and no joker cell appears.
        game.findViewById(R.id.g_joker).performClick();
        assertEquals("No coins left.", toast());
        assertEquals(-1, joker(game));
    }
}
