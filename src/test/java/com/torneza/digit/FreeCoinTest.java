/*
 * Tests the free-coin screen, where ib_ok reveals the offer list, file0 is the ad offer, and file1
 * and file2 are store offers. Rewards go into SettingHelper's relay points, which the start screen
 * shows as coins. offers() opens the list either after a full setup or after only create, start
 * and resume, and the tests use the shorter path to reach the screen before its ad has loaded.
 */
package com.torneza.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torneza.utility.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreeCoinTest {

    @Before
    public void clearSettings() {
        SettingHelper.initSettingsPreference();
        TestHost.setNetwork(true);
    }

    private static FreeCoin_Activity offers(boolean adLoaded) {
        ActivityController<FreeCoin_Activity> controller = Robolectric.buildActivity(FreeCoin_Activity.class);
        // setup() also runs post-create and makes the activity visible; the refusal test uses the
        // shorter path to see the ad still loading.
        FreeCoin_Activity coin = (adLoaded ? controller.setup() : controller.create().start().resume()).get();
        coin.findViewById(R.id.ib_ok).performClick();
        assertEquals(View.VISIBLE, coin.findViewById(R.id.ll_freepoint).getVisibility());
        assertEquals(View.GONE, coin.findViewById(R.id.tv_message).getVisibility());
        return coin;
    }

    @Test
    public void adOfferGivesFiftyCoinsAndStartScreenRefreshes() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tb_settings_get_coin).performClick();
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        FreeCoin_Activity coin = Robolectric.buildActivity(FreeCoin_Activity.class, intent).setup().get();
        coin.findViewById(R.id.ib_ok).performClick();
        coin.findViewById(R.id.file0).performClick();
        // The default 10 coins plus 50 for the ad give 60, and the screen closes with RESULT_OK.
        assertEquals(60, SettingHelper.getRelayPoint());
        assertEquals("You got coins!", ShadowToast.getTextOfLatestToast());
        assertTrue(coin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coin).getResultCode());

        // Returning RESULT_OK to the start screen refreshes the coin text and starts an animation
        // on it.
        shadowOf(start).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("60", ((TextView) start.findViewById(R.id.g_joker)).getText().toString());
        assertNotNull(start.findViewById(R.id.g_joker).getAnimation());
    }

    @Test
    public void adOfferRefusedAboveHundredCoinsOrBeforeTheAdLoads() {
        FreeCoin_Activity coin = offers(false);
        coin.findViewById(R.id.file0).performClick();
        assertEquals("The ad is loading. Please wait.", ShadowToast.getTextOfLatestToast());
        assertFalse(coin.isFinishing());

        // 101 coins is over the 100 limit, so the ad offer is refused and the count stays at 101.
        SettingHelper.setRelayPoint(101);
        coin = offers(true);
        coin.findViewById(R.id.file0).performClick();
        assertEquals("You already have enough coins.", TestHost.toast());
        assertEquals(101, SettingHelper.getRelayPoint());
        assertFalse(coin.isFinishing());
    }

    @Test
    public void installOfferOpensStoreAndPaysOnceOnReturn() {
        FreeCoin_Activity coin = offers(true);
        assertEquals(View.VISIBLE, coin.findViewById(R.id.file1).getVisibility());
        assertEquals(View.VISIBLE, coin.findViewById(R.id.file2).getVisibility());
        coin.findViewById(R.id.file1).performClick();
        Intent store = shadowOf(coin).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jmiro.korea.hajarelay.inap", store.getDataString());
        // The store offer pays on return whatever the result code is: 10 coins plus 20 give 30,
        // and the install record is updated.
        shadowOf(coin).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertEquals(30, SettingHelper.getRelayPoint());
        assertEquals("1101111", SettingHelper.getInstallApp());
        assertTrue(coin.isFinishing());

        // On the next visit the paid store offer is hidden while the other one stays, and
        // cancelling adds no coins.
        coin = offers(true);
        assertEquals(View.GONE, coin.findViewById(R.id.file1).getVisibility());
        assertEquals(View.VISIBLE, coin.findViewById(R.id.file2).getVisibility());
        coin.findViewById(R.id.ib_cancel).performClick();
        assertTrue(coin.isFinishing());
        assertEquals(30, SettingHelper.getRelayPoint());
    }
}
