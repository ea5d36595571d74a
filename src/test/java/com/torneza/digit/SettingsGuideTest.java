/*
 * Drives the settings screen under Robolectric the way a user reaches it, through the start
 * screen's settings button. It checks nickname saving and refusal, the input filter, the invite
 * and board buttons with and without network, and paging through the help guide. Each test first
 * calls openSettings, which sets the network state, builds StartActivity, clicks its settings
 * button and builds Settings_Activity from the intent that click started. Preferences are reset
 * before every test, so each one begins from the nickname "Orca".
 */
package com.torneza.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.utility.SettingHelper;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsGuideTest {

    @Before
    public void clearSettings() {
        // Runs before each test so settings saved by an earlier test cannot change what the
        // screens show or what the asserts read back.
        SettingHelper.initSettingsPreference();
    }

    private Settings_Activity settings;
    private EditText name;

    /**
     * The network is set before StartActivity is built because that screen reacts to it on
     * creation; when offline it shows a toast.
     */
    private void openSettings(boolean network) {
        TestHost.setNetwork(network);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.ib_main_setting).performClick();
        settings = Robolectric.buildActivity(Settings_Activity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        name = settings.findViewById(R.id.et_settings_input_nickname);
        // Drops the start screen's offline toast, so the toast checks below, including the
        // assertNull for "ORCA", see only what the settings screen produced.
        ShadowToast.reset();
    }

    @Test
    public void newNicknameIsSavedAndClosesSettings() {
        openSettings(false);
        assertEquals("Orca", name.getText().toString());
        name.setText("Zeta7");
        // Pressing Done saves a new, allowed name, confirms it with a toast and closes the screen.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Zeta7", SettingHelper.getNickName());
        assertEquals("Nickname changed.", TestHost.toast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void nicknameRulesAndInputFilter() {
        openSettings(false);
        // Retyping the current name in capitals and pressing Enter gives no toast at all.
        name.setText("ORCA");
        enter();
        assertNull(ShadowToast.getLatestToast());
        // An empty name is refused with a toast, and the stored name stays "Orca".
        name.setText("");
        enter();
        assertEquals("This nickname cannot be used.", TestHost.toast());
        assertEquals("Orca", SettingHelper.getNickName());
        // Sending "theAdmin" with the OK button is refused differently: the field is cleared, the
        // stored name is unchanged and the screen stays open.
        name.setText("theAdmin");
        settings.findViewById(R.id.ib_settings_nickname_ok).performClick();
        assertEquals("", name.getText().toString());
        assertEquals("Orca", SettingHelper.getNickName());
        assertFalse(settings.isFinishing());

        // Appending one character at a time runs the input filter on each. "!", the space and "-"
        // are dropped, while Latin letters, a Hangul syllable, a lone jamo and a digit are kept.
        // Input stops at 12 characters, so after the 5 kept characters only 7 of the 10 x's fit.
        for (char c : "Ab!가ㄱ 1-xxxxxxxxxx".toCharArray()) {
            name.append(String.valueOf(c));
        }
        assertEquals("Ab가ㄱ1xxxxxxx", name.getText().toString());
    }

    /**
     * Sends Enter as a down/up pair through the view's key handling, unlike the direct
     * onEditorAction call in the first test.
     */
    private void enter() {
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void inviteAndBoardNeedNetwork() {
        // Offline, invite only shows a toast and board starts nothing. Turning the network on
        // afterwards works without reopening the screen, so the check is made at each click.
        openSettings(false);
        settings.findViewById(R.id.bt_invite).performClick();
        assertEquals("No network connection.", TestHost.toast());
        settings.findViewById(R.id.bt_board).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());

        TestHost.setNetwork(true);
        settings.findViewById(R.id.bt_invite).performClick();
        // Online, invite starts a chooser wrapping an ACTION_SEND that carries the store link and
        // has no target package, so any app can be picked.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.torneza.digit",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getPackage());

        // Under the Korean locale, with a package of that name installed, the shared intent is
        // aimed at that package. The default locale is process-wide, so the finally block restores
        // it for later tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.KOREA);
            PackageInfo kakao = new PackageInfo();
            kakao.packageName = "com.kakao.talk";
            shadowOf(settings.getPackageManager()).installPackage(kakao);
            settings.findViewById(R.id.bt_invite).performClick();
            send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.kakao.talk", send.getPackage());
        } finally {
            Locale.setDefault(locale);
        }

        settings.findViewById(R.id.bt_board).performClick();
        assertEquals("https://community.example/board/16", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void guidePagesStopAtBothEndsByButtonsAndSwipes() {
        openSettings(false);
        // Help is opened for a result. Eleven clicks from page 0 prove the end stop: forward stops
        // at 10 (help10) instead of 11, and eleven back clicks stop at 0. Each idle(500) advances
        // the main looper so anything the click posted runs before the next click.
        settings.findViewById(R.id.main_help).performClick();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        ImageView page = guide.findViewById(R.id.select_image);
        TextView number = guide.findViewById(R.id.g_ib_help_number);
        assertEquals("0", number.getText().toString());

        for (int i = 0; i < 11; i++) {
            guide.findViewById(R.id.next_image).performClick();
            TestHost.idle(500);
        }
        assertEquals("10", number.getText().toString());
        assertEquals(R.drawable.help10, shadowOf(page.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 11; i++) {
            guide.findViewById(R.id.back_image).performClick();
            TestHost.idle(500);
        }
        assertEquals("0", number.getText().toString());
        assertEquals(R.drawable.help0, shadowOf(page.getDrawable()).getCreatedFromResId());

        // A leftward swipe (x 100 to 30) moves forward one page and a rightward one moves back; a
        // second back swipe on page 0 stays there.
        swipe(guide, 100, 30);
        assertEquals("1", number.getText().toString());
        assertEquals(R.drawable.help1, shadowOf(page.getDrawable()).getCreatedFromResId());
        swipe(guide, 30, 100);
        swipe(guide, 30, 100);
        assertEquals("0", number.getText().toString());

        guide.findViewById(R.id.g_ib_title_exit).performClick();
        assertTrue(guide.isFinishing());
    }

    /**
     * Press and release 10 ms apart at the same height, so only the horizontal travel differs. The
     * trailing idle lets anything the gesture posted to the main looper run before the asserts.
     */
    private static void swipe(Activity activity, float fromX, float toX) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 200, 0));
        TestHost.idle(500);
    }
}
