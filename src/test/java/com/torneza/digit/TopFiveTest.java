/*
 * Tests the five-entry high-score list kept in preferences as name--score pairs joined by "--".
 * One test plays a round to its end and checks the stored list and the ranking screen; the other
 * checks where Jmiroutility.getScore places a score on a fixed list. getScore returns [name,
 * score] rows, with names padded or cut to 12 characters.
 */
package com.torneza.digit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torneza.utility.Jmiroutility;
import com.torneza.utility.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopFiveTest {

    private static final String STORED = "ZENRO--1000--ORCA--800--LION--600--TIGER--400--BEAR--200";

    @Before
    public void clearSettings() {
        SettingHelper.initSettingsPreference();
    }

    @Test
    public void roundEndStoresTopFiveAndRankingScreenShowsIt() {
        TestHost.setNetwork(false);
        // BEAR's score here is -10 ("---10" splits into "BEAR" and "-10"), so a round scoring 0
        // displaces it.
        SettingHelper.setIQTotalScore("ZENRO--1000--ORCA--800--LION--600--TIGER--400--BEAR---10");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tb_settings_relay_first).performClick();
        Intent game = shadowOf(start).getNextStartedActivityForResult().intent;
        Activity pick = Robolectric.buildActivity(TorneZaActivity.class, game).setup().get();
        // Advances the main looper 70 s with no input. By then the round has ended, stored "Orca"
        // with 0 in fifth place and started the ranking screen.
        TestHost.idle(70_000);

        assertEquals("ZENRO       --1000--ORCA        --800--LION        --600--TIGER       --400--Orca        --0",
                SettingHelper.getIQTotalScore());
        Intent result = shadowOf(pick).getNextStartedActivityForResult().intent;
        Activity ranking = Robolectric.buildActivity(Ranking_Activity.class, result).setup().get();
        String[] names = {"ZENRO", "ORCA", "LION", "TIGER", "Orca"};
        String[] scores = {"1000", "800", "600", "400", "0"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], text(ranking, "tv_ranking_name_" + i).trim());
            assertEquals(scores[i], text(ranking, "tv_ranking_score_" + i));
        }
    }

    @Test
    public void scoreTakesItsPlaceTiesStayBehindAndLowScoresStayOut() {
        // A 14-character name is cut to 12 characters, and 1200 takes first place, pushing BEAR
        // out so TIGER becomes fifth.
        String[][] top = Jmiroutility.getScore(STORED, "ALONGERNAMEXYZ", 1200);
        assertEquals("ALONGERNAMEX", top[0][0]);
        assertEquals("1200", top[0][1]);
        assertEquals("TIGER       ", top[4][0]);

        // A tie goes behind the existing 600, and 400 drops to fifth; 100 is below every entry, so
        // BEAR keeps fifth place.
        String[][] tie = Jmiroutility.getScore(STORED, "NEW", 600);
        assertEquals("LION        ", tie[2][0]);
        assertEquals("NEW         ", tie[3][0]);
        assertEquals("600", tie[3][1]);
        assertEquals("400", tie[4][1]);

        String[][] low = Jmiroutility.getScore(STORED, "NEW", 100);
        assertEquals("BEAR        ", low[4][0]);
        assertEquals("200", low[4][1]);
    }

    /**
     * Ids are looked up by name because each row's views are numbered 0 to 4.
     */
    private static String text(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
