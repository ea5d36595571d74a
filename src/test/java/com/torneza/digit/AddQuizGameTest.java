/*
 * Drives AddQuizActivity under Robolectric through whole rounds. Each step reads the board with
 * PickCellGameTest.pick, whose first entry is the right cell and whose second is a wrong free cell
 * or a negative value. It taps one of them, then advances time with TestHost.idle so that timers
 * and the next board run. A round ends when the game starts TestResult_Activity for a result,
 * which result() opens and answer() replies to.
 */
package com.torneza.digit;

import static com.torneza.digit.MagicSumGameTest.answer;
import static com.torneza.digit.MagicSumGameTest.bg;
import static com.torneza.digit.MagicSumGameTest.cell;
import static com.torneza.digit.MagicSumGameTest.tap;
import static com.torneza.digit.MagicSumGameTest.text;
import static com.torneza.digit.TestHost.toast;
import static com.torneza.digit.PickCellGameTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddQuizGameTest {

    @Before
    public void clearSettings() {
        // Every test counts from the default settings, for example 10 coins, which the first test
        // sees drop to 9 after one miss.
        SettingHelper.initSettingsPreference();
    }

    /**
     * getNextStartedActivityForResult consumes the request, unlike the peek used in the round
     * loops, so each round's result can be taken only once.
     */
    static Activity result(Activity game, String comment, int anim) {
        IntentForResult req = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(TestResult_Activity.class.getName(), req.intent.getComponent().getClassName());
        Activity r = Robolectric.buildActivity(TestResult_Activity.class, req.intent).setup().get();
        assertEquals(comment, text(r, R.id.explain));
        assertEquals(anim, bg(r, R.id.image_level));
        return r;
    }

    /** Answers right until the board has a free cell that is wrong; returns that board's pick. */
    private static int[] untilWrongCell(Activity game) {
        int[] p = pick(game);
        while (p[1] < 0) {
            tap(game, p[0]);
            TestHost.idle(500);
            p = pick(game);
        }
        return p;
    }

    @Test
    public void roundFromStartScreenReachesHundredRaisesLevelRestartsAndLeaves() {
        // With setSelectAd(0), the 62 s of idle time below lead straight to the result, while the
        // timeout test, which skips this call, gets the reward panel at 61.1 s.
        SettingHelper.setSelectAd(0);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tb_settings_relay_quiz).performClick();
        IntentForResult req = shadowOf(start).getNextStartedActivityForResult();
        AddQuizActivity game = Robolectric.buildActivity(AddQuizActivity.class, req.intent).setup().get();
        TestHost.registerMusic();
        game.findViewById(R.id.bgm_on_off).performClick();
        assertTrue(game.findViewById(R.id.bgm_on_off).isSelected());
        // A new round starts with 4 cells; after the level rises, it starts with 9.
        assertEquals(4, ((GridView) game.findViewById(R.id.gridview1)).getCount());

        int expect = 0;
        boolean missed = false;
        while (shadowOf(game).peekNextStartedActivityForResult() == null) {
            int[] p = pick(game);
            // Only the first board that has a wrong free cell gets one miss, which costs 11 points
            // and one coin, so the coins go from 10 to 9.
            if (p[1] >= 0 && !missed) {
                missed = true;
                tap(game, p[1]);
                expect -= 11;
                assertEquals(String.valueOf(expect), text(game, R.id.g_tv_score));
                assertEquals("9", text(game, R.id.g_tv_joker));
            }
            tap(game, p[0]);
            expect += 10;
            assertEquals(String.valueOf(expect), text(game, R.id.g_tv_score));
            TestHost.idle(500);
        }
        // Each right tap adds 10. With the miss, 12 right taps reach -11+120=109; with no miss, 10
        // taps reach 100. The round ends on the first tap that reaches 100.
        assertTrue(expect >= 100 && expect < 110);
        assertEquals(expect, SettingHelper.getMyCurrentPoint());
        Activity res = result(game, "Great job!", R.drawable.girlhappy_anim);
        assertEquals(1, SettingHelper.getPuzzleLevel());
        assertEquals(1, SettingHelper.getGradeLevel());

        answer(game, res, R.id.ib_restart);
        assertEquals("0", text(game, R.id.g_tv_score));
        assertEquals(R.drawable.img_tt_lv01, bg(game, R.id.iv_title_level_img));
        assertEquals(9, ((GridView) game.findViewById(R.id.gridview1)).getCount());

        // 62 s without any tap run out the clock, so the round ends with the low-score comment.
        TestHost.idle(62000);
        res = result(game, "Try again, you can do better!", R.drawable.girlangry_anim);
        answer(game, res, R.id.ib_finish);
        assertTrue(game.isFinishing());
        // Hands the game's result back to the start screen, which then shows the spent coin and
        // the grade image.
        shadowOf(start).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        assertEquals("9", text(start, R.id.g_joker));
        assertEquals(R.drawable.grade1, bg(start, R.id.ib_main_cscore));
    }

    @Test
    public void missesCostCoinAndElevenPointsJokerIsRefusedAtZeroAndMinusOneEndsRound() {
        SettingHelper.setSelectAd(0);
        // With one coin, the first miss spends it and the next miss meets zero coins.
        SettingHelper.setRelayPoint(1);
        AddQuizActivity game = Robolectric.buildActivity(AddQuizActivity.class).setup().get();
        int[] p = untilWrongCell(game);
        int before = Integer.parseInt(text(game, R.id.g_tv_score));
        tap(game, p[1]);
        assertEquals(String.valueOf(before - 11), text(game, R.id.g_tv_score));
        assertEquals("0", text(game, R.id.g_tv_joker));
        assertEquals(0, SettingHelper.getRelayPoint());
        assertEquals("No coins left.", ShadowToast.getTextOfLatestToast());
        // At zero coins the joker button only raises one more toast; joker() stays -1 and no
        // result is started.
        int toasts = ShadowToast.shownToastCount();
        game.findViewById(R.id.g_joker).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(-1, PickCellGameTest.joker(game));
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        // With no coins and setSelectAd(0), a miss ends the round at once and sets the timer text
        // to zero.
        tap(game, p[1]);
        assertEquals("00:00", text(game, R.id.timer_time));
        result(game, "Try again, you can do better!", R.drawable.girlangry_anim);
    }

    @Test
    public void missBelowZeroLivesOffersRewardOnOneClockAndTheNextMissEndsTheRound() {
        SettingHelper.setRelayPoint(0);
        AddQuizActivity game = Robolectric.buildActivity(AddQuizActivity.class).setup().get();
        int[] p = untilWrongCell(game);
        // 20 s are spent first so that, with the later 5 s and 40 s, 65 s pass in all; no result
        // then shows that the reward started a fresh clock rather than continuing the old one.
        TestHost.idle(20000);
        tap(game, p[1]);
        assertEquals(View.VISIBLE, game.findViewById(R.id.display_reward_ad).getVisibility());
        TestHost.idle(5000);
        assertEquals("You got another chance!", toast());
        TestHost.idle(40000); // the first clock would have ended by now
        assertNull(shadowOf(game).peekNextStartedActivityForResult());

        while (shadowOf(game).peekNextStartedActivityForResult() == null) {
            TestHost.idle(500);
            tap(game, pick(game)[0]);
        }
        answer(game, result(game, "Great job!", R.drawable.girlhappy_anim), R.id.ib_restart); // at once
        TestHost.idle(50);
        assertEquals(9, ((GridView) game.findViewById(R.id.gridview1)).getCount());
        assertEquals(2, PickCellGameTest.blanks(game));

        // This later miss, still at zero coins, leads straight to the result without any idle time
        // for a reward.
        p = untilWrongCell(game);
        tap(game, p[1]);
        result(game, "Try again, you can do better!", R.drawable.girlangry_anim);
    }

    @Test
    public void answerCellFlashesAfterSeventeenIdleTicks() {
        AddQuizActivity game = Robolectric.buildActivity(AddQuizActivity.class).setup().get();
        GridView grid = game.findViewById(R.id.gridview1);
        int[] flashed = {-1};
        // Before each draw, records the last child that carries an animation, so flashed holds the
        // index of the flashing cell once a flash starts.
        grid.getViewTreeObserver().addOnPreDrawListener(() -> {
            for (int c = 0; c < grid.getChildCount(); c++) if (grid.getChildAt(c).getAnimation() != null) flashed[0] = c;
            return true;
        });
        // There is no flash at 15.5 s and there is one by 17.5 s, which brackets the seventeenth
        // tick named by the test.
        TestHost.idle(15500);
        assertEquals(-1, flashed[0]);
        TestHost.idle(2000);
        assertEquals(cell(game, pick(game)[0]), cell(game, flashed[0]));
    }

    @Test
    public void timeOutOffersRewardThatContinuesOnNewBoardOrCloses() {
        AddQuizActivity game = Robolectric.buildActivity(AddQuizActivity.class).setup().get();
        // After 61.1 s the clock has run out; the reward panel shows instead of a result, and 5 s
        // later the chance is granted.
        TestHost.idle(61100);
        assertEquals(View.VISIBLE, game.findViewById(R.id.display_reward_ad).getVisibility());
        TestHost.idle(5000);
        assertEquals("You got another chance!", toast());
        assertEquals(View.GONE, game.findViewById(R.id.display_reward_ad).getVisibility());
        assertEquals(R.drawable.img_tt_timer_90, bg(game, R.id.timer_clock));
        assertTrue(pick(game)[0] >= 0);
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        TestHost.idle(61000);
        result(game, "Try again, you can do better!", R.drawable.girlangry_anim);

        game = Robolectric.buildActivity(AddQuizActivity.class).setup().get();
        TestHost.idle(61100);
        // Closing the panel with its exit button ends the round at once instead.
        game.findViewById(R.id.ad_exit_btn).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.display_reward_ad).getVisibility());
        result(game, "Try again, you can do better!", R.drawable.girlangry_anim);
    }
}
