/*
 * Runs the app's ranking and record requests against RankingServer, a stub loaded from a ranking
 * data file, or against a JDK HttpServer that gives every request the same answer through
 * http.proxyPort. Tests prepare server data by posting forms with ask, then launch MainActivity,
 * StartActivity, AccessServer_Activity or Ranking_Activity. They wait for background work by
 * polling a condition while idling the main looper. The checks cover the stored rank, month and
 * last point, record sending and refusal, the popup lists, error toasts and the order of
 * AsyncThreadTask runs. tearDown stops both servers and resets settings after each test.
 */
package com.torneza.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torneza.stub.RankingServer;
import com.torneza.utility.AsyncThreadTask;
import com.torneza.utility.SettingHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankingServerTest {

    private RankingServer server;
    private HttpServer fake;

    @Before
    public void setUp() throws IOException {
        SettingHelper.initSettingsPreference(); // SettingManager keeps one preferences object across tests
        server = RankingServer.start("stubs/ScoreData/total1234ranking.txt");
        // The tests expect the player's server name to be the nickname followed by these digits.
        SettingHelper.setNickName("Kim");
        SettingHelper.setNamePassword(23456);
    }

    @After
    public void tearDown() {
        server.stop();
        // fake is set only in tests that call fake().
        if (fake != null) fake.stop(0);
        SettingHelper.initSettingsPreference();
    }

    @Test
    public void startupStoresRankMonthAndLastPointAndStartScreenShowsRank() {
        // Posts 50 scores from 1000 to 50000, plus this player's 49500, which ranks second. Sorted
        // descending, the 50th score is 2000.
        for (int i = 1; i <= 50; i++) ask("q-00s", "n=P" + (10000 + i) + "&s=" + 1000 * i);
        ask("q-00s", "n=Kim23456&s=49500");
        SettingHelper.setMonthBestScore(5000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rank from q-00q, month from q-00b t=9, last point (the 50th best) from q-00b t=1 after the first-run copy
        await(() -> SettingHelper.getPersonRank() == 2 && SettingHelper.getLastPoint() == 2000
                && SettingHelper.getMonthChange() == LocalDate.now().getMonthValue());
        // The monthly best set to 5000 before launch is replaced by 300 after startup.
        assertEquals(300, SettingHelper.getMonthBestScore());
        // Builds the start screen from the intent that MainActivity started.
        Activity start = Robolectric.buildActivity(StartActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals("  2 등", ((TextView) start.findViewById(R.id.ranking_data)).getText().toString());
    }

    @Test
    public void roundRecordIsSentAndLastPointRefreshedButMarinoIsRefused() {
        // A refused nickname gets a toast and the monthly best stays at 300; an accepted one sends
        // the record, raising the monthly best to 1500 and the last point to 100.
        round("Marino");
        assertTrue(ShadowToast.showedCustomToast("Please change your nickname to save records.", R.id.jmiro_toast));
        assertEquals(300, SettingHelper.getMonthBestScore());

        round("Kim");
        assertTrue(ShadowToast.showedCustomToast("Your record was sent.", R.id.jmiro_toast));
        assertEquals(1500, SettingHelper.getMonthBestScore());
        await(() -> SettingHelper.getLastPoint() == 100);
        // Waits until the server ranks the record first, then checks its stored rows.
        await(() -> ask("q-00q", "n=Kim23456").equals("{\"result\":\"1\"}"));
        assertEquals("{\"result\":[{\"name\":\"Kim23456\",\"count\":\"1500\"},{\"name\":\"\",\"count\":\"100\"}]}",
                ask("q-00r", "n=Kim23456"));
    }

    @Test
    public void rankingPopupListsThisMonthMonthlyBestAndLocalTopFive() {
        // Three server records exist, but the popup's first list shows only the top two.
        ask("q-00s", "n=Eagle12345&s=9000");
        ask("q-00s", "n=Kim23456&s=4000");
        ask("q-00s", "n=Lion34567&s=800");
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tb_settings_ranking).performClick();
        Activity pop = Robolectric.buildActivity(AccessServer_Activity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        // Waits for both the list and the stored total month score, since they arrive from
        // background work.
        await(() -> rows(pop).size() == 2 && !SettingHelper.getTotalMonthScore().isEmpty());
        assertEquals(Arrays.asList("Eagle 9,000", "Kim 4,000"), rows(pop));

        // Tab 3 lists one best per month, tab 1 the local top five and tab 2 all three records.
        pop.findViewById(R.id.bt_ranking3).performClick();
        assertEquals(Arrays.asList("1월 EAGLE 12,350", "2월 FALCON 11,920", "3월 LION 12,870"), rows(pop));
        pop.findViewById(R.id.bt_ranking1).performClick();
        assertEquals(Arrays.asList("ZENRO 1,000", "ORCA 800", "LION 600", "TIGER 400", "BEAR 200"), rows(pop));
        pop.findViewById(R.id.bt_ranking2).performClick();
        assertEquals(Arrays.asList("Eagle 9,000", "Kim 4,000", "Lion 800"), rows(pop));
    }

    @Test
    public void nullAnswerToastsNetworkError() throws IOException {
        // Every request gets HTTP 500 with no body. Startup produces three "Network error!"
        // toasts, and after the reset the popup and then the round bring the count to three.
        fake(500, "");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Network error!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Robolectric.buildActivity(AccessServer_Activity.class).setup();
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Network error!", ShadowToast.getTextOfLatestToast());
        round("Kim");
        await(() -> "Network error!".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 3);
    }

    @Test
    public void errorResultStoresNoRankAndListsNothing() throws Exception {
        // An "ERROR" result leaves the rank at 90000, still opens the start screen and gives an
        // empty list with no toast.
        fake(200, "{\"result\":\"ERROR\"}");
        MainActivity main = TestHost.launch();
        assertEquals(90000, SettingHelper.getPersonRank());
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Activity pop = Robolectric.buildActivity(AccessServer_Activity.class).setup().get();
        await(() -> ((ListView) pop.findViewById(R.id.lv_word)).getAdapter() != null);
        assertEquals(0, rows(pop).size());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void noNetworkToastsInternetOff() {
        // With the network off, the popup toasts at once and lists nothing.
        TestHost.setNetwork(false);
        Activity pop = Robolectric.buildActivity(AccessServer_Activity.class).setup().get();
        assertTrue(ShadowToast.showedCustomToast("The internet is off.", R.id.jmiro_toast));
        assertEquals(0, rows(pop).size());
    }

    @Test
    public void tasksRunOneAfterAnotherInTheOrderStarted() {
        // A synchronized list, since background threads and the main looper both append to it.
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        for (String name : new String[] {"record", "ranking"}) {
            new AsyncThreadTask<String, String>() {
                @Override
                protected String doInBackground(String param) {
                    steps.add(param + " start");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    steps.add(param + " end");
                    return param;
                }

                @Override
                protected void onPostExecute(String result) {
                    steps.add(result + " result");
                }
            }.execute(name);
        }
        await(() -> steps.size() == 6);
        // The second task may start only after the first ends, and the post-execute callbacks run
        // in start order.
        assertTrue(steps.indexOf("record end") < steps.indexOf("ranking start"));
        assertTrue(steps.indexOf("record result") < steps.indexOf("ranking result"));
    }

    // The round result as the magic-sum game leaves it (GameSort 1, this round's score).
    private static void round(String nick) {
        SettingHelper.setNickName(nick);
        SettingHelper.setGameSort(1);
        SettingHelper.setMyCurrentPoint(1500);
        // Building Ranking_Activity is what handles and sends the round record set up above.
        Robolectric.buildActivity(Ranking_Activity.class).setup();
    }

    private static List<String> rows(Activity pop) {
        ListView list = pop.findViewById(R.id.lv_word);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Joins week, name and score; trim drops the leading space when the week is empty.
            rows.add((((TextView) row.findViewById(R.id.week_item)).getText() + " "
                    + ((TextView) row.findViewById(R.id.name_item)).getText() + " "
                    + ((TextView) row.findViewById(R.id.score_item)).getText()).trim());
        }
        return rows;
    }

    private static void await(BooleanSupplier done) {
        // Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each time so
        // posted results run; the final assert fails if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestHost.idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    // Posts a form to the ranking server's api, as the app does, and returns the answer.
    private static String ask(String query, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://ranking.example/api/v2/" + query).openConnection();
            // Enabling output makes HttpURLConnection send a POST once the body is written.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            // The IOException is wrapped as unchecked so ask can be called inside await's lambdas.
            throw new UncheckedIOException(e);
        }
    }

    // Points the proxy at a server giving every request the same answer.
    private void fake(int code, String body) throws IOException {
        // Port 0 lets the system pick a free port.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] out = body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, which is used when the answer is
            // empty.
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        fake.start();
        // Only the port is set here; the request reaches this server through the proxy settings.
        System.setProperty("http.proxyPort", String.valueOf(fake.getAddress().getPort()));
    }
}
