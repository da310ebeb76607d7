/*
 * Verifies the two dialog helpers against the English string resources. For the rate dialog it
 * checks the title, the message, the labels of both buttons, and that the listener gets the
 * pressed button's constant. For the OK dialog it checks that it shows its message and closes when
 * its single button is pressed. Each test builds its own running activity and reads the shown
 * dialog back through ShadowAlertDialog.getLatestDialog.
 */
package com.dradario.base_android.util.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Typeface;

import com.dradario.base_android.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {

    @Test
    public void rateDialogShowsItsTextsAndReportsTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        // The listener stores the 'which' argument, so the test can tell which button reached it.
        DialogUtils.showRateDialog(activity, Typeface.DEFAULT, (dialog, which) -> clicks.add(which));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Rate the app", shadowOf(dialog).getTitle().toString());
        assertEquals("If you enjoy playing, please take a moment to rate the app.", shadowOf(dialog).getMessage().toString());
        assertEquals("Rate now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A button click on an AlertDialog is handled through a message on the main looper, so the
        // click alone does not reach the listener.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the looper until idle delivers that message before the assertion; without it,
        // clicks would still be empty.
        shadowMainLooper().idle();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void okDialogShowsItsMessageAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The typeface is null, and the message is taken from a string resource id.
        DialogUtils.showOkDialog(activity, null, AppResources.StringIds.dialog_paid_promo_msg);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Get the full version: no ads, all instruments.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissal also goes through the main looper, so it must run before isShowing is checked.
        shadowMainLooper().idle();
        assertFalse(dialog.isShowing());
    }
}
