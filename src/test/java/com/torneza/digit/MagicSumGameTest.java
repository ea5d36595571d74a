package com.torneza.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.utility.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MagicSumGameTest {

    static String cell(Activity a, int p) {
        GridView g = a.findViewById(R.id.gridview1);
        ImageView v = (ImageView) g.getChildAt(p);
        return a.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    static void tap(Activity a, int p) {
        GridView g = a.findViewById(R.id.gridview1);
        g.performItemClick(g.getChildAt(p), p, 0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    static int bg(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Reads the shown board, finds an arrangement of the movable digits that makes every line the sum, swaps there by taps. */
    static void solve(Activity a) {
        TestHost.idle(50);
        GridView g = a.findViewById(R.id.gridview1);
        int n = g.getNumColumns(), sum = Integer.parseInt(text(a, R.id.wordexplain));
        int[] d = new int[n * n];
        List<Integer> m = new ArrayList<>();
        for (int p = 0; p < d.length; p++) {
            d[p] = cell(a, p).charAt(7) - '0';
            if (cell(a, p).endsWith("normal")) m.add(p);
        }
        int[] t = d.clone();
        assertTrue(arrange(t, m, 0, n, sum));
        if (Arrays.equals(t, d)) tap(a, m.get(0));
        for (int p : m) {
            for (int q : m) {
                if (d[p] != t[p] && q > p && d[q] == t[p] && d[q] != t[q]) {
                    tap(a, p);
                    tap(a, q);
                    d[q] = d[p];
                    d[p] = t[p];
                }
            }
        }
    }

    private static boolean arrange(int[] d, List<Integer> m, int k, int n, int sum) {
        if (k == m.size()) {
            for (int i = 0; i < n; i++) {
                int r = 0, c = 0;
                for (int j = 0; j < n; j++) {
                    r += d[i * n + j];
                    c += d[j * n + i];
                }
                if (r != sum || c != sum) return false;
            }
            return true;
        }
        for (int i = k; i < m.size(); i++) {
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

    private static MainGameActivity startGame(StartActivity start) {
        start.findViewById(R.id.ib_main_relay).performClick();
        IntentForResult req = shadowOf(start).getNextStartedActivityForResult();
        return Robolectric.buildActivity(MainGameActivity.class, req.intent).setup().get();
    }

    private static Activity result(Activity game, Class<? extends Activity> type) {
        IntentForResult req = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(type.getName(), req.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, req.intent).setup().get();
    }

    static void answer(Activity game, Activity popup, int button) {
        popup.findViewById(button).performClick();
        Intent req = popup.getIntent();
        shadowOf(game).receiveResult(req, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    @Test
    public void roundFromStartScreenScoresPassesEndsOnRankingAndRestarts() {
        TestHost.setNetwork(false);
        SettingHelper.setSelectAd(0);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        MainGameActivity game = startGame(start);
        assertEquals(9, ((GridView) game.findViewById(R.id.gridview1)).getCount());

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

        game.findViewById(R.id.g_joker).performClick();
        assertEquals("9", text(game, R.id.g_tv_joker));
        TestHost.idle(1600);
        String score = String.valueOf(solved - 30);
        assertEquals(score, text(game, R.id.g_tv_score));

        TestHost.idle(61000);
        Activity rank = result(game, Ranking_Activity.class);
        assertEquals(score, text(rank, R.id.tv_game_score));
        assertEquals("Orca", text(rank, R.id.tv_ranking_name_0));
        assertEquals(score, text(rank, R.id.tv_ranking_score_0));
        assertEquals(1, SettingHelper.getGameSort());
        assertEquals(solved - 30, SettingHelper.getMonthBestScore());
        answer(game, rank, R.id.ib_restart);
        assertEquals("0", text(game, R.id.g_tv_score));

        TestHost.idle(62000);
        rank = result(game, Ranking_Activity.class);
        assertEquals("0", text(rank, R.id.tv_game_score));
        answer(game, rank, R.id.ib_finish);
        assertTrue(game.isFinishing());
        shadowOf(start).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        assertEquals("9", text(start, R.id.g_joker));
        assertEquals(R.drawable.grade1, bg(start, R.id.ib_main_cscore));
    }
}
