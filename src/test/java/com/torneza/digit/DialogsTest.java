/*
 * Checks the two dialog activities that answer with a result code. answer() builds one, clicks the
 * given button or presses Back when the id is 0, asserts that the activity is finishing and
 * returns it so its result code can be read. Only OK on the exit dialog and restart on the result
 * screen return RESULT_OK.
 */
package com.torneza.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.torneza.utility.SettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static Activity answer(Class<? extends Activity> dialog, int button) {
        Activity activity = Robolectric.buildActivity(dialog).setup().get();
        if (button == 0) {
            activity.onBackPressed();
        } else {
            activity.findViewById(button).performClick();
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void exitDialogAnswersOkOrCanceled() {
        assertEquals(Activity.RESULT_OK, shadowOf(answer(Exit_Activity.class, R.id.ib_ok)).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer(Exit_Activity.class, R.id.ib_cancel)).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer(Exit_Activity.class, 0)).getResultCode());
    }

    @Test
    public void testResultShowsCommentAndAnswersRestartOrFinish() {
        // The saved point chooses the comment and the animation: 99 gets the angry face and the
        // retry text, and 100 gets the happy face, so 100 is the threshold.
        SettingHelper.setMyCurrentPoint(99);
        Activity result = answer(TestResult_Activity.class, R.id.ib_restart);
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertEquals("Try again, you can do better!", ((TextView) result.findViewById(R.id.explain)).getText());
        assertEquals(R.drawable.girlangry_anim,
                shadowOf(result.findViewById(R.id.image_level).getBackground()).getCreatedFromResId());

        SettingHelper.setMyCurrentPoint(100);
        result = answer(TestResult_Activity.class, R.id.ib_finish);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
        assertEquals("Great job!", ((TextView) result.findViewById(R.id.explain)).getText());
        assertEquals(R.drawable.girlhappy_anim,
                shadowOf(result.findViewById(R.id.image_level).getBackground()).getCreatedFromResId());
        // Back also reports RESULT_CANCELED, the same as the finish button.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer(TestResult_Activity.class, 0)).getResultCode());
    }
}
